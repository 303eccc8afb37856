package me.galrara.utils.io;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        // dimension
        public static final int dimen_mm = 2131820635;
        public static final int dimen_cm = 2131820631;
        public static final int dimen_dm = 2131820632;
        public static final int dimen_m = 2131820634;
        public static final int dimen_km = 2131820633;

        // time
        public static final int datetime_second = 2131820626;
        public static final int datetime_minute = 2131820625;
        public static final int datetime_hour = 2131820624;

        // weight
        public static final int weight_g = 2131821247;
        public static final int weight_kg = 2131821248;
        public static final int weight_t = 2131821251;
        public static final int weight_10000x_t = 2131821246;

        // volume
        public static final int volume_cubic_meter = 2131821238;
        public static final int volume_10000x_cubic_meter = 2131821237;

        // speed
        public static final int speed_kmh = 2131821007;

        // money
        public static final int CNY = 2131820544;

        // others
        public static final int empty = 2131820654;
    }
}
