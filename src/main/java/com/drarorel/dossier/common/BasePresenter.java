package com.drarorel.dossier.common;

/**
 * Presenter lifecycle of the record screens: start and stop, as the crowd module's presenters have.
 */
public interface BasePresenter extends com.welveza.crowd.base.BasePresenter {
}
