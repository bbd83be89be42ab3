package com.lanlazo.sdk.transfer;

/**
 * The SDK screens' resource ids; each one is the app's generated id.
 */
public final class R {
    public static final class attr {
        public static final int colorAccent = com.music.nicatsoftpro.R.attr.colorAccent;
        public static final int sdkImageButtonBack = com.music.nicatsoftpro.R.attr.sdkImageButtonBack;
    }

    public static final class color {
        public static final int colorNotification = com.music.nicatsoftpro.R.color.colorNotification;
        public static final int viewHighlight = com.music.nicatsoftpro.R.color.viewHighlight;
    }

    public static final class drawable {
        public static final int ic_notification_default = com.music.nicatsoftpro.R.drawable.ic_notification_default;
        public static final int vic_notification_small = com.music.nicatsoftpro.R.drawable.vic_notification_small;
        public static final int vic_notification_small_black = com.music.nicatsoftpro.R.drawable.vic_notification_small_black;
    }

    public static final class id {
        public static final int action_info = com.music.nicatsoftpro.R.id.action_info;
        public static final int buttonDownload = com.music.nicatsoftpro.R.id.buttonDownload;
        public static final int buttonLink = com.music.nicatsoftpro.R.id.buttonLink;
        public static final int cancel = com.music.nicatsoftpro.R.id.cancel;
        public static final int container = com.music.nicatsoftpro.R.id.container;
        public static final int delete = com.music.nicatsoftpro.R.id.delete;
        public static final int editKey = com.music.nicatsoftpro.R.id.editKey;
        public static final int layoutError = com.music.nicatsoftpro.R.id.layoutError;
        public static final int layoutNoItems = com.music.nicatsoftpro.R.id.layoutNoItems;
        public static final int listDevices = com.music.nicatsoftpro.R.id.listDevices;
        public static final int progress = com.music.nicatsoftpro.R.id.progress;
        public static final int progressBar = com.music.nicatsoftpro.R.id.progressBar;
        public static final int receive = com.music.nicatsoftpro.R.id.receive;
        public static final int recyclerView = com.music.nicatsoftpro.R.id.recyclerView;
        public static final int share = com.music.nicatsoftpro.R.id.share;
        public static final int tabs = com.music.nicatsoftpro.R.id.tabs;
        public static final int textDate = com.music.nicatsoftpro.R.id.textDate;
        public static final int textDevice = com.music.nicatsoftpro.R.id.textDevice;
        public static final int textError = com.music.nicatsoftpro.R.id.textError;
        public static final int textFileCount = com.music.nicatsoftpro.R.id.textFileCount;
        public static final int textFileSize = com.music.nicatsoftpro.R.id.textFileSize;
        public static final int textHelp = com.music.nicatsoftpro.R.id.textHelp;
        public static final int textKey = com.music.nicatsoftpro.R.id.textKey;
        public static final int textLink = com.music.nicatsoftpro.R.id.textLink;
        public static final int textMessage = com.music.nicatsoftpro.R.id.textMessage;
        public static final int textNoDevices = com.music.nicatsoftpro.R.id.textNoDevices;
        public static final int textProfile = com.music.nicatsoftpro.R.id.textProfile;
        public static final int textState = com.music.nicatsoftpro.R.id.textState;
        public static final int textTime = com.music.nicatsoftpro.R.id.textTime;
        public static final int toolbar = com.music.nicatsoftpro.R.id.toolbar;
        public static final int waitProgress = com.music.nicatsoftpro.R.id.waitProgress;
    }

    public static final class layout {
        public static final int ts_activity_activity = com.music.nicatsoftpro.R.layout.ts_activity_activity;
        public static final int ts_activity_receive = com.music.nicatsoftpro.R.layout.ts_activity_receive;
        public static final int ts_activity_send = com.music.nicatsoftpro.R.layout.ts_activity_send;
        public static final int ts_card_activity = com.music.nicatsoftpro.R.layout.ts_card_activity;
        public static final int ts_fragment_send_device = com.music.nicatsoftpro.R.layout.ts_fragment_send_device;
        public static final int ts_fragment_send_key = com.music.nicatsoftpro.R.layout.ts_fragment_send_key;
    }

    public static final class menu {
        public static final int menu_transfer = com.music.nicatsoftpro.R.menu.menu_transfer;
    }

    public static final class string {
        public static final int activity_message_cancel_sharing = com.music.nicatsoftpro.R.string.activity_message_cancel_sharing;
        public static final int activity_message_cancel_transfer = com.music.nicatsoftpro.R.string.activity_message_cancel_transfer;
        public static final int ask_for_trusted_device = com.music.nicatsoftpro.R.string.ask_for_trusted_device;
        public static final int button_cancel = com.music.nicatsoftpro.R.string.button_cancel;
        public static final int button_no = com.music.nicatsoftpro.R.string.button_no;
        public static final int button_ok = com.music.nicatsoftpro.R.string.button_ok;
        public static final int canceled = com.music.nicatsoftpro.R.string.canceled;
        public static final int completed = com.music.nicatsoftpro.R.string.completed;
        public static final int expired = com.music.nicatsoftpro.R.string.expired;
        public static final int failed = com.music.nicatsoftpro.R.string.failed;
        public static final int file_count = com.music.nicatsoftpro.R.string.file_count;
        public static final int how_it_works = com.music.nicatsoftpro.R.string.how_it_works;
        public static final int incoming = com.music.nicatsoftpro.R.string.incoming;
        public static final int key_expire_in_days = com.music.nicatsoftpro.R.string.key_expire_in_days;
        public static final int key_expire_in_hour_minute = com.music.nicatsoftpro.R.string.key_expire_in_hour_minute;
        public static final int link_shared = com.music.nicatsoftpro.R.string.link_shared;
        public static final int message_cancel_sending = com.music.nicatsoftpro.R.string.message_cancel_sending;
        public static final int message_key_expired = com.music.nicatsoftpro.R.string.message_key_expired;
        public static final int message_key_time = com.music.nicatsoftpro.R.string.message_key_time;
        public static final int message_push_key = com.music.nicatsoftpro.R.string.message_push_key;
        public static final int notification_received_key = com.music.nicatsoftpro.R.string.notification_received_key;
        public static final int notification_title_service = com.music.nicatsoftpro.R.string.notification_title_service;
        public static final int notification_title_transfer = com.music.nicatsoftpro.R.string.notification_title_transfer;
        public static final int other_party_canceled = com.music.nicatsoftpro.R.string.other_party_canceled;
        public static final int received = com.music.nicatsoftpro.R.string.received;
        public static final int receiving = com.music.nicatsoftpro.R.string.receiving;
        public static final int sdk_alert_delete_activity = com.music.nicatsoftpro.R.string.sdk_alert_delete_activity;
        public static final int sdk_alert_delete_activity_warning = com.music.nicatsoftpro.R.string.sdk_alert_delete_activity_warning;
        public static final int sdk_copied_to_clipboard = com.music.nicatsoftpro.R.string.sdk_copied_to_clipboard;
        public static final int sdk_file_max = com.music.nicatsoftpro.R.string.sdk_file_max;
        public static final int sdk_files = com.music.nicatsoftpro.R.string.sdk_files;
        public static final int sdk_invalid_download_path = com.music.nicatsoftpro.R.string.sdk_invalid_download_path;
        public static final int sdk_message_invalid_key = com.music.nicatsoftpro.R.string.sdk_message_invalid_key;
        public static final int sdk_new_shared = com.music.nicatsoftpro.R.string.sdk_new_shared;
        public static final int sdk_send_action_failed = com.music.nicatsoftpro.R.string.sdk_send_action_failed;
        public static final int sdk_storage_full = com.music.nicatsoftpro.R.string.sdk_storage_full;
        public static final int sdk_transfer_error_bypeer = com.music.nicatsoftpro.R.string.sdk_transfer_error_bypeer;
        public static final int sdk_transfer_error_with_code = com.music.nicatsoftpro.R.string.sdk_transfer_error_with_code;
        public static final int sdk_waiting_key = com.music.nicatsoftpro.R.string.sdk_waiting_key;
        public static final int sending = com.music.nicatsoftpro.R.string.sending;
        public static final int sent = com.music.nicatsoftpro.R.string.sent;
        public static final int title_how_it_works = com.music.nicatsoftpro.R.string.title_how_it_works;
        public static final int title_link_share = com.music.nicatsoftpro.R.string.title_link_share;
        public static final int title_send_to_device = com.music.nicatsoftpro.R.string.title_send_to_device;
        public static final int title_transfer_key = com.music.nicatsoftpro.R.string.title_transfer_key;
        public static final int toast_trusted_device_added = com.music.nicatsoftpro.R.string.toast_trusted_device_added;
    }

    public static final class style {
        public static final int SdkTheme = com.music.nicatsoftpro.R.style.SdkTheme;
        public static final int SdkTheme_NoActionBar = com.music.nicatsoftpro.R.style.SdkTheme_NoActionBar;
        public static final int SdkTheme_NoActionBar_Dark = com.music.nicatsoftpro.R.style.SdkTheme_NoActionBar_Dark;
    }}