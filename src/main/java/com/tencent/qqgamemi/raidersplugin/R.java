package com.tencent.qqgamemi.raidersplugin;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int title_underline=0x7f040000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int close_dialog_bg=0x7f020000;
        public static final int context_bg=0x7f020001;
        public static final int context_bg_status=0x7f020002;
        public static final int context_bg_title=0x7f020003;
        public static final int ic_btn_click_selector=0x7f020004;
        public static final int ic_close=0x7f020005;
        public static final int ic_favorites=0x7f020006;
        public static final int ic_favorites_list=0x7f020007;
        public static final int ic_favorites_list_divider=0x7f020008;
        public static final int ic_favorites_selected=0x7f020009;
        public static final int ic_favorites_selector=0x7f02000a;
        public static final int ic_fresh=0x7f02000b;
        public static final int ic_launcher=0x7f02000c;
        public static final int ic_minimum=0x7f02000d;
        public static final int ic_web_back=0x7f02000e;
        public static final int logo=0x7f02000f;
        public static final int progress_bar_states=0x7f020010;
        public static final int qmi_dialog_bg=0x7f020011;
    }
    public static final class id {
        public static final int action_settings=0x7f090011;
        public static final int btn_favlist_fav=0x7f090003;
        public static final int btn_gongnue_fav=0x7f09000f;
        public static final int empty=0x7f090001;
        public static final int favlist_webview=0x7f090002;
        public static final int favorites_list=0x7f090000;
        public static final int gongnue_context=0x7f09000c;
        public static final int gongnue_progress=0x7f09000d;
        public static final int raiders_layout_bottom=0x7f09000e;
        public static final int titlebar_back_parent=0x7f090005;
        public static final int titlebar_btn_back=0x7f090006;
        public static final int titlebar_btn_close=0x7f090009;
        public static final int titlebar_btn_logo=0x7f090007;
        public static final int titlebar_fav_list=0x7f09000b;
        public static final int titlebar_parent=0x7f090004;
        public static final int titlebar_title=0x7f090008;
        public static final int titlebar_underline=0x7f09000a;
        public static final int toast_text=0x7f090010;
        public static final int favlist_title=0x7f090012;
        public static final int btn_favlist_back=0x7f090013;
        public static final int btn_favlist_close=0x7f090014;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int favorite_item=0x7f030001;
        public static final int favoriteslist_dialog=0x7f030002;
        public static final int gongnue_dialog=0x7f030003;
        public static final int title_underline=0x7f030004;
        public static final int titlebar=0x7f030005;
        public static final int toast=0x7f030006;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int gongnue_fav_cancel=0x7f060004;
        public static final int gongnue_fav_failed=0x7f060005;
        public static final int gongnue_fav_list=0x7f060002;
        public static final int gongnue_fav_nothing=0x7f060006;
        public static final int gongnue_fav_success=0x7f060003;
        public static final int hello_world=0x7f060007;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int QmiDialog=0x7f070002;
        public static final int Qmi_Toast=0x7f070003;
        public static final int TitleText=0x7f070004;
    }
}
