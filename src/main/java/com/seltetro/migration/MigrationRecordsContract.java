/*
 * Pairs the history screen's presenter, which fetches the record list, with its view, which shows
 * the list or a push completion dialog.
 */
package com.seltetro.migration;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.common.BasePresenter;
import com.drarorel.dossier.common.BaseView;

import java.util.ArrayList;
import java.util.List;

public interface MigrationRecordsContract {
    interface Presenter extends BasePresenter {
        ArrayList migrationList();
    }

    interface View extends BaseView {
        void refresh(List<JSONObject> migrationList);

        void showPushCompleteDialog(String desc);
    }
}
