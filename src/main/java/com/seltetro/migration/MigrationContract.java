/*
 * Pairs the migration screen's presenter with its view. The presenter issues the state,
 * availability and migrate requests and listens for pushes. The view receives the dialog, the
 * button state changes and the completion message.
 */
package com.seltetro.migration;

import com.drarorel.dossier.common.BasePresenter;
import com.drarorel.dossier.common.BaseView;

public interface MigrationContract {
    interface Presenter extends BasePresenter {
        void getMigrationState();
        void getMigrationAvailable();
        void migrate();
        void subscribePushEvent();
    }

    interface View extends BaseView {
        void showMigrationStateDialog(String res, boolean allowMigrate);
        void enableMigrateButton();
        void disableMigrateButton();
        void showPushCompleteToast(String result);
    }
}
