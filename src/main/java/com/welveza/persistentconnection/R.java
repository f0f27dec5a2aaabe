package com.welveza.persistentconnection;

public final class R {
    private R() {
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int activity_horizontal_margin = 2131165267;
        public static final int activity_vertical_margin = 2131165268;
    }

    public static final class id {
        private id() {
        }

        public static final int action_settings = 2131296349;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_main = 2131492936;
    }

    public static final class menu {
        private menu() {
        }

        public static final int menu_main = 2131558402;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int ic_launcher = 2131623945;
    }

    public static final class string {
        private string() {
        }

        public static final int action_settings = 2131755055;
        public static final int app_name = 2131755089;
        public static final int hello_world = 2131755836;
    }

}
