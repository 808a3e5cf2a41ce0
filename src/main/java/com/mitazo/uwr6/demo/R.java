package com.mitazo.uwr6.demo;

public final class R {
    private R() {}

    public static final class layout {
        private layout() {}
        public static int activity_main = 2131427356;
        public static int fragment_info = 2131427373;
        public static int fragment_inventory = 2131427374;
        public static int fragment_settings = 2131427375;
        public static int fragment_tagops = 2131427376;
        public static int item_device = 2131427379;
        public static int item_tag = 2131427380;
        public static int keyboard_view = 2131427381;
        public static int sheet_scan = 2131427442;
    }

    public static final class id {
        private id() {}
        public static int btnApplyGen2 = 2131230821;
        public static int btnApplyMode = 2131230822;
        public static int btnApplyPower = 2131230823;
        public static int btnApplyRegion = 2131230824;
        public static int btnChooseKeyboard = 2131230825;
        public static int btnClear = 2131230826;
        public static int btnConnect = 2131230827;
        public static int btnEnableKeyboard = 2131230828;
        public static int btnExportExcel = 2131230829;
        public static int btnExportPdf = 2131230830;
        public static int btnInventory = 2131230831;
        public static int btnKill = 2131230832;
        public static int btnLock = 2131230833;
        public static int btnRead = 2131230834;
        public static int btnRefreshInfo = 2131230835;
        public static int btnSavePermanent = 2131230836;
        public static int btnWrite = 2131230837;
        public static int edAccessPwd = 2131230910;
        public static int edData = 2131230911;
        public static int edEpcFilter = 2131230912;
        public static int edKillPwd = 2131230913;
        public static int edStaticQ = 2131230914;
        public static int edWordAddr = 2131230915;
        public static int edWordCount = 2131230916;
        public static int kbConnect = 2131230980;
        public static int kbDedupe = 2131230981;
        public static int kbEnter = 2131230982;
        public static int kbHint = 2131230983;
        public static int kbRead = 2131230984;
        public static int kbStatus = 2131230985;
        public static int kbSwitch = 2131230986;
        public static int lblChannel = 2131230989;
        public static int listDevices = 2131230996;
        public static int listTags = 2131230998;
        public static int pager = 2131231099;
        public static int rbActive = 2131231119;
        public static int rbPassive = 2131231120;
        public static int rgMode = 2131231124;
        public static int sliderPower = 2131231164;
        public static int spBank = 2131231170;
        public static int spChannel = 2131231171;
        public static int spLockOp = 2131231172;
        public static int spLockRegion = 2131231173;
        public static int spRegion = 2131231174;
        public static int spSession = 2131231175;
        public static int spTarget = 2131231176;
        public static int spTrigger = 2131231177;
        public static int swHopping = 2131231201;
        public static int swSound = 2131231202;
        public static int swWatchBuzzer = 2131231203;
        public static int tabs = 2131231205;
        public static int toolbar = 2131231240;
        public static int txtAddr = 2131231255;
        public static int txtConn = 2131231256;
        public static int txtConnSub = 2131231257;
        public static int txtEpc = 2131231258;
        public static int txtInfo = 2131231259;
        public static int txtMeta = 2131231260;
        public static int txtName = 2131231261;
        public static int txtPlanNote = 2131231262;
        public static int txtPower = 2131231263;
        public static int txtReadResult = 2131231264;
        public static int txtScanStatus = 2131231265;
        public static int txtSummary = 2131231266;
        public static int txtWatchName = 2131231267;
    }

    public static final class string {
        private string() {}
        public static int access_pwd = 2131689499;
        public static int app_name = 2131689501;
        public static int app_subtitle = 2131689502;
        public static int apply = 2131689504;
        public static int bank = 2131689505;
        public static int beep_on_read = 2131689506;
        public static int clear = 2131689523;
        public static int connected_to = 2131689525;
        public static int connecting = 2131689526;
        public static int data_hex = 2131689527;
        public static int device_name_hint = 2131689528;
        public static int disconnect = 2131689529;
        public static int disconnected = 2131689530;
        public static int epc_filter = 2131689531;
        public static int export_excel = 2131689534;
        public static int export_failed = 2131689535;
        public static int export_no_viewer = 2131689536;
        public static int export_open = 2131689537;
        public static int export_pdf = 2131689538;
        public static int export_ready_message = 2131689539;
        public static int export_ready_title = 2131689540;
        public static int export_save = 2131689541;
        public static int export_saved = 2131689542;
        public static int export_share = 2131689543;
        public static int fixed_channel = 2131689547;
        public static int gen2 = 2131689548;
        public static int hopping = 2131689550;
        public static int ime_label = 2131689552;
        public static int inv_summary = 2131689553;
        public static int kb_bt_off = 2131689555;
        public static int kb_choose = 2131689556;
        public static int kb_connect = 2131689557;
        public static int kb_connected = 2131689558;
        public static int kb_connecting = 2131689559;
        public static int kb_disconnect = 2131689560;
        public static int kb_disconnected = 2131689561;
        public static int kb_enable = 2131689562;
        public static int kb_enter = 2131689563;
        public static int kb_hint = 2131689564;
        public static int kb_hint_active = 2131689565;
        public static int kb_need_perms = 2131689566;
        public static int kb_no_reader = 2131689567;
        public static int kb_norepeat = 2131689568;
        public static int kb_setup_hint = 2131689569;
        public static int kb_setup_title = 2131689570;
        public static int kb_start = 2131689571;
        public static int kb_status_reading = 2131689572;
        public static int kb_status_ready = 2131689573;
        public static int kb_status_trigger = 2131689574;
        public static int kb_stop = 2131689575;
        public static int kb_switch = 2131689576;
        public static int kill = 2131689577;
        public static int kill_pwd = 2131689578;
        public static int kill_warning = 2131689579;
        public static int location_off = 2131689580;
        public static int lock = 2131689581;
        public static int lock_op = 2131689582;
        public static int lock_region = 2131689583;
        public static int mode_active = 2131689622;
        public static int mode_hint = 2131689623;
        public static int mode_passive = 2131689624;
        public static int no_devices = 2131689687;
        public static int not_connected = 2131689688;
        public static int not_connected_short = 2131689689;
        public static int plan_unknown = 2131689695;
        public static int power_hint = 2131689696;
        public static int power_value = 2131689697;
        public static int q_range = 2131689698;
        public static int q_value = 2131689699;
        public static int read = 2131689700;
        public static int reader_mode = 2131689701;
        public static int refresh = 2131689702;
        public static int region = 2131689703;
        public static int region_hint = 2131689704;
        public static int rf_power = 2131689705;
        public static int save_flash = 2131689706;
        public static int scan_connect = 2131689707;
        public static int scan_failed = 2131689708;
        public static int scan_stopped = 2131689709;
        public static int scanning = 2131689710;
        public static int select_reader = 2131689715;
        public static int session = 2131689716;
        public static int start_inventory = 2131689719;
        public static int static_q = 2131689720;
        public static int stop_inventory = 2131689722;
        public static int tab_info = 2131689723;
        public static int tab_inventory = 2131689724;
        public static int tab_settings = 2131689725;
        public static int tab_tagops = 2131689726;
        public static int target = 2131689727;
        public static int trigger_action = 2131689728;
        public static int trigger_single = 2131689729;
        public static int trigger_toggle = 2131689730;
        public static int turn_on = 2131689731;
        public static int watch = 2131689732;
        public static int watch_buzzer = 2131689733;
        public static int word_addr = 2131689734;
        public static int word_count = 2131689735;
        public static int write = 2131689736;
    }

    public static final class drawable {
        private drawable() {}
        public static int mitazo_logo = 2131165336;
    }

    public static final class color {
        private color() {}
        public static int ic_launcher_background = 2131034207;
        public static int mitazo_blue = 2131034208;
        public static int mitazo_dark = 2131034209;
        public static int mitazo_gray = 2131034210;
        public static int mitazo_green = 2131034211;
        public static int mitazo_lgray = 2131034212;
        public static int mitazo_red = 2131034213;
        public static int mitazo_teal = 2131034214;
        public static int white = 2131034893;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 2131886080;
        public static int method = 2131886081;
    }

    public static final class style {
        private style() {}
        public static int Theme_UWR6 = 2131755636;
        public static int Widget_UWR6_Toolbar = 2131756135;
    }
}
