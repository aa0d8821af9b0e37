package com.zenvotec.pay;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f0201b1;
        public static final int iv_fail=0x7f0201cb;
        public static final int iv_success=0x7f0201cc;
    }
    public static final class id {
        public static final int action_settings=0x7f0d066f;
        public static final int btn_show_msg_confirm=0x7f0d0655;
        public static final int iv_show_msg_code=0x7f0d0653;
        public static final int title_layout=0x7f0d0652;
        public static final int tv_show_msg_info=0x7f0d0654;
    }
    public static final class layout {
        public static final int activity_main=0x7f030035;
        public static final int show_msg=0x7f030126;
    }
    public static final class string {
        public static final int action_settings=0x7f070131;
        public static final int app_name=0x7f07002b;
        public static final int hello_world=0x7f07015c;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b0001;

        public static final int AppTheme=0x7f0b0046;

    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f08000e;
        public static final int activity_vertical_margin=0x7f080017;
    }
    public static final class menu {
        public static final int main=0x7f0e0004;
    }
}
