/*
 * Describes each confirm dialog as four string resource ids, for title, content, cancel button and
 * OK button, which each constant supplies by overriding the abstract getters.
 */
package com.welveza.followup.model;

import com.welveza.followup.R;

/**
 * Confirm Dialog properties
 * title content  cancel ok
 *
 */
public enum CommonDialogEnum {
    /**
     * Shares its title and both button texts with VISITS_TIME_SAVE_SUCCESS; only the content
     * string differs.
     */
    VISITS_TIME_UPDATE() {
        @Override
        public int getTitle() {
            return R.string.more_notice_title;
        }

        @Override
        public int getContent() {
            return R.string.tip_visits_time_update;
        }

        @Override
        public int getCancelText() {
            return R.string.no_groups_send;
        }

        @Override
        public int getOKText() {
            return R.string.groups_send;
        }
    },
    VISITS_TIME_SAVE_SUCCESS() {
        @Override
        public int getTitle() {
            return R.string.more_notice_title;
        }

        @Override
        public int getContent() {
            return R.string.tip_visits_time_save_success;
        }

        @Override
        public int getCancelText() {
            return R.string.no_groups_send;
        }

        @Override
        public int getOKText() {
            return R.string.groups_send;
        }
    },
    NEW_CREATE_RECORD() {
        @Override
        public int getTitle() {
            return R.string.new_create_record;
        }

        // Returns 0, which is never a valid Android resource id, in place of a content string.
        @Override
        public int getContent() {
            return 0;
        }

        @Override
        public int getCancelText() {
            return R.string.common_cancel;
        }

        @Override
        public int getOKText() {
            return R.string.common_ok;
        }
    };

    /**
     * Every new constant must override all four getters, since the enum declares them abstract.
     */
    abstract public int getTitle();
    abstract public int getContent();
    abstract public int getCancelText();
    abstract public int getOKText();

}
