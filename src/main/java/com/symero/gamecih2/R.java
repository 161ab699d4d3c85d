package com.symero.gamecih2;

public final class R {
    public static final class attr {
        public static final int backgroundColor = 0x7f010000;
        public static final int primaryTextColor = 0x7f010001;
        public static final int secondaryTextColor = 0x7f010002;
        public static final int keywords = 0x7f010003;
        public static final int refreshInterval = 0x7f010004;
    }
    public static final class drawable {
        public static final int checkbox=0x7f020000;
        public static final int checkbox_background=0x7f020001;
        public static final int grid_check_off=0x7f020002;
        public static final int grid_check_on=0x7f020003;
        public static final int ic_launcher_settings=0x7f020004;
        public static final int ic_menu_import_export=0x7f020005;
        public static final int ic_menu_list=0x7f020006;
        public static final int ic_menu_revert=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int lock=0x7f020009;
        public static final int media_backward=0x7f02000a;
        public static final int media_forward=0x7f02000b;
        public static final int media_stop=0x7f02000c;
        public static final int quickcontact_slider_grip_right=0x7f02000d;
        public static final int search_app_icon=0x7f02000e;
        public static final int unlock=0x7f02000f;

    }
    public static final class id {
        public static final int ad=0x7f060019;
        public static final int back=0x7f06000d;
        public static final int button=0x7f060011;
        public static final int button_layout=0x7f060007;
        public static final int checkbox=0x7f06000f;
        public static final int exit=0x7f06002c;
        public static final int exit_layout=0x7f06002b;
        public static final int found_list=0x7f06000c;
        public static final int get_key_text=0x7f060010;
        public static final int gravity=0x7f060023;
        public static final int hidden_layout=0x7f06001b;
        public static final int image=0x7f060002;
        public static final int large=0x7f06000a;
        public static final int list=0x7f060006;
        public static final int menu=0x7f06000e;
        public static final int menu_layout=0x7f060022;
        public static final int my_cih=0x7f060017;
        public static final int my_msg=0x7f060015;
        public static final int my_version=0x7f060014;
        public static final int my_welcome=0x7f060016;
        public static final int myad=0x7f060018;
        public static final int not=0x7f060009;
        public static final int ok_button=0x7f060020;
        public static final int option=0x7f060025;
        public static final int option_layout=0x7f060000;
        public static final int same=0x7f060008;
        public static final int search=0x7f060024;
        public static final int search_stop=0x7f060005;
        public static final int search_stop_layout=0x7f060004;
        public static final int show=0x7f06001a;
        public static final int small=0x7f06000b;
        public static final int speed_decrease=0x7f060028;
        public static final int speed_increase=0x7f06002a;
        public static final int speed_layout=0x7f060026;
        public static final int speed_reset=0x7f060029;
        public static final int speed_text=0x7f060027;
        public static final int tb=0x7f060001;
        public static final int tb_button=0x7f060013;
        public static final int tb_layout=0x7f060021;
        public static final int tb_text=0x7f060012;
        public static final int text=0x7f060003;
        public static final int text_alpha=0x7f06001c;
        public static final int timeout=0x7f06001f;
        public static final int timeout_never=0x7f06001e;
        public static final int timeout_text=0x7f06001d;

    }
    public static final class layout {
        public static final int gamecih_activity=0x7f030000;
        public static final int my_found=0x7f030001;
        public static final int my_list=0x7f030002;
        public static final int my_main=0x7f030003;
        public static final int my_main_tb=0x7f030004;
        public static final int my_tb=0x7f030005;

    }
    public static final class string {
        public static final int back=0x7f05000e;
        public static final int hotkey=0x7f050000;
        public static final int init_text=0x7f05000d;
        public static final int large=0x7f05000b;
        public static final int menu=0x7f05000f;
        public static final int my_cih=0x7f050008;
        public static final int my_msg=0x7f050007;
        public static final int not=0x7f05000a;
        public static final int same=0x7f050009;
        public static final int search_stop=0x7f050010;
        public static final int small=0x7f05000c;
        public static final int tb=0x7f050001;
        public static final int tb_hidden=0x7f050003;
        public static final int tb_ok=0x7f050006;
        public static final int tb_show=0x7f050002;
        public static final int tb_text_alpha=0x7f050004;
        public static final int tb_timeout_never=0x7f050005;

    }
    public static final class raw {
        public static final int gamecih=0x7f040000;
        public static final int gamecih_l=0x7f040001;
        public static final int gamecih_n=0x7f040002;
    }
    public static final class styleable {
    	public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
    }
}
