/*
 * Enum whose constants each supply the title and content string ids and a drawable id for one
 * login dialog, through constant-specific overrides of three abstract getters; DROP_DOWN is the
 * only constant.
 */
package com.welveza.followup.model;

import com.welveza.followup.R;

public enum LoginAccessDialog {
    DROP_DOWN {
        @Override
        public int getTitle() {
            return R.string.login_dialog_title_dropdown;
        }

        @Override
        public int getContent() {
            return R.string.login_dialog_content_dropdown;
        }

        @Override
        public int getPicture() {
            return R.drawable.denglu_yunduan;
        }
    };

    abstract public int getTitle();

    abstract public int getContent();

    abstract public int getPicture();
}
