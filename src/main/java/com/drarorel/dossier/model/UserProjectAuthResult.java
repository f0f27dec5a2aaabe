package com.drarorel.dossier.model;

/**
 * The user's certification result in a project, as the cert service returns it. Callers only
 * wait for it to arrive; none of its fields are read.
 */
public class UserProjectAuthResult {
}
