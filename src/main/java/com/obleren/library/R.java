package com.obleren.library;

public final class R {

    private R() {
    }

    public static final class dimen {

        private dimen() {
        }

        public static final int fab_margin = 2131165351;

    }

    public static final class drawable {

        private drawable() {
        }

        public static final int umeng_socialize_back_icon = 2131232195;

        public static final int umeng_socialize_btn_bg = 2131232196;

        public static final int umeng_socialize_copy = 2131232197;

        public static final int umeng_socialize_copyurl = 2131232198;

        public static final int umeng_socialize_delete = 2131232199;

        public static final int umeng_socialize_edit_bg = 2131232200;

        public static final int umeng_socialize_fav = 2131232201;

        public static final int umeng_socialize_menu_default = 2131232202;

        public static final int umeng_socialize_more = 2131232203;

        public static final int umeng_socialize_qq = 2131232204;

        public static final int umeng_socialize_qzone = 2131232205;

        public static final int umeng_socialize_share_music = 2131232206;

        public static final int umeng_socialize_share_video = 2131232207;

        public static final int umeng_socialize_share_web = 2131232208;

        public static final int umeng_socialize_sina = 2131232209;

        public static final int umeng_socialize_sms = 2131232210;

        public static final int umeng_socialize_wechat = 2131232211;

        public static final int umeng_socialize_wxcircle = 2131232212;

    }

    public static final class id {

        public static final int progress_bar_parent = 2131297998;

        public static final int root = 2131298175;

        private id() {
        }

        public static final int socialize_image_view = 2131298390;

        public static final int socialize_text_view = 2131298391;

        public static final int umeng_back = 2131298891;

        public static final int umeng_del = 2131298892;

        public static final int umeng_image_edge = 2131298893;

        public static final int umeng_share_btn = 2131298894;

        public static final int umeng_share_icon = 2131298895;

        public static final int umeng_socialize_follow = 2131298896;

        public static final int umeng_socialize_follow_check = 2131298897;

        public static final int umeng_socialize_share_bottom_area = 2131298898;

        public static final int umeng_socialize_share_edittext = 2131298899;

        public static final int umeng_socialize_share_titlebar = 2131298900;

        public static final int umeng_socialize_share_word_num = 2131298901;

        public static final int umeng_socialize_titlebar = 2131298902;

        public static final int umeng_title = 2131298903;

        public static final int umeng_web_title = 2131298904;

        public static final int webView = 2131299118;

    }

    public static final class layout {

        private layout() {
        }

        public static final int socialize_share_menu_item = 2131493688;

        public static final int umeng_socialize_oauth_dialog = 2131493722;

        public static final int umeng_socialize_share = 2131493723;

    }

    public static final class string {

        private string() {
        }

        public static final int title_activity_main = 2131756805;

        public static final int umeng_socialize_sharetodouban = 2131756838;

        public static final int umeng_socialize_sharetolinkin = 2131756839;

        public static final int umeng_socialize_sharetorenren = 2131756840;

        public static final int umeng_socialize_sharetosina = 2131756841;

        public static final int umeng_socialize_sharetotencent = 2131756842;

        public static final int umeng_socialize_sharetotwitter = 2131756843;

    }

    public static final class style {

        private style() {
        }

        public static final int AppTheme = 2131820574;

        public static final int AppTheme_AppBarOverlay = 2131820575;

        public static final int AppTheme_NoActionBar = 2131820576;

        public static final int AppTheme_PopupOverlay = 2131820577;

        public static final int Theme_UMDefault = 2131821093;

        public static final int umeng_socialize_popup_dialog = 2131821392;

    }
}
