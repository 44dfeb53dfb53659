package com.quanero.mathsgame;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int background=0x7f040000;
        public static final int bonus=0x7f040001;
        public static final int clapping=0x7f040002;
        public static final int correct=0x7f040003;
        public static final int wrong=0x7f040004;
        public static final int yeah=0x7f040005;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
}
