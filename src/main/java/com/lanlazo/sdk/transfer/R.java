package com.lanlazo.sdk.transfer;

/**
 * The SDK screens' resource ids; each one is the app's generated id.
 */
public final class R {
    public static final class attr {
        public static final int sdkImageButtonBack = com.music.nicatsoftpro.R.attr.sdkImageButtonBack;
    }

    public static final class id {
        public static final int action_info = com.music.nicatsoftpro.R.id.action_info;
        public static final int buttonDownload = com.music.nicatsoftpro.R.id.buttonDownload;
        public static final int buttonLink = com.music.nicatsoftpro.R.id.buttonLink;
        public static final int container = com.music.nicatsoftpro.R.id.container;
        public static final int editKey = com.music.nicatsoftpro.R.id.editKey;
        public static final int layoutError = com.music.nicatsoftpro.R.id.layoutError;
        public static final int listDevices = com.music.nicatsoftpro.R.id.listDevices;
        public static final int tabs = com.music.nicatsoftpro.R.id.tabs;
        public static final int textError = com.music.nicatsoftpro.R.id.textError;
        public static final int textHelp = com.music.nicatsoftpro.R.id.textHelp;
        public static final int textKey = com.music.nicatsoftpro.R.id.textKey;
        public static final int textNoDevices = com.music.nicatsoftpro.R.id.textNoDevices;
        public static final int toolbar = com.music.nicatsoftpro.R.id.toolbar;
        public static final int waitProgress = com.music.nicatsoftpro.R.id.waitProgress;
    }

    public static final class layout {
        public static final int ts_activity_receive = com.music.nicatsoftpro.R.layout.ts_activity_receive;
        public static final int ts_activity_send = com.music.nicatsoftpro.R.layout.ts_activity_send;
        public static final int ts_fragment_send_device = com.music.nicatsoftpro.R.layout.ts_fragment_send_device;
        public static final int ts_fragment_send_key = com.music.nicatsoftpro.R.layout.ts_fragment_send_key;
    }

    public static final class menu {
        public static final int menu_transfer = com.music.nicatsoftpro.R.menu.menu_transfer;
    }

    public static final class string {
        public static final int button_cancel = com.music.nicatsoftpro.R.string.button_cancel;
        public static final int button_ok = com.music.nicatsoftpro.R.string.button_ok;
        public static final int how_it_works = com.music.nicatsoftpro.R.string.how_it_works;
        public static final int message_cancel_sending = com.music.nicatsoftpro.R.string.message_cancel_sending;
        public static final int sdk_file_max = com.music.nicatsoftpro.R.string.sdk_file_max;
        public static final int sdk_invalid_download_path = com.music.nicatsoftpro.R.string.sdk_invalid_download_path;
        public static final int sdk_message_invalid_key = com.music.nicatsoftpro.R.string.sdk_message_invalid_key;
        public static final int sdk_send_action_failed = com.music.nicatsoftpro.R.string.sdk_send_action_failed;
        public static final int sdk_storage_full = com.music.nicatsoftpro.R.string.sdk_storage_full;
        public static final int sdk_transfer_error_bypeer = com.music.nicatsoftpro.R.string.sdk_transfer_error_bypeer;
        public static final int sdk_transfer_error_with_code = com.music.nicatsoftpro.R.string.sdk_transfer_error_with_code;
        public static final int sdk_waiting_key = com.music.nicatsoftpro.R.string.sdk_waiting_key;
        public static final int title_how_it_works = com.music.nicatsoftpro.R.string.title_how_it_works;
        public static final int title_send_to_device = com.music.nicatsoftpro.R.string.title_send_to_device;
        public static final int title_transfer_key = com.music.nicatsoftpro.R.string.title_transfer_key;
    }}
