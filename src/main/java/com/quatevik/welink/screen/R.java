package com.quatevik.welink.screen;

public final class R {
    public static final class xml {
        public static final int accessible_service_config=0x7f060000;
    }
    public static final class string {
        public static final int accessible_description=0x7f0804ab;
        public static final int accessible_title=0x7f0804ac;
        public static final int app_name=0x7f0804ae;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;
        public static final int ic_launcher_round=0x7f030001;
    }
    public static final class drawable {
        public static final int ic_launcher_background=0x7f02013b;
    }
}
