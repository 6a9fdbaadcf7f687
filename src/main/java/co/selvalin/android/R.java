package co.selvalin.android;

public final class R {
    private R() {}

    public static final class color {
        public static int ic_launcher_background = 2131099716;
        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131230839;
        public static int ic_launcher_foreground = 2131230840;
        public static int ic_reminder_event = 2131230841;
        public static int ic_reminder_routine = 2131230842;
        public static int ic_reminder_todo = 2131230843;
        public static int splash = 2131230858;
        private drawable() {}
    }

    public static final class font {
        public static int lato_bold = 2131296256;
        public static int lato_regular = 2131296257;
        private font() {}
    }

    public static final class layout {
        public static int activity_main = 2131558428;
        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int custom_url_scheme = 2131755063;
        public static int gcm_defaultSenderId = 2131755073;
        public static int google_api_key = 2131755077;
        public static int google_app_id = 2131755078;
        public static int google_crash_reporting_api_key = 2131755079;
        public static int google_storage_bucket = 2131755080;
        public static int package_name = 2131755082;
        public static int project_id = 2131755083;
        public static int title_activity_main = 2131755086;
        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131820549;
        public static int AppTheme_NoActionBar = 2131820550;
        public static int AppTheme_NoActionBarLaunch = 2131820551;
        private style() {}
    }

    public static final class xml {
        public static int config = 2131951617;
        public static int data_extraction_rules = 2131951618;
        public static int file_paths = 2131951619;
        public static int network_security_config = 2131951620;
        private xml() {}
    }
}
