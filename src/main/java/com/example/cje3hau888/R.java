package com.example.cje3hau888;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 0x7f050021;
        public static int colorAccent = 0x7f050030;
        public static int colorPrimary = 0x7f050031;
        public static int colorPrimaryDark = 0x7f050032;
        public static int white = 0x7f0502eb;
        private color() {
        }
    }

    public static final class drawable {
        public static int gradient = 0x7f070087;
        public static int ic_launcher_background = 0x7f070092;
        public static int ic_launcher_foreground = 0x7f070093;
        public static int return_btn = 0x7f0700e5;
        private drawable() {
        }
    }

    public static final class id {
        public static int frameLayout = 0x7f0800c5;
        public static int topBar = 0x7f0801d0;
        public static int webView = 0x7f0801e9;
        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_background = 0x7f0d0001;
        public static int ic_launcher_foreground = 0x7f0d0002;
        public static int ic_launcher_round = 0x7f0d0003;
        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0f001c;
        public static int back_btn_name = 0x7f0f001e;
        public static int back_btn_unicode = 0x7f0f001f;
        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_Cje3hau888 = 0x7f100059;
        public static int Theme_Cje3hau888 = 0x7f100222;
        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;
        private xml() {
        }
    }
}
