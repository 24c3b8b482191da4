package com.bellemex.foodandroid;

public final class R {
    private R() {}

    public static final class color {
        public static int colorAccent = 0x7f05003d;
        public static int colorPrimary = 0x7f05003f;
        public static int colorPrimaryDark = 0x7f050040;
        public static int ic_launcher_background = 0x7f050067;

        private color() {}
    }

    public static final class drawable {
        public static int efun_pushnotification = 0x7f0700d8;
        public static int ic_launcher_foreground = 0x7f0700dd;
        public static int txwy_review_dialog_bg = 0x7f0700fa;
        public static int xm_drawable_progressbar_horizontal = 0x7f0700fb;

        private drawable() {}
    }

    public static final class id {
        public static int app_logo = 0x7f0800c6;
        public static int app_logo_province = 0x7f0800c7;
        public static int app_name = 0x7f0800c8;
        public static int app_name_title = 0x7f0800c9;
        public static int app_need_size = 0x7f0800ca;
        public static int app_progress = 0x7f0800cb;
        public static int app_size = 0x7f0800cc;
        public static int app_version = 0x7f0800cd;
        public static int btnOne = 0x7f0800db;
        public static int click_down = 0x7f0800e7;
        public static int click_down_img = 0x7f0800e8;
        public static int click_upload = 0x7f0800e9;
        public static int close = 0x7f0800ec;
        public static int dialog_message = 0x7f080101;
        public static int dialog_refuse = 0x7f080102;
        public static int dialog_review = 0x7f080103;
        public static int dialog_title = 0x7f080104;
        public static int dialog_wait = 0x7f080105;
        public static int down_click_linearLayout = 0x7f080108;
        public static int downlaod_progress_horizontal = 0x7f080109;
        public static int download_app_name = 0x7f08010a;
        public static int download_app_version = 0x7f08010b;
        public static int download_layout = 0x7f08010c;
        public static int getui_big_bigtext_defaultView = 0x7f08011e;
        public static int getui_big_bigview_defaultView = 0x7f08011f;
        public static int getui_big_defaultView = 0x7f080120;
        public static int getui_big_default_Content = 0x7f080121;
        public static int getui_big_imageView_headsup = 0x7f080122;
        public static int getui_big_imageView_headsup2 = 0x7f080123;
        public static int getui_big_notification = 0x7f080124;
        public static int getui_big_notification_content = 0x7f080125;
        public static int getui_big_notification_date = 0x7f080126;
        public static int getui_big_notification_icon = 0x7f080127;
        public static int getui_big_notification_icon2 = 0x7f080128;
        public static int getui_big_notification_title = 0x7f080129;
        public static int getui_big_notification_title_center = 0x7f08012a;
        public static int getui_big_text_headsup = 0x7f08012b;
        public static int getui_bigview_banner = 0x7f08012c;
        public static int getui_bigview_expanded = 0x7f08012d;
        public static int getui_headsup_banner = 0x7f08012e;
        public static int getui_icon_headsup = 0x7f08012f;
        public static int getui_message_headsup = 0x7f080130;
        public static int getui_notification__style2_title = 0x7f080131;
        public static int getui_notification_bg = 0x7f080132;
        public static int getui_notification_date = 0x7f080133;
        public static int getui_notification_download_content = 0x7f080134;
        public static int getui_notification_download_progressbar = 0x7f080135;
        public static int getui_notification_headsup = 0x7f080136;
        public static int getui_notification_icon = 0x7f080137;
        public static int getui_notification_icon2 = 0x7f080138;
        public static int getui_notification_style1 = 0x7f080139;
        public static int getui_notification_style1_content = 0x7f08013a;
        public static int getui_notification_style1_title = 0x7f08013b;
        public static int getui_notification_style2 = 0x7f08013c;
        public static int getui_notification_style3 = 0x7f08013d;
        public static int getui_notification_style3_content = 0x7f08013e;
        public static int getui_notification_style4 = 0x7f08013f;
        public static int getui_time_headsup = 0x7f080140;
        public static int getui_title_headsup = 0x7f080141;
        public static int layout1 = 0x7f080155;
        public static int m_background = 0x7f08015c;
        public static int manage_app = 0x7f08015d;
        public static int maybe = 0x7f08015e;
        public static int maybe_list = 0x7f08015f;
        public static int next_time = 0x7f080168;
        public static int notification_background = 0x7f080169;
        public static int notification_diffsize = 0x7f08016a;
        public static int notification_fullsize = 0x7f08016b;
        public static int notification_icon = 0x7f08016c;
        public static int notification_layout = 0x7f08016d;
        public static int notification_layout_text = 0x7f08016e;
        public static int notification_layout_title = 0x7f08016f;
        public static int notification_name = 0x7f080174;
        public static int notification_right = 0x7f080175;
        public static int notification_right_left = 0x7f080176;
        public static int notification_right_top_left = 0x7f080177;
        public static int notification_right_under_left = 0x7f080178;
        public static int notification_update_icon = 0x7f080179;
        public static int notification_update_text = 0x7f08017a;
        public static int notification_version = 0x7f08017b;
        public static int other_operation = 0x7f080180;
        public static int rec_install1 = 0x7f080188;
        public static int rec_install2 = 0x7f080189;
        public static int rec_install3 = 0x7f08018a;
        public static int rec_install4 = 0x7f08018b;
        public static int recommend1 = 0x7f08018c;
        public static int recommend2 = 0x7f08018d;
        public static int recommend3 = 0x7f08018e;
        public static int recommend4 = 0x7f08018f;
        public static int recommend_lin1 = 0x7f080190;
        public static int recommend_lin2 = 0x7f080191;
        public static int recommend_lin3 = 0x7f080192;
        public static int recommend_lin4 = 0x7f080193;
        public static int recommend_logo1 = 0x7f080194;
        public static int recommend_logo2 = 0x7f080195;
        public static int recommend_logo3 = 0x7f080196;
        public static int recommend_logo4 = 0x7f080197;
        public static int recommend_pro1 = 0x7f080198;
        public static int recommend_pro2 = 0x7f080199;
        public static int recommend_pro3 = 0x7f08019a;
        public static int recommend_pro4 = 0x7f08019b;
        public static int setup_app_name = 0x7f0801af;
        public static int setup_app_version = 0x7f0801b0;
        public static int setup_icon = 0x7f0801b1;
        public static int setup_layout = 0x7f0801b2;
        public static int setup_message = 0x7f0801b3;
        public static int setup_text = 0x7f0801b4;
        public static int status = 0x7f0801c5;
        public static int status1 = 0x7f0801c6;
        public static int status2 = 0x7f0801c7;
        public static int status3 = 0x7f0801c8;
        public static int status4 = 0x7f0801c9;
        public static int status_img = 0x7f0801cb;
        public static int status_txt = 0x7f0801cc;
        public static int textView1 = 0x7f0801e2;
        public static int textView2 = 0x7f0801e3;
        public static int update = 0x7f0801ee;
        public static int update_msg = 0x7f0801ef;
        public static int update_msg1 = 0x7f0801f0;
        public static int update_msg2 = 0x7f0801f1;
        public static int upload_status = 0x7f0801f2;
        public static int wifi_download = 0x7f0801f9;

        private id() {}
    }

    public static final class layout {
        public static int activity_dialog = 0x7f0b001c;
        public static int getui_notification = 0x7f0b0064;
        public static int increment_popup_dialog = 0x7f0b0065;
        public static int notification_inc = 0x7f0b006e;
        public static int notification_layout = 0x7f0b006f;
        public static int txwy_review_dialog = 0x7f0b0081;

        private layout() {}
    }

    public static final class mipmap {
        public static int efun_pushnotification = 0x7f0d0000;
        public static int ic_launcher = 0x7f0d0001;
        public static int ic_launcher_background = 0x7f0d0002;
        public static int ic_launcher_foreground = 0x7f0d0003;
        public static int ic_launcher_round = 0x7f0d0004;

        private mipmap() {}
    }

    public static final class string {
        public static int TXWY_REVIEW_DIALOG_MESSAGE = 0x7f0f0000;
        public static int TXWY_REVIEW_DIALOG_REFUSE = 0x7f0f0001;
        public static int TXWY_REVIEW_DIALOG_REVIEW = 0x7f0f0002;
        public static int TXWY_REVIEW_DIALOG_TITLE = 0x7f0f0003;
        public static int TXWY_REVIEW_DIALOG_WAIT = 0x7f0f0004;
        public static int app_id = 0x7f0f004e;
        public static int app_name = 0x7f0f004f;
        public static int default_client_id = 0x7f0f007b;
        public static int facebook_app_id = 0x7f0f007c;
        public static int facebook_client_token = 0x7f0f007d;
        public static int facebook_not_installed = 0x7f0f007e;
        public static int fb_login_protocol_scheme = 0x7f0f007f;
        public static int message_permission_always_failed = 0x7f0f0080;
        public static int message_permission_rationale = 0x7f0f0081;
        public static int notifyAuthor = 0x7f0f0083;
        public static int notifyMsg = 0x7f0f0084;
        public static int notifyTitle = 0x7f0f0085;
        public static int permission_calendar = 0x7f0f0087;
        public static int permission_camera = 0x7f0f0088;
        public static int permission_contact = 0x7f0f0089;
        public static int permission_location = 0x7f0f008a;
        public static int permission_microphone = 0x7f0f008b;
        public static int permission_phone = 0x7f0f008c;
        public static int permission_sensors = 0x7f0f008d;
        public static int permission_sms = 0x7f0f008e;
        public static int permission_storage = 0x7f0f008f;
        public static int setting = 0x7f0f0091;

        private string() {}
    }

    public static final class style {
        public static int AIHelpTheme = 0x7f100000;
        public static int AppBaseTheme = 0x7f100006;
        public static int ButtonBackground = 0x7f1000a4;
        public static int NotificationText = 0x7f1000b6;
        public static int NotificationTextSecondary = 0x7f1000b7;
        public static int NotificationTextShadow = 0x7f1000b8;
        public static int NotificationTitle = 0x7f1000b9;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 0x7f120003;
        public static int network_security_config = 0x7f120004;

        private xml() {}
    }
}
