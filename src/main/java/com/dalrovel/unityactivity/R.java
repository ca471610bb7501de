package com.dalrovel.unityactivity;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static final int xlpermissions_array = 2130903040;
    }

    public static final class integer {
        private integer() {}

        public static final int xldebug = 2131361817;
        public static final int xldeviceid = 2131361818;
        public static final int xldisplaycutout = 2131361819;
        public static final int xlfloatball_aihelp = 2131361820;
        public static final int xlfloatball_anim = 2131361821;
        public static final int xlfloatball_camera = 2131361822;
        public static final int xlfloatball_hide_fb = 2131361823;
        public static final int xlfloatball_hide_lobi = 2131361824;
        public static final int xlfloatball_hide_notice = 2131361825;
        public static final int xlfloatball_hide_pay = 2131361826;
        public static final int xlfloatball_hide_reward = 2131361827;
        public static final int xlfloatball_hide_service = 2131361828;
        public static final int xlfloatball_hide_twitter = 2131361829;
        public static final int xlfloatball_mode = 2131361830;
        public static final int xllogin_subview = 2131361831;
        public static final int xllogintype = 2131361832;
        public static final int xlplayvideo_anim = 2131361833;
        public static final int xlplayvideo_aspect = 2131361834;
        public static final int xlweb_twitter_login = 2131361835;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 2131623938;
        public static final int ic_launcher_background = 2131623939;
        public static final int ic_launcher_foreground = 2131623940;
        public static final int ic_launcher_round = 2131623941;
    }

    public static final class string {
        private string() {}

        public static final int RSA1 = 2131820549;
        public static final int RSA2 = 2131820550;
        public static final int RSA3 = 2131820551;
        public static final int RSA4 = 2131820552;
        public static final int aihelp_appid = 2131820582;
        public static final int aihelp_appkey = 2131820583;
        public static final int aihelp_debug = 2131820587;
        public static final int aihelp_domain = 2131820588;
        public static final int appflyer_debug = 2131820656;
        public static final int appflyer_devkey = 2131820657;
        public static final int bugly_appid = 2131820660;
        public static final int com_crashlytics_android_build_id = 2131820666;
        public static final int default_web_client_id = 2131820714;
        public static final int facebook_app_id = 2131820720;
        public static final int facebook_client_token = 2131820721;
        public static final int fb_contentProvider = 2131820725;
        public static final int fb_login_protocol_scheme = 2131820726;
        public static final int firebase_database_url = 2131820728;
        public static final int gcm_defaultSenderId = 2131820730;
        public static final int google_admob_appid = 2131820731;
        public static final int google_ads_native = 2131820732;
        public static final int google_ads_scheme = 2131820733;
        public static final int google_api_key = 2131820734;
        public static final int google_app_id = 2131820735;
        public static final int google_crash_reporting_api_key = 2131820736;
        public static final int google_storage_bucket = 2131820737;
        public static final int line_channel_id = 2131820741;
        public static final int project_id = 2131820795;
        public static final int screen_orientation = 2131820803;
        public static final int twitter_callbackurl = 2131820947;
        public static final int twitter_clientid = 2131820948;
        public static final int twitter_clientsecret = 2131820949;
        public static final int twitter_key = 2131820950;
        public static final int twitter_secret = 2131820951;
        public static final int wemix_clientid = 2131820954;
        public static final int wemix_scheme = 2131820955;
        public static final int xlfloatball_twitter = 2131821053;
        public static final int xlhide_agree_layout = 2131821054;
        public static final int xlhide_apple_login = 2131821055;
        public static final int xlhide_fast_binding = 2131821056;
        public static final int xlhide_fast_login = 2131821057;
        public static final int xlhide_fast_logout = 2131821058;
        public static final int xlhide_fb_login = 2131821059;
        public static final int xlhide_gp_login = 2131821060;
        public static final int xlhide_line_login = 2131821061;
        public static final int xlhide_register_login = 2131821062;
        public static final int xlhide_twitter_login = 2131821063;
        public static final int xllog_url = 2131821064;
        public static final int xlogin_appid = 2131821065;
        public static final int xlogin_channel = 2131821066;
        public static final int xlogin_secretkey = 2131821067;
        public static final int xlogin_url = 2131821068;
        public static final int xlpay = 2131821069;
        public static final int xlpaycheck_mode = 2131821070;
        public static final int xlpermissions_enable = 2131821071;
        public static final int xlpush_small_icon_color = 2131821072;
        public static final int xlrecaptcha_url = 2131821073;
        public static final int xlsdk_url = 2131821074;
        public static final int xltrans_url = 2131821075;
        public static final int xlwallet_url = 2131821076;
    }

    public static final class style {
        private style() {}

        public static final int UnityNoTheme = 2131886648;
        public static final int UnityThemeSelector = 2131886649;
    }
}
