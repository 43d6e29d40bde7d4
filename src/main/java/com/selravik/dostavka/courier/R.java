package com.selravik.dostavka.courier;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int black = 2130837506;

        public static int black2 = 2130837507;

        public static int gold = 2130837521;

        public static int green = 2130837522;

        public static int ic_launcher_background = 2130837523;

        public static int red = 2130837526;

        public static int red_dark = 2130837527;

        public static int white = 2130837530;
    }
    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 2130968604;

        public static int ic_launcher_foreground = 2130968605;

        public static int logo = 2130968606;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131230720;
    }
    public static final class string {
        private string() {}
        public static int a11y_blocked = 2131361792;

        public static int a11y_create_order = 2131361793;

        public static int a11y_debt = 2131361794;

        public static int a11y_email = 2131361795;

        public static int a11y_phone = 2131361796;

        public static int a11y_photo = 2131361797;

        public static int a11y_route = 2131361798;

        public static int age_dialog_text = 2131361799;

        public static int age_dialog_title = 2131361800;

        public static int age_restrictions = 2131361801;

        public static int age_title = 2131361802;

        public static int app_name = 2131361804;

        public static int btn_cancel = 2131361805;

        public static int btn_close = 2131361806;

        public static int btn_logout = 2131361807;

        public static int btn_logout_account = 2131361808;

        public static int btn_ok = 2131361809;

        public static int btn_save = 2131361810;

        public static int create_order_btn = 2131361838;

        public static int create_order_desc = 2131361839;

        public static int create_order_from = 2131361840;

        public static int create_order_name = 2131361841;

        public static int create_order_phone = 2131361842;

        public static int create_order_to = 2131361843;

        public static int debt_ok = 2131361844;

        public static int debt_text = 2131361845;

        public static int debt_title = 2131361846;

        public static int error_loading = 2131361850;

        public static int error_network = 2131361851;

        public static int error_server = 2131361852;

        public static int gcm_defaultSenderId = 2131361854;

        public static int google_api_key = 2131361855;

        public static int google_app_id = 2131361856;

        public static int google_crash_reporting_api_key = 2131361857;

        public static int google_storage_bucket = 2131361858;

        public static int login_btn = 2131361861;

        public static int login_code_hint = 2131361862;

        public static int login_error_code = 2131361863;

        public static int login_error_network = 2131361864;

        public static int login_error_short_code = 2131361865;

        public static int login_subtitle = 2131361866;

        public static int login_title = 2131361867;

        public static int nav_2gis = 2131361924;

        public static int nav_google = 2131361925;

        public static int nav_title = 2131361926;

        public static int nav_yandex_maps = 2131361927;

        public static int nav_yandex_navi = 2131361928;

        public static int orders_accept_forbidden = 2131361933;

        public static int orders_all_done = 2131361934;

        public static int orders_available = 2131361935;

        public static int orders_blocked_debt = 2131361936;

        public static int orders_buyout = 2131361937;

        public static int orders_buyout_action = 2131361938;

        public static int orders_buyout_enter = 2131361939;

        public static int orders_buyout_title = 2131361940;

        public static int orders_client = 2131361941;

        public static int orders_code = 2131361942;

        public static int orders_completed = 2131361943;

        public static int orders_create_title = 2131361944;

        public static int orders_decline = 2131361945;

        public static int orders_decline_forbidden = 2131361946;

        public static int orders_decline_reason = 2131361947;

        public static int orders_decline_send = 2131361948;

        public static int orders_delivered = 2131361949;

        public static int orders_delivery = 2131361950;

        public static int orders_delivery_price = 2131361951;

        public static int orders_error_retry = 2131361952;

        public static int orders_hidden_count = 2131361953;

        public static int orders_hidden_hint = 2131361954;

        public static int orders_item_format = 2131361955;

        public static int orders_item_pieces = 2131361956;

        public static int orders_item_quantity = 2131361957;

        public static int orders_my_active = 2131361958;

        public static int orders_no_description = 2131361959;

        public static int orders_no_orders = 2131361960;

        public static int orders_photo_delivery_required = 2131361961;

        public static int orders_photo_exists = 2131361962;

        public static int orders_photo_required = 2131361963;

        public static int orders_picked_up = 2131361964;

        public static int orders_pickup = 2131361965;

        public static int orders_route_receiver = 2131361966;

        public static int orders_route_sender = 2131361967;

        public static int orders_route_stop = 2131361968;

        public static int orders_tag_city = 2131361969;

        public static int orders_tag_distance = 2131361970;

        public static int orders_tag_intercity = 2131361971;

        public static int orders_tag_night = 2131361972;

        public static int orders_tag_suburb = 2131361973;

        public static int orders_tap_accept = 2131361974;

        public static int orders_title = 2131361975;

        public static int profile_completed = 2131361976;

        public static int profile_debt = 2131361977;

        public static int profile_earned = 2131361978;

        public static int profile_fines = 2131361979;

        public static int profile_fines_list = 2131361980;

        public static int profile_history = 2131361981;

        public static int profile_limit = 2131361982;

        public static int profile_no_fines = 2131361983;

        public static int profile_no_history = 2131361984;

        public static int profile_permissions = 2131361985;

        public static int profile_rating = 2131361986;

        public static int profile_vehicle = 2131361987;

        public static int project_id = 2131361988;

        public static int reg_about = 2131361991;

        public static int reg_age = 2131361992;

        public static int reg_consent = 2131361993;

        public static int reg_email = 2131361994;

        public static int reg_first_name = 2131361995;

        public static int reg_last_name = 2131361996;

        public static int reg_phone = 2131361997;

        public static int reg_submit = 2131361998;

        public static int reg_subtitle = 2131361999;

        public static int reg_success_text = 2131362000;

        public static int reg_success_title = 2131362001;

        public static int reg_title = 2131362002;

        public static int reg_vehicle = 2131362003;

        public static int suspended_contact = 2131362006;

        public static int suspended_reason = 2131362007;

        public static int suspended_text = 2131362008;

        public static int suspended_title = 2131362009;

        public static int tab_orders = 2131362012;

        public static int tab_profile = 2131362013;

        public static int update_download = 2131362017;

        public static int update_later = 2131362018;

        public static int update_text = 2131362019;

        public static int update_title = 2131362020;

        public static int vacation_desc = 2131362021;

        public static int vacation_enjoy = 2131362022;

        public static int vacation_text = 2131362023;

        public static int vacation_title = 2131362024;

        public static int vehicle_bike = 2131362025;

        public static int vehicle_car = 2131362026;

        public static int vehicle_foot = 2131362027;

        public static int vehicle_select = 2131362028;

        public static int vehicle_truck = 2131362029;
    }
    public static final class style {
        private style() {}
        public static int Theme_PremiumCourier = 2131427336;
    }
    public static final class xml {
        private xml() {}
        public static int file_paths = 2131558400;

        public static int network_security_config = 2131558401;
    }
}
