package com.dalrovel.unityutility;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int crash_ftp_address = 2131820710;
        public static final int crash_ftp_pwd = 2131820711;
        public static final int crash_ftp_user = 2131820712;
        public static final int crash_report_dir = 2131820713;
    }
}
