package com.norvarel.open.qbase;

public final class R
{
    public static final class layout
    {
        public static final int activity_jfpush_click = 2131427381;
        public static final int getui_notification = 2131427426;
        public static final int hms_download_progress = 2131427429;
        public static final int hwpush_layout2 = 2131427430;
        public static final int notification_action = 2131427434;
        public static final int notification_action_tombstone = 2131427435;
        public static final int notification_template_custom_big = 2131427442;
        public static final int notification_template_icon_group = 2131427443;
        public static final int notification_template_part_chronometer = 2131427447;
        public static final int notification_template_part_time = 2131427448;
        public static final int push_expandable_big_image_notification = 2131427450;
        public static final int push_expandable_big_text_notification = 2131427451;
        public static final int push_pure_pic_notification = 2131427452;
        public static final int qdown_dialog_downloader = 2131427475;
        public static final int upsdk_app_dl_progress_dialog = 2131427514;
        public static final int upsdk_ota_update_view = 2131427515;
    }
}
