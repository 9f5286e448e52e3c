package com.gallaria.idp.dena;

public final class R {
    public static final class anim {
        public static final int mn_fade_in=0x7f040000;
        public static final int mn_fade_in_and_out=0x7f040001;
        public static final int mn_fade_out=0x7f040002;
        public static final int mn_fade_out_quickly=0x7f040003;
        public static final int mn_notif_bar_appear=0x7f040004;
        public static final int mn_notif_bar_disappear=0x7f040005;
        public static final int slide_left_in=0x7f040006;
        public static final int slide_left_out=0x7f040007;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int bar_btn_bg=0x7f020000;
        public static final int bar_btn_icon=0x7f020001;
        public static final int close=0x7f020002;
        public static final int game_mobage=0x7f020003;
        public static final int game_rank_1=0x7f020004;
        public static final int game_rank_2=0x7f020005;
        public static final int game_record=0x7f020006;
        public static final int ic_indication_selected=0x7f020007;
        public static final int ic_indication_unselected=0x7f020008;
        public static final int icon=0x7f020009;
        public static final int logintittle=0x7f02000a;
        public static final int mobage_back=0x7f02000b;
        public static final int mobage_back_out=0x7f02000c;
        public static final int mobage_back_pressed=0x7f02000d;
        public static final int mobage_back_state=0x7f02000e;
        public static final int mobage_bar_back=0x7f02000f;
        public static final int mobage_bar_bg=0x7f020010;
        public static final int mobage_bar_bg_line=0x7f020011;
        public static final int mobage_bar_bg_normal=0x7f020012;
        public static final int mobage_bar_bg_normal22=0x7f020013;
        public static final int mobage_bar_bg_pressed=0x7f020014;
        public static final int mobage_bar_game=0x7f020015;
        public static final int mobage_bar_group=0x7f020016;
        public static final int mobage_bar_icon_normal=0x7f020017;
        public static final int mobage_bar_icon_pressed=0x7f020018;
        public static final int mobage_bar_logo=0x7f020019;
        public static final int mobage_bar_message=0x7f02001a;
        public static final int mobage_bar_message_01=0x7f02001b;
        public static final int mobage_bar_message_02=0x7f02001c;
        public static final int mobage_bar_message_03=0x7f02001d;
        public static final int mobage_bar_message_04=0x7f02001e;
        public static final int mobage_bar_message_05=0x7f02001f;
        public static final int mobage_bar_message_06=0x7f020020;
        public static final int mobage_bar_message_07=0x7f020021;
        public static final int mobage_bar_message_08=0x7f020022;
        public static final int mobage_bar_message_09=0x7f020023;
        public static final int mobage_bar_message_99=0x7f020024;
        public static final int mobage_bar_ranking=0x7f020025;
        public static final int mobage_bar_record=0x7f020026;
        public static final int mobage_close=0x7f020027;
        public static final int mobage_close_android=0x7f020028;
        public static final int mobage_close_focused=0x7f020029;
        public static final int mobage_close_pressed=0x7f02002a;
        public static final int mobage_close_state=0x7f02002b;
        public static final int mobage_forward_pressed=0x7f02002c;
        public static final int mobage_game=0x7f02002d;
        public static final int mobage_game_disabled=0x7f02002e;
        public static final int mobage_game_out=0x7f02002f;
        public static final int mobage_game_pressed=0x7f020030;
        public static final int mobage_game_state=0x7f020031;
        public static final int mobage_gradation_background=0x7f020032;
        public static final int mobage_home=0x7f020033;
        public static final int mobage_home_out=0x7f020034;
        public static final int mobage_home_pressed=0x7f020035;
        public static final int mobage_home_state=0x7f020036;
        public static final int mobage_loading=0x7f020037;
        public static final int mobage_logo_landscape=0x7f020038;
        public static final int mobage_logo_landscape_focused=0x7f020039;
        public static final int mobage_logo_landscape_pressed=0x7f02003a;
        public static final int mobage_logo_landscape_state=0x7f02003b;
        public static final int mobage_logo_portrait=0x7f02003c;
        public static final int mobage_logo_portrait_focused=0x7f02003d;
        public static final int mobage_logo_portrait_pressed=0x7f02003e;
        public static final int mobage_logo_portrait_state=0x7f02003f;
        public static final int mobage_mypage=0x7f020040;
        public static final int mobage_mypage_disabled=0x7f020041;
        public static final int mobage_mypage_out=0x7f020042;
        public static final int mobage_mypage_pressed=0x7f020043;
        public static final int mobage_mypage_state=0x7f020044;
        public static final int mobage_reload=0x7f020045;
        public static final int mobage_reload_focused=0x7f020046;
        public static final int mobage_reload_out=0x7f020047;
        public static final int mobage_reload_pressed=0x7f020048;
        public static final int mobage_reload_state=0x7f020049;
        public static final int mobage_splash=0x7f02004a;
        public static final int mobage_splash_land=0x7f02004b;
        public static final int notice_icon=0x7f02004c;
        public static final int share=0x7f02004d;
        public static final int splash=0x7f02004e;
        public static final int splashcopy=0x7f02004f;
        public static final int topbar_backgame_normal=0x7f020050;
        public static final int topbar_backgame_pressed=0x7f020051;
        public static final int translucent_background=0x7f020052;
    }
    public static final class id {
        public static final int adLayout=0x7f090006;
        public static final int back_button=0x7f09000f;
        public static final int btn_bar_back=0x7f090015;
        public static final int btn_bar_group=0x7f090019;
        public static final int btn_bar_message=0x7f090017;
        public static final int btn_bar_moregame=0x7f090016;
        public static final int btn_bar_rank=0x7f090018;
        public static final int btn_login_close=0x7f090021;
        public static final int btn_mobageicon=0x7f09001e;
        public static final int buttonMain=0x7f090000;
        public static final int buttonShare=0x7f090001;
        public static final int close_button=0x7f09000b;
        public static final int dialog_title=0x7f090003;
        public static final int entranceLayout=0x7f090007;
        public static final int frameLayout1=0x7f090022;
        public static final int frame_black=0x7f090013;
        public static final int frame_splash=0x7f09001c;
        public static final int game_button=0x7f090012;
        public static final int glSurfaceView=0x7f090005;
        public static final int home_button=0x7f09000e;
        public static final int imageView1=0x7f09001b;
        public static final int includemenu=0x7f09001f;
        public static final int item=0x7f090025;
        public static final int itemWebView=0x7f090026;
        public static final int layoutmobagemenu=0x7f09001d;
        public static final int linear01=0x7f090008;
        public static final int linearLayout1=0x7f09001a;
        public static final int linearLayout2=0x7f090002;
        public static final int linearLayoutrr=0x7f090014;
        public static final int logo_button=0x7f09000a;
        public static final int mypage_button=0x7f090011;
        public static final int navi_bar_footer=0x7f09000d;
        public static final int navi_bar_header=0x7f090009;
        public static final int noticetittle=0x7f090020;
        public static final int progressBar1=0x7f090024;
        public static final int reload_button=0x7f090010;
        public static final int rootLayout=0x7f090004;
        public static final int webView1=0x7f090023;
        public static final int web_view=0x7f09000c;
    }
    public static final class layout {
        public static final int appwidget_layout=0x7f030000;
        public static final int item_indicator=0x7f030001;
        public static final int logindialog=0x7f030002;
        public static final int main=0x7f030003;
        public static final int mobage=0x7f030004;
        public static final int mobage_black=0x7f030005;
        public static final int mobage_menu=0x7f030006;
        public static final int mobage_noimage_splash=0x7f030007;
        public static final int mobage_splash=0x7f030008;
        public static final int mobagemenu=0x7f030009;
        public static final int notification=0x7f03000a;
        public static final int notification_item=0x7f03000b;
    }
    public static final class raw {
        public static final int toilet_bgm=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int dialog_tittle=0x7f070001;
        public static final int download_complete_msg=0x7f070003;
        public static final int download_failed_msg=0x7f070004;
        public static final int notification_dialog_tittle=0x7f070002;
    }
    public static final class style {
        public static final int Theme_Transparent=0x7f080000;
    }
    public static final class xml {
        public static final int appwidget_info=0x7f050000;
        public static final int market=0x7f050001;
    }
}
