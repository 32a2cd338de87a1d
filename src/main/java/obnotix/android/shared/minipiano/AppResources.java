/*
 * Gathers the app's generated resource ids under nested holder classes, one per resource type.
 * Each field copies the int from the matching R field of this package, or for styleables the int[]
 * reference. Because each field holds the same value as its R field, it can be passed anywhere an
 * R id is expected. Nothing here creates, loads or checks a resource. A caller turns an id into a
 * view, string, size or stream through the usual View, Context or Resources calls.
 */
package obnotix.android.shared.minipiano;

/**
 * The app's resource names as the code uses them, each an alias of the R field aapt generates
 * (layout, drawable and raw file names are lowercase there).
 */
public final class AppResources {

    /**
     * View ids declared with android:id in layouts. Each value equals the R.id field of the same
     * name, so findViewById(AppResources.Id.piano) and findViewById(R.id.piano) find the same
     * view. Id names keep the case written in the XML, which is why camelCase ids such as
     * itemLabel sit beside snake_case ones.
     */
    public static final class Id {
        public static final int aaudio_setting = R.id.aaudio_setting;
        public static final int auto_scroll_view = R.id.auto_scroll_view;
        public static final int badge = R.id.badge;
        /**
         * bottom_piano_container and top_piano_container are separate ids. Swapping them puts
         * content in the other container rather than failing.
         */
        public static final int bottom_piano_container = R.id.bottom_piano_container;
        public static final int close = R.id.close;
        public static final int contact_section = R.id.contact_section;
        public static final int content_layout = R.id.content_layout;
        public static final int dark_mode_switch = R.id.dark_mode_switch;
        public static final int device_checkbox = R.id.device_checkbox;
        public static final int device_name = R.id.device_name;
        public static final int display_section = R.id.display_section;
        public static final int divider_row = R.id.divider_row;
        public static final int donate_item = R.id.donate_item;
        /**
         * The piano-related ids (piano, touch_piano, fake_scroll_piano, scroll_bar_piano,
         * piano_scroll_view) are all distinct R entries. A lookup with the wrong one returns
         * another view, or null when that id is absent from the inflated layout.
         */
        public static final int fake_scroll_piano = R.id.fake_scroll_piano;
        /**
         * Each of the six *PromptTarget ids has a *PromptTitle and *PromptDescription pair in
         * StringResources with the same prefix. Tips alone also has tipsPromptHint, so adding a
         * target means adding its strings too.
         */
        public static final int featurePromptTarget = R.id.featurePromptTarget;
        public static final int feedbackMessage = R.id.feedbackMessage;
        public static final int feedback_edit_text = R.id.feedback_edit_text;
        public static final int feedback_label = R.id.feedback_label;
        public static final int feedback_section = R.id.feedback_section;
        public static final int finalPromptTarget = R.id.finalPromptTarget;
        public static final int footer_text = R.id.footer_text;
        /**
         * frame_a and frame_b are two separate ids with no order or relation expressed here.
         */
        public static final int frame_a = R.id.frame_a;
        public static final int frame_b = R.id.frame_b;
        public static final int fullscreen_setting = R.id.fullscreen_setting;
        public static final int general_progress_bar = R.id.general_progress_bar;
        /**
         * Fields run in alphabetical order, not numeric order, so general_switch_five comes before
         * _four and _one. Scan the whole group before adding a sixth.
         */
        public static final int general_switch_five = R.id.general_switch_five;
        public static final int general_switch_four = R.id.general_switch_four;
        public static final int general_switch_one = R.id.general_switch_one;
        public static final int general_switch_three = R.id.general_switch_three;
        public static final int general_switch_two = R.id.general_switch_two;
        public static final int general_title_text = R.id.general_title_text;
        public static final int header_layout = R.id.header_layout;
        public static final int header_section = R.id.header_section;
        public static final int header_title_text = R.id.header_title_text;
        public static final int icon = R.id.icon;
        public static final int icon_container = R.id.icon_container;
        public static final int image_view = R.id.image_view;
        public static final int instrument_intro_setting = R.id.instrument_intro_setting;
        public static final int introPromptTarget = R.id.introPromptTarget;
        public static final int itemLabel = R.id.itemLabel;
        public static final int itemList = R.id.itemList;
        public static final int item_detail = R.id.item_detail;
        public static final int item_footer = R.id.item_footer;
        public static final int item_song_difficulty = R.id.item_song_difficulty;
        public static final int item_song_duration = R.id.item_song_duration;
        public static final int item_song_play = R.id.item_song_play;
        public static final int item_song_selected = R.id.item_song_selected;
        public static final int item_song_subtitle = R.id.item_song_subtitle;
        public static final int item_song_title = R.id.item_song_title;
        public static final int item_subtitle = R.id.item_subtitle;
        public static final int item_title = R.id.item_title;
        public static final int keep_screen_on_setting = R.id.keep_screen_on_setting;
        public static final int keyboard_section = R.id.keyboard_section;
        /**
         * labelText and valueText are distinct ids. Views that pair a label with a value need both
         * present in the same layout for both lookups to succeed.
         */
        public static final int labelText = R.id.labelText;
        public static final int licenses_item = R.id.licenses_item;
        public static final int links_section = R.id.links_section;
        public static final int list_footer_layout = R.id.list_footer_layout;
        public static final int list_footer_text = R.id.list_footer_text;
        public static final int list_header_layout = R.id.list_header_layout;
        public static final int list_layout = R.id.list_layout;
        public static final int list_recycler_view = R.id.list_recycler_view;
        public static final int list_switch = R.id.list_switch;
        public static final int list_switchable_setting = R.id.list_switchable_setting;
        public static final int list_title_text = R.id.list_title_text;
        public static final int mode_group = R.id.mode_group;
        /**
         * As with the switches, the mode radios are listed alphabetically, so four precedes one,
         * three and two.
         */
        public static final int mode_radio_four = R.id.mode_radio_four;
        public static final int mode_radio_one = R.id.mode_radio_one;
        public static final int mode_radio_three = R.id.mode_radio_three;
        public static final int mode_radio_two = R.id.mode_radio_two;
        public static final int mode_section = R.id.mode_section;
        public static final int no_devices_text = R.id.no_devices_text;
        public static final int piano = R.id.piano;
        public static final int piano_scroll_view = R.id.piano_scroll_view;
        public static final int piano_section = R.id.piano_section;
        /**
         * pitch_row, volume_row and divider_row are independent row ids. Sharing the _row suffix
         * creates no grouping in R.
         */
        public static final int pitch_row = R.id.pitch_row;
        public static final int player_info_container = R.id.player_info_container;
        public static final int player_info_progress = R.id.player_info_progress;
        public static final int player_info_text = R.id.player_info_text;
        public static final int privacy_item = R.id.privacy_item;
        /**
         * progress, progressBar, progress_first and progress_second are four different ids. The
         * near-identical names do not make them interchangeable in findViewById.
         */
        public static final int progress = R.id.progress;
        public static final int progressBar = R.id.progressBar;
        public static final int progressCount = R.id.progressCount;
        public static final int progressPercent = R.id.progressPercent;
        public static final int progress_first = R.id.progress_first;
        public static final int progress_second = R.id.progress_second;
        public static final int progress_title_text = R.id.progress_title_text;
        public static final int rate_item = R.id.rate_item;
        public static final int recycler_view = R.id.recycler_view;
        public static final int row_subtitle = R.id.row_subtitle;
        public static final int row_subtitle_text = R.id.row_subtitle_text;
        public static final int row_switch = R.id.row_switch;
        public static final int row_title = R.id.row_title;
        public static final int row_title_text = R.id.row_title_text;
        public static final int row_toggle = R.id.row_toggle;
        public static final int scrim = R.id.scrim;
        public static final int scroll_bar_piano = R.id.scroll_bar_piano;
        /**
         * The setting_ ids are setting_first, setting_second, setting_third and setting_last, with
         * no fourth or higher. Alphabetical order puts setting_last before setting_second.
         */
        public static final int setting_first = R.id.setting_first;
        public static final int setting_last = R.id.setting_last;
        public static final int setting_second = R.id.setting_second;
        public static final int setting_third = R.id.setting_third;
        public static final int settingsPromptTarget = R.id.settingsPromptTarget;
        public static final int share_item = R.id.share_item;
        public static final int size_group = R.id.size_group;
        /**
         * Size radios are ordered one, three, two, alphabetically rather than by number.
         */
        public static final int size_radio_one = R.id.size_radio_one;
        public static final int size_radio_three = R.id.size_radio_three;
        public static final int size_radio_two = R.id.size_radio_two;
        public static final int size_section = R.id.size_section;
        public static final int song_controls = R.id.song_controls;
        public static final int song_open_list = R.id.song_open_list;
        public static final int song_play = R.id.song_play;
        public static final int song_renderer = R.id.song_renderer;
        public static final int song_speed = R.id.song_speed;
        public static final int song_speed_seek_bar = R.id.song_speed_seek_bar;
        public static final int song_title = R.id.song_title;
        public static final int sound_group = R.id.sound_group;
        /**
         * The sound group has a single sound_radio id, unlike the numbered radios of the mode and
         * size groups.
         */
        public static final int sound_radio = R.id.sound_radio;
        public static final int sound_section = R.id.sound_section;
        public static final int submit = R.id.submit;
        public static final int summary_text = R.id.summary_text;
        public static final int support_item = R.id.support_item;
        /**
         * switch_a to switch_f and switch_one to switch_four are two separate id sets. A letter id
         * never equals a number id.
         */
        public static final int switch_a = R.id.switch_a;
        public static final int switch_b = R.id.switch_b;
        public static final int switch_c = R.id.switch_c;
        public static final int switch_d = R.id.switch_d;
        public static final int switch_e = R.id.switch_e;
        public static final int switch_f = R.id.switch_f;
        public static final int switch_four = R.id.switch_four;
        public static final int switch_one = R.id.switch_one;
        public static final int switch_three = R.id.switch_three;
        public static final int switch_two = R.id.switch_two;
        public static final int tab_layout = R.id.tab_layout;
        public static final int tab_title_text = R.id.tab_title_text;
        public static final int terms_item = R.id.terms_item;
        public static final int theme_radio_one = R.id.theme_radio_one;
        public static final int theme_radio_two = R.id.theme_radio_two;
        public static final int tipsPromptTarget = R.id.tipsPromptTarget;
        public static final int title_text = R.id.title_text;
        public static final int top_piano_container = R.id.top_piano_container;
        public static final int touch_feedback_setting = R.id.touch_feedback_setting;
        public static final int touch_piano = R.id.touch_piano;
        /**
         * transpose_note and transpose_semitones are separate views. The related text is
         * StringResources.transpose_summary.
         */
        public static final int transpose_note = R.id.transpose_note;
        public static final int transpose_semitones = R.id.transpose_semitones;
        public static final int tuning_container = R.id.tuning_container;
        public static final int tuning_settings_container = R.id.tuning_settings_container;
        public static final int valueText = R.id.valueText;
        public static final int version_text = R.id.version_text;
        public static final int view_pager = R.id.view_pager;
        public static final int volume_row = R.id.volume_row;
        public static final int volume_section = R.id.volume_section;
        public static final int welcomePromptTarget = R.id.welcomePromptTarget;
    }

    /**
     * Layout ids for inflating. R names follow the XML file names, so a camelCase alias here, such
     * as feedbackDialog, maps to R.layout.feedback_dialog. Renaming a layout file removes its R
     * field, and the matching line here then stops compiling rather than failing at run time.
     */
    public static final class Layout {
        public static final int activity_locale_display = R.layout.activity_locale_display;
        public static final int auto_padding_list = R.layout.auto_padding_list;
        public static final int auto_padding_switch = R.layout.auto_padding_switch;
        public static final int feedbackDialog = R.layout.feedback_dialog;
        public static final int feedback_input = R.layout.feedback_input;
        public static final int fragment_about = R.layout.fragment_about;
        public static final int fragment_autoscroll_piano = R.layout.fragment_autoscroll_piano;
        public static final int fragment_dual_piano = R.layout.fragment_dual_piano;
        public static final int fragment_scrollbar_piano = R.layout.fragment_scrollbar_piano;
        /**
         * fragment_scrollbar_piano_reversed is its own layout file with its own id, not a flag
         * applied to fragment_scrollbar_piano.
         */
        public static final int fragment_scrollbar_piano_reversed = R.layout.fragment_scrollbar_piano_reversed;
        public static final int fragment_songs = R.layout.fragment_songs;
        public static final int general_settings = R.layout.general_settings;
        public static final int header_row = R.layout.header_row;
        /**
         * itemPopup and itemPopupEntry map to item_popup and item_popup_entry. item_card,
         * item_song and item_midi_device keep their file names unchanged.
         */
        public static final int itemPopup = R.layout.item_popup;
        public static final int itemPopupEntry = R.layout.item_popup_entry;
        public static final int item_card = R.layout.item_card;
        public static final int item_midi_device = R.layout.item_midi_device;
        public static final int item_song = R.layout.item_song;
        public static final int label_type_radio_button = R.layout.label_type_radio_button;
        public static final int piano_settings = R.layout.piano_settings;
        public static final int popup_song_speed = R.layout.popup_song_speed;
        public static final int progressDialog = R.layout.progress_dialog;
        public static final int progress_settings = R.layout.progress_settings;
        public static final int recycler_container = R.layout.recycler_container;
        public static final int selectionPopup = R.layout.selection_popup;
        public static final int selectionPopupItem = R.layout.selection_popup_item;
        public static final int setting_row = R.layout.setting_row;
        public static final int settings = R.layout.settings;
        public static final int single_octave_piano = R.layout.single_octave_piano;
        /**
         * songListItem maps to R.layout.song_list_item, a different layout from item_song above.
         */
        public static final int songListItem = R.layout.song_list_item;
        /**
         * spinnerItem and spinnerDropdownItem map to spinner_item and spinner_dropdown_item. They
         * are two layouts, the kind an ArrayAdapter takes for the closed view and for the dropdown
         * rows.
         */
        public static final int spinnerDropdownItem = R.layout.spinner_dropdown_item;
        public static final int spinnerItem = R.layout.spinner_item;
        public static final int switch_row = R.layout.switch_row;
        public static final int tabbed_pager = R.layout.tabbed_pager;
        public static final int transpose_item = R.layout.transpose_item;
    }

    /**
     * String resource ids, resolved for the current locale through Context.getString. Names from
     * values XML keep their case, so camelCase names such as errorMessage appear unchanged in R.
     */
    public static final class StringResources {
        public static final int about = R.string.about;
        /**
         * Same R.string.cancel as string.cancel below, so both fields hold one int and either can
         * be used.
         */
        public static final int cancel = R.string.cancel;
        public static final int choose_folder = R.string.choose_folder;
        public static final int christmas = R.string.christmas;
        public static final int classical = R.string.classical;
        public static final int device_connect_failed = R.string.device_connect_failed;
        public static final int email_subject = R.string.email_subject;
        public static final int errorMessage = R.string.errorMessage;
        public static final int error_title = R.string.error_title;
        public static final int featurePromptDescription = R.string.featurePromptDescription;
        public static final int featurePromptTitle = R.string.featurePromptTitle;
        public static final int finalPromptDescription = R.string.finalPromptDescription;
        public static final int finalPromptTitle = R.string.finalPromptTitle;
        public static final int folder_access_details = R.string.folder_access_details;
        public static final int folder_access_hint = R.string.folder_access_hint;
        public static final int folder_access_intro = R.string.folder_access_intro;
        public static final int folder_picker_error = R.string.folder_picker_error;
        public static final int folder_picker_error_hint = R.string.folder_picker_error_hint;
        public static final int folder_picker_error_title = R.string.folder_picker_error_title;
        public static final int introPromptDescription = R.string.introPromptDescription;
        public static final int introPromptTitle = R.string.introPromptTitle;
        public static final int key_disable_aaudio = R.string.key_disable_aaudio;
        public static final int key_instrument_intro = R.string.key_instrument_intro;
        public static final int key_keep_screen_on = R.string.key_keep_screen_on;
        public static final int midi_title_pre_marshmallow = R.string.midi_title_pre_marshmallow;
        public static final int native_library_error = R.string.native_library_error;
        public static final int native_library_error_details = R.string.native_library_error_details;
        public static final int no_song_selected = R.string.no_song_selected;
        public static final int not_now = R.string.not_now;
        public static final int note_label_title_format = R.string.note_label_title_format;
        /**
         * Same R.string.ok as string.ok below, with the same value.
         */
        public static final int ok = R.string.ok;
        public static final int open_with = R.string.open_with;
        public static final int quit = R.string.quit;
        public static final int rate_summary = R.string.rate_summary;
        public static final int recording_label = R.string.recording_label;
        public static final int restart = R.string.restart;
        public static final int restart_prompt = R.string.restart_prompt;
        public static final int sampler_error = R.string.sampler_error;
        public static final int sampler_error_details = R.string.sampler_error_details;
        public static final int sampler_error_hint = R.string.sampler_error_hint;
        public static final int save = R.string.save;
        public static final int saveAsTitle = R.string.saveAsTitle;
        public static final int saveFailed = R.string.saveFailed;
        public static final int savedAs = R.string.savedAs;
        public static final int send_email = R.string.send_email;
        public static final int settingsPromptDescription = R.string.settingsPromptDescription;
        public static final int settingsPromptTitle = R.string.settingsPromptTitle;
        public static final int settings_tab_general = R.string.settings_tab_general;
        public static final int settings_tab_instrument = R.string.settings_tab_instrument;
        public static final int settings_tab_keyboard = R.string.settings_tab_keyboard;
        public static final int settings_tab_keys = R.string.settings_tab_keys;
        public static final int settings_tab_recordings = R.string.settings_tab_recordings;
        public static final int songLabel = R.string.songLabel;
        /**
         * sort_by_newest and sort_newest are two separate strings, as are sort_by_title and
         * sort_title. Each pair has its own id and text.
         */
        public static final int sort_by_newest = R.string.sort_by_newest;
        public static final int sort_by_title = R.string.sort_by_title;
        public static final int sort_composer = R.string.sort_composer;
        public static final int sort_difficulty = R.string.sort_difficulty;
        public static final int sort_newest = R.string.sort_newest;
        public static final int sort_popularity = R.string.sort_popularity;
        public static final int sort_title = R.string.sort_title;
        public static final int storage_permission_message = R.string.storage_permission_message;
        public static final int storage_permission_title = R.string.storage_permission_title;
        public static final int tab_advanced = R.string.tab_advanced;
        public static final int tab_primary = R.string.tab_primary;
        public static final int tab_secondary = R.string.tab_secondary;
        public static final int thanksMessage = R.string.thanksMessage;
        public static final int tipsPromptDescription = R.string.tipsPromptDescription;
        public static final int tipsPromptHint = R.string.tipsPromptHint;
        public static final int tipsPromptTitle = R.string.tipsPromptTitle;
        public static final int tourDialogDecline = R.string.tourDialogDecline;
        public static final int tourDialogMessage = R.string.tourDialogMessage;
        public static final int tourDialogStart = R.string.tourDialogStart;
        public static final int tourDialogTitle = R.string.tourDialogTitle;
        public static final int traditional = R.string.traditional;
        public static final int translations_url = R.string.translations_url;
        public static final int transpose_summary = R.string.transpose_summary;
        public static final int tuning_frequency = R.string.tuning_frequency;
        public static final int various = R.string.various;
        public static final int welcomePromptDescription = R.string.welcomePromptDescription;
        public static final int welcomePromptTitle = R.string.welcomePromptTitle;
    }

    /**
     * A second holder for string ids, named like R's own nested class. Its cancel and ok repeat
     * StringResources entries with equal values, while the bluetooth and indonesian entries appear
     * only here.
     */
    public static final class string {
        public static final int bluetooth_warning_message = R.string.bluetooth_warning_message;
        public static final int bluetooth_warning_title = R.string.bluetooth_warning_title;
        public static final int cancel = R.string.cancel;
        public static final int indonesian_setup_message = R.string.indonesian_setup_message;
        public static final int indonesian_setup_title = R.string.indonesian_setup_title;
        public static final int ok = R.string.ok;
    }

    /**
     * Drawable ids. Drawables come from files, so R names are lowercase: PLAYING maps to
     * R.drawable.playing and basuriIcon to R.drawable.basuri_icon.
     */
    public static final class DrawableRes {
        /**
         * PLAYING and STOPPED are plain ints, not an enum. Any int is accepted where they are
         * expected, so compare them with ==.
         */
        public static final int PLAYING = R.drawable.playing;
        public static final int STOPPED = R.drawable.stopped;
        public static final int basuriIcon = R.drawable.basuri_icon;
        public static final int christmasIcon = R.drawable.christmas_icon;
        public static final int classicalIcon = R.drawable.classical_icon;
        public static final int defaultCategoryIcon = R.drawable.default_category_icon;
        public static final int dotIndicator = R.drawable.dot_indicator;
        /**
         * The ic_tab_ drawables cover general, instrument, keyboard, keys, midi and recordings.
         * settings_tab_ strings exist for all of these except midi.
         */
        public static final int ic_tab_general = R.drawable.ic_tab_general;
        public static final int ic_tab_instrument = R.drawable.ic_tab_instrument;
        public static final int ic_tab_keyboard = R.drawable.ic_tab_keyboard;
        public static final int ic_tab_keys = R.drawable.ic_tab_keys;
        public static final int ic_tab_midi = R.drawable.ic_tab_midi;
        public static final int ic_tab_recordings = R.drawable.ic_tab_recordings;
        public static final int japaneseIcon = R.drawable.japanese_icon;
        public static final int tab_about = R.drawable.tab_about;
        public static final int variousIcon = R.drawable.various_icon;
    }

    /**
     * Array resource ids, read with Resources.getStringArray or obtainTypedArray.
     */
    public static final class Array {
        /**
         * INSTRUMENT_NAMES holds R.array.a, a different resource from R.array.instrument_names in
         * ArrayResources. The two fields therefore hold different ids despite the similar names.
         */
        public static final int INSTRUMENT_NAMES = R.array.a;
        public static final int accidental_names = R.array.accidental_names;
        public static final int settings_titles = R.array.settings_titles;
    }

    public static final class ArrayResources {
        public static final int instrument_names = R.array.instrument_names;
    }

    /**
     * Attribute tables for custom views, passed to obtainStyledAttributes. Each int[] field holds
     * the same array object as its R field, so writing into it changes R's array as well.
     */
    public static final class Styleable {
        public static final int[] AboutItemView = R.styleable.AboutItemView;
        /**
         * The int fields are indexes into their table and into the TypedArray it returns, e.g.
         * getString(AppResources.Styleable.AboutItemView_title) after obtaining with
         * AboutItemView.
         */
        public static final int AboutItemView_summary = R.styleable.AboutItemView_summary;
        public static final int AboutItemView_title = R.styleable.AboutItemView_title;
        public static final int[] LinearButtonBar = R.styleable.LinearButtonBar;
        /**
         * Valid only for a TypedArray obtained with LinearButtonBar. The attribute value comes
         * from the getter chosen by the caller, with its default used when the attribute is not
         * set.
         */
        public static final int LinearButtonBar_maxHeight = R.styleable.LinearButtonBar_maxHeight;
        public static final int[] SettingView = R.styleable.SettingView;
        /**
         * SettingView_ indexes belong to the SettingView table only. Used against AboutItemView's
         * TypedArray they would point at another slot or fall back to the default.
         */
        public static final int SettingView_checked = R.styleable.SettingView_checked;
        public static final int SettingView_summary = R.styleable.SettingView_summary;
        public static final int SettingView_title = R.styleable.SettingView_title;
    }

    /**
     * Dimension ids, not sizes. The pixel value comes from Resources.getDimension or
     * getDimensionPixelSize and can differ by screen density and qualifiers. Value names keep
     * their case, hence ITEM_HEIGHT beside picker_item_size.
     */
    public static final class Dimen {
        public static final int ITEM_HEIGHT = R.dimen.ITEM_HEIGHT;
        public static final int PICKER_PADDING = R.dimen.PICKER_PADDING;
        public static final int picker_item_margin = R.dimen.picker_item_margin;
        public static final int picker_item_size = R.dimen.picker_item_size;
        public static final int scroll_bar_height = R.dimen.scroll_bar_height;
    }

    /**
     * Raw file ids, opened as streams with Resources.openRawResource. R drops the file extension,
     * and songCatalog maps to R.raw.song_catalog.
     */
    public static final class RawResources {
        public static final int about_entries = R.raw.about_entries;
        public static final int songCatalog = R.raw.song_catalog;
    }

    /**
     * Color ids, not ARGB values. Resolve them with ContextCompat.getColor or Resources.getColor
     * so that resource qualifiers and the current theme apply.
     */
    public static final class Color2 {
        public static final int tourPromptColorMain = R.color.tourPromptColorMain;
        public static final int tourPromptColorSecondary = R.color.tourPromptColorSecondary;
    }

    /**
     * Anim resource ids from files, loadable with AnimationUtils.loadAnimation.
     * FragmentTransaction.setCustomAnimations also takes ids of this kind.
     */
    public static final class Animations {
        public static final int fragment_enter = R.anim.fragment_enter;
        public static final int fragment_exit = R.anim.fragment_exit;
    }

    /**
     * Style id. PopupWindow.setAnimationStyle takes a style id of this kind.
     */
    public static final class Style {
        public static final int popupAnimation = R.style.popupAnimation;
    }
}
