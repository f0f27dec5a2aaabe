package com.zentatro.imageloader;

public final class R {
    private R() {
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623945;
        public static final int ic_launcher_round = 2131623946;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher_background = 2131231388;
        public static final int ic_launcher_foreground = 2131231389;

        private drawable() {
        }
    }

    public static final class color {

        public static final int black = 2131099737;
        public static final int purple_200 = 2131100129;
        public static final int purple_500 = 2131100130;
        public static final int purple_700 = 2131100131;
        public static final int teal_200 = 2131100202;
        public static final int teal_700 = 2131100203;
        public static final int white = 2131100322;

        private color() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755089;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_MediaX = 2131821090;

        private style() {
        }
    }
}
