package com.miridor.dailynote;

public final class R {
    public static final class array {
        public static int prefNbitemTitle=0x7f010000;
        public static int prefNbitemValue=0x7f010001;
        public static int prefSizeSumupTitle=0x7f010002;
        public static int prefSizeSumupValue=0x7f010003;
        private array() {}
    }
    public static final class color {
        public static int BlueBack=0x7f040000;
        public static int White=0x7f040001;
        private color() {}
    }
    public static final class drawable {
        public static int arrow_down=0x7f060000;
        public static int arrow_left=0x7f060001;
        public static int arrow_right=0x7f060002;
        public static int back_list=0x7f060003;
        public static int ic_action_date=0x7f060019;
        public static int ic_action_delete=0x7f06001a;
        public static int ic_action_list=0x7f06001b;
        public static int ic_action_save=0x7f06001c;
        public static int ic_action_saved=0x7f06001d;
        public static int ic_action_search=0x7f06001e;
        public static int ic_action_sync=0x7f06001f;
        public static int ic_anim_sync=0x7f060020;
        public static int ic_chevron_left_black_18dp=0x7f060021;
        public static int ic_chevron_left_black_24dp=0x7f060022;
        public static int ic_chevron_left_black_36dp=0x7f060023;
        public static int ic_chevron_left_black_48dp=0x7f060024;
        public static int ic_chevron_right_black_18dp=0x7f060025;
        public static int ic_chevron_right_black_24dp=0x7f060026;
        public static int ic_chevron_right_black_36dp=0x7f060027;
        public static int ic_chevron_right_black_48dp=0x7f060028;
        public static int ic_expand_less_black_18dp=0x7f060029;
        public static int ic_expand_less_black_24dp=0x7f06002a;
        public static int ic_expand_less_black_36dp=0x7f06002b;
        public static int ic_expand_less_black_48dp=0x7f06002c;
        public static int ic_expand_more_black_18dp=0x7f06002d;
        public static int ic_expand_more_black_24dp=0x7f06002e;
        public static int ic_expand_more_black_36dp=0x7f06002f;
        public static int ic_expand_more_black_48dp=0x7f060030;
        public static int ic_launcher=0x7f060031;
        public static int ic_launcher_old=0x7f060032;
        private drawable() {}
    }
    public static final class id {
        public static int TableLayoutRow=0x7f070000;
        public static int TableRow01=0x7f070001;
        public static int TableRow02=0x7f070002;
        public static int d=0x7f070038;
        public static int dialog_edit=0x7f07003b;
        public static int editText1=0x7f07003c;
        public static int editText2=0x7f07003d;
        public static int imageButton1=0x7f070047;
        public static int imageButton2=0x7f070048;
        public static int imageButton3=0x7f070049;
        public static int listview_notes=0x7f070050;
        public static int menu_date=0x7f070052;
        public static int menu_delete=0x7f070053;
        public static int menu_list=0x7f070054;
        public static int menu_privacy=0x7f070055;
        public static int menu_save=0x7f070056;
        public static int menu_search=0x7f070057;
        public static int menu_settings=0x7f070058;
        public static int menu_sync=0x7f070059;
        public static int menu_upgrade=0x7f07005a;
        public static int myScrollView=0x7f07005b;
        public static int p_apiid=0x7f070061;
        public static int p_apiid_magic=0x7f070062;
        public static int p_nbitems=0x7f070063;
        public static int p_serverurl=0x7f070064;
        public static int p_sizeSumup=0x7f070065;
        public static int p_username=0x7f070066;
        public static int password=0x7f070067;
        public static int progressBar2=0x7f070068;
        public static int pubText=0x7f070069;
        public static int searchbox=0x7f07006d;
        public static int text_line_content=0x7f070080;
        public static int text_line_date=0x7f070081;
        public static int text_line_sumup=0x7f070082;
        private id() {}
    }
    public static final class layout {
        public static int activity_edit_note=0x7f090000;
        public static int activity_flag_last=0x7f090001;
        public static int activity_flag_list=0x7f090002;
        public static int activity_flag_today=0x7f090003;
        public static int activity_flag_today_premium=0x7f090004;
        public static int dialog_apiid_magic=0x7f090006;
        public static int dialog_searchbox=0x7f090007;
        public static int get_date_dialog=0x7f090008;
        public static int get_text_dialog=0x7f090009;
        public static int list_row=0x7f09000a;
        public static int rotate=0x7f09001a;
        private layout() {}
    }
    public static final class menu {
        public static int activity_edit_note=0x7f0a0000;
        public static int activity_flag_list=0x7f0a0001;
        public static int activity_flag_today=0x7f0a0002;
        public static int activity_flag_today_premium=0x7f0a0003;
        private menu() {}
    }
    public static final class string {
        public static int already_premium=0x7f0c0000;
        public static int app_name=0x7f0c0002;
        public static int banner_ad_unit_id=0x7f0c0003;
        public static int cancel=0x7f0c0004;
        public static int configure_first=0x7f0c0017;
        public static int default_web_client_id=0x7f0c0018;
        public static int error_purchasing=0x7f0c0019;
        public static int error_purchasing_auth=0x7f0c001a;
        public static int failed_inventory=0x7f0c001b;
        public static int firebase_database_url=0x7f0c001c;
        public static int gcm_defaultSenderId=0x7f0c001d;
        public static int google_api_key=0x7f0c001e;
        public static int google_app_id=0x7f0c001f;
        public static int google_crash_reporting_api_key=0x7f0c0020;
        public static int google_storage_bucket=0x7f0c0021;
        public static int hello_world=0x7f0c0022;
        public static int menu_date=0x7f0c0023;
        public static int menu_delete=0x7f0c0024;
        public static int menu_list=0x7f0c0025;
        public static int menu_privacy=0x7f0c0026;
        public static int menu_save=0x7f0c0027;
        public static int menu_search=0x7f0c0028;
        public static int menu_settings=0x7f0c0029;
        public static int menu_sync=0x7f0c002a;
        public static int menu_upgrade=0x7f0c002b;
        public static int p_interface=0x7f0c002c;
        public static int p_premium=0x7f0c002d;
        public static int p_summary_apiid=0x7f0c002e;
        public static int p_summary_apiid_magic=0x7f0c002f;
        public static int p_summary_nbitems=0x7f0c0030;
        public static int p_summary_premium=0x7f0c0031;
        public static int p_summary_register=0x7f0c0032;
        public static int p_summary_serverurl=0x7f0c0033;
        public static int p_summary_sizeSumup=0x7f0c0034;
        public static int p_summary_username=0x7f0c0035;
        public static int p_synchro=0x7f0c0036;
        public static int p_title_apiid=0x7f0c0037;
        public static int p_title_apiid_magic=0x7f0c0038;
        public static int p_title_nbitems=0x7f0c0039;
        public static int p_title_premium=0x7f0c003a;
        public static int p_title_register=0x7f0c003b;
        public static int p_title_serverurl=0x7f0c003c;
        public static int p_title_sizeSumup=0x7f0c003d;
        public static int p_title_username=0x7f0c003e;
        public static int password=0x7f0c003f;
        public static int project_id=0x7f0c0040;
        public static int search=0x7f0c0041;
        public static int search_box=0x7f0c0042;
        public static int signin=0x7f0c0043;
        public static int sync_ended=0x7f0c0045;
        public static int sync_start=0x7f0c0046;
        public static int tip_home=0x7f0c0047;
        public static int tip_long_click=0x7f0c0048;
        public static int title_activity_edit_note=0x7f0c0049;
        public static int title_activity_flag_list=0x7f0c004a;
        public static int title_activity_flag_today=0x7f0c004b;
        public static int title_search_box=0x7f0c004c;
        public static int upgrade_details=0x7f0c004d;
        private string() {}
    }
    public static final class style {
        public static int AppTheme=0x7f0d0000;
        private style() {}
    }
    public static final class xml {
        public static int preferences=0x7f0f0001;
        private xml() {}
    }
    private R() {}
}
