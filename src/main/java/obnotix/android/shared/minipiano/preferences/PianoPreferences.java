/*
 * A typed settings store over the default SharedPreferences. Each getter reads its key with a
 * fixed default, and each setter writes through apply, so every instance sees a new value at once
 * while the disk write finishes in the background. Enum settings are saved by name or by semitone
 * count, and mapped back with a fallback when the stored value matches nothing. Some settings are
 * derived from others, such as the keyboard mode from two flags, and several keys come from string
 * resources that the general settings screen shares.
 */
package obnotix.android.shared.minipiano.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.KeyboardMode;
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.RecordingsFragment;
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.SortOrder;
import obnotix.android.shared.minipiano.songs.SongSortOrder;
import obnotix.music.theory.Accidental;
import obnotix.music.theory.NumberingScheme.NoteLabelType;
import pelrofen.PelroFen;

/**
 * The app's settings, kept in the default SharedPreferences. Every value is read from there on
 * each call, so all holders of this object see the same state.
 */
public class PianoPreferences {

    /** The piano addon, the instrument every slot plays until the user picks another. */
    public static final int DEFAULT_INSTRUMENT = 1001;

    private final Context context;
    private final SharedPreferences preferences;

    public PianoPreferences(Context context) {
        // The application context is kept when there is one, so a long-lived instance does not
        // hold an Activity. The given context is the fallback when getApplicationContext returns
        // null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // All instances share the one default preferences file, so no per-instance state can drift
        // apart.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    private void putBoolean(String key, boolean value) {
        // apply updates the in-memory map at once and writes to disk asynchronously, so a read
        // right after it returns the new value. A failed disk write is not reported.
        preferences.edit().putBoolean(key, value).apply();
    }

    private int getInt(String key, int defaultValue) {
        // Like every typed SharedPreferences getter, this throws ClassCastException if the key
        // holds a value of another type.
        return preferences.getInt(key, defaultValue);
    }

    private void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    private float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    private void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    private String getString(String key, String defaultValue) {
        // Returns null when defaultValue is null and the key is unset, which getLabelType and
        // getSelectedSongId rely on.
        return preferences.getString(key, defaultValue);
    }

    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** Values are read from storage on every call, so there is nothing cached to refresh. */
    public void reload() {
    }

    // ---------------------------------------------------------------------------------------------
    // Keyboard type and mode
    // ---------------------------------------------------------------------------------------------

    /** One of multi, multi_scrollbar_top, songs, dual, dual_2_players, auto_multi, single. */
    public String getPianoTypeId() {
        return getString("piano_type", "multi");
    }

    public void setPianoTypeId(String id) {
        putString("piano_type", id);
    }

    public boolean isTwoKeyboardsEnabled() {
        return getBoolean("two_keyboards", false);
    }

    public void setTwoKeyboardsEnabled(boolean enabled) {
        putBoolean("two_keyboards", enabled);
    }

    public boolean isDualModeEnabled() {
        return getBoolean("dual_mode", false);
    }

    public void setDualModeEnabled(boolean enabled) {
        putBoolean("dual_mode", enabled);
    }

    /**
     * One keyboard unless two keyboards are on; then both instruments layered on every key (dual)
     * or one instrument per keyboard.
     */
    public KeyboardMode getKeyboardMode() {
        // dual_mode is ignored while two_keyboards is off, so a stored dual flag stays put and
        // takes effect as soon as two keyboards are turned back on.
        if (!isTwoKeyboardsEnabled()) {
            return KeyboardMode.Single;
        }
        return isDualModeEnabled() ? KeyboardMode.Dual : KeyboardMode.PerKeyboard;
    }

    /** MIDI note from which the split keyboard plays the first instrument. */
    public int getSplitNote() {
        return getInt("split_note", 60);
    }

    /** Number of white keys shown at once. */
    public int getKeyCount() {
        return getInt("key_count", 15);
    }

    public void setKeyCount(int keyCount) {
        putInt("key_count", keyCount);
    }

    public boolean isAllNotesEnabled() {
        return getBoolean("all_notes", false);
    }

    // ---------------------------------------------------------------------------------------------
    // Instruments and sound
    // ---------------------------------------------------------------------------------------------

    public int getPrimaryInstrument() {
        // InstrumentSettings reads and writes this slot too. The two slots default independently,
        // so setting one leaves the other on DEFAULT_INSTRUMENT.
        return getInt("primary_instrument", DEFAULT_INSTRUMENT);
    }

    public void setPrimaryInstrument(int instrument) {
        putInt("primary_instrument", instrument);
    }

    public int getSecondaryInstrument() {
        return getInt("secondary_instrument", DEFAULT_INSTRUMENT);
    }

    public void setSecondaryInstrument(int instrument) {
        putInt("secondary_instrument", instrument);
    }

    public int getSelectedTab() {
        return getInt("instrument_tab", 0);
    }

    public void setSelectedTab(int tab) {
        putInt("instrument_tab", tab);
    }

    /** Semitones, -24..24. */
    public int getTranspose() {
        return getInt("transpose", 0);
    }

    /**
     * The value is not range-checked, so a caller must clamp it to -24..24 before storing.
     */
    public void setTranspose(int transpose) {
        putInt("transpose", transpose);
    }

    public boolean isTransposeOptionEnabled() {
        return getBoolean("transpose_option", false);
    }

    public void setTransposeOptionEnabled(boolean enabled) {
        putBoolean("transpose_option", enabled);
    }

    /** Frequency of A4 in Hz; 440 is standard pitch. */
    public int getConcertPitch() {
        return getInt("concert_pitch", 440);
    }

    public void setConcertPitch(int pitch) {
        putInt("concert_pitch", pitch);
    }

    /** What the sampler applies on every build and resume: the concert pitch it is tuned to. */
    public int getPlaybackSetting() {
        // An alias of getConcertPitch on the same concert_pitch key, so changing the pitch changes
        // what the sampler applies.
        return getConcertPitch();
    }

    public boolean isSustainEnabled() {
        // Sustain, fast mixer, white-key labels, octave numbers, key shading, animation, touch
        // feedback and keep-screen-on all default to true, so an unset key means on.
        return getBoolean("sustain", true);
    }

    public boolean isFastMixer() {
        return getBoolean("fast_mixer", true);
    }

    /** The general settings' AAudio switch, stored as "disable AAudio". */
    public PelroFen.AudioBackend getBackend() {
        // The key is resolved from a string resource on each call. For example, unset or false
        // gives Oboe and true gives OpenSLES, so the stored flag is the inverse of using AAudio.
        boolean disabled = getBoolean(context.getString(AppResources.StringResources.key_disable_aaudio), false);
        return disabled ? PelroFen.AudioBackend.OpenSLES : PelroFen.AudioBackend.Oboe;
    }

    // ---------------------------------------------------------------------------------------------
    // Key labels and touch
    // ---------------------------------------------------------------------------------------------

    /** Labels on the white keys. */
    public boolean isShowLabels() {
        return getBoolean("show_labels", true);
    }

    public void setShowLabels(boolean show) {
        putBoolean("show_labels", show);
    }

    /** Labels on the black keys. */
    public boolean isShowBlackKeyLabels() {
        return getBoolean("black_key_labels", false);
    }

    public void setShowBlackKeyLabels(boolean enabled) {
        putBoolean("black_key_labels", enabled);
    }

    /** Octave numbers in the labels. */
    public boolean isShowOctaveNumbers() {
        return getBoolean("octave_numbers", true);
    }

    public void setShowOctaveNumbers(boolean enabled) {
        putBoolean("octave_numbers", enabled);
    }

    public boolean isDebugOverlay() {
        // Backed by the middle_c key, so the stored name and the method name differ. Reading
        // another key would reset every existing choice to false.
        return getBoolean("middle_c", false);
    }

    public void setDebugOverlay(boolean enabled) {
        putBoolean("middle_c", enabled);
    }

    public boolean isFullScale() {
        return getBoolean("full_scale", false);
    }

    public void setFullScale(boolean fullScale) {
        putBoolean("full_scale", fullScale);
    }

    public NoteLabelType getLabelType() {
        // Stored by enum name rather than ordinal, so reordering NoteLabelType keeps saved
        // choices.
        String name = getString("label_type", null);
        if (name != null) {
            for (NoteLabelType type : NoteLabelType.values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
        }
        // For example, an unset key, or a name that is no longer in NoteLabelType, falls back to
        // the first constant.
        return NoteLabelType.values()[0];
    }

    public void setLabelType(NoteLabelType labelType) {
        putString("label_type", labelType.name());
    }

    /** The note names shown in the tuning list follow the key labels. */
    public NoteLabelType getNoteStyle() {
        return getLabelType();
    }

    public Accidental getAccidental() {
        // Saved as a semitone count rather than a name. The default is SHARP's count, so an unset
        // key matches SHARP in the loop below.
        int semitones = getInt("accidental", Accidental.SHARP.getSemitones());
        for (Accidental accidental : Accidental.ALL) {
            if (accidental.getSemitones() == semitones) {
                return accidental;
            }
        }
        // Reached only when the stored count matches no entry of Accidental.ALL.
        return Accidental.SHARP;
    }

    public void setAccidental(Accidental accidental) {
        // Only the semitone count is stored, so two entries of ALL with the same count would read
        // back as the first one in that list.
        putInt("accidental", accidental.getSemitones());
    }

    public boolean useKeyShading() {
        return getBoolean("key_shading", true);
    }

    public boolean hideKeyLabels() {
        // Derived from show_labels, with no key or setter of its own.
        return !isShowLabels();
    }

    public boolean isEnableHaptics() {
        return getBoolean("haptics", false);
    }

    public void setEnableHaptics(boolean enabled) {
        putBoolean("haptics", enabled);
    }

    public boolean isAnimationEnabled() {
        return getBoolean("animation", true);
    }

    public void setAnimationEnabled(boolean enabled) {
        putBoolean("animation", enabled);
    }

    public boolean isTouchFeedbackEnabled() {
        return getBoolean("touch_feedback", true);
    }

    public void setTouchFeedbackEnabled(boolean enabled) {
        putBoolean("touch_feedback", enabled);
    }

    public int getMaxTouches() {
        return getInt("max_touches", 0);
    }

    public boolean isKeepScreenOn() {
        // The key is resolved from a string resource on each call, the same resource
        // setKeepScreenOn writes, and it defaults to true.
        return getBoolean(context.getString(AppResources.StringResources.key_keep_screen_on), true);
    }

    /** Same key the general settings read the switch from. */
    public void setKeepScreenOn(boolean keepScreenOn) {
        putBoolean(context.getString(AppResources.StringResources.key_keep_screen_on), keepScreenOn);
    }

    // ---------------------------------------------------------------------------------------------
    // Scroll positions: the fraction of the keyboard width at the centre of the view
    // ---------------------------------------------------------------------------------------------

    public float getScrollPosition() {
        // All four positions default to 0.5, the centre of the keyboard. Each has its own key, so
        // the single, top and bottom pianos and autoscroll keep separate positions.
        return getFloat("scroll_position", 0.5f);
    }

    public void setScrollPosition(float position) {
        putFloat("scroll_position", position);
    }

    public float getTopPianoScrollPosition() {
        return getFloat("top_scroll_position", 0.5f);
    }

    public void setTopPianoScrollPosition(float position) {
        putFloat("top_scroll_position", position);
    }

    public float getBottomPianoScrollPosition() {
        return getFloat("bottom_scroll_position", 0.5f);
    }

    public void setBottomPianoScrollPosition(float position) {
        putFloat("bottom_scroll_position", position);
    }

    public float getAutoscrollPosition() {
        return getFloat("autoscroll_position", 0.5f);
    }

    public void setAutoscrollPosition(float position) {
        putFloat("autoscroll_position", position);
    }

    // ---------------------------------------------------------------------------------------------
    // Main screen
    // ---------------------------------------------------------------------------------------------

    /** Metronome tempo, 10..200. */
    public int getBpm() {
        // 120 when unset. setBpm stores any int, so the caller must keep the 10..200 range.
        return getInt("bpm", 120);
    }

    public void setBpm(int bpm) {
        putInt("bpm", bpm);
    }

    public int getTipCount() {
        // This counter and export_hint_count store exactly what the caller passes, so incrementing
        // one is a read followed by a write, not an atomic update.
        return getInt("tip_count", 0);
    }

    public void setTipCount(int count) {
        putInt("tip_count", count);
    }

    public boolean isOnboarded() {
        return getBoolean("onboarded", false);
    }

    public void setOnboarded() {
        // One-way flags: onboarded, the Indonesian setup and the Bluetooth warning can only be set
        // to true here and are never cleared.
        putBoolean("onboarded", true);
    }

    public boolean isIndonesianSetupShown() {
        return getBoolean("indonesian_setup_shown", false);
    }

    public void setIndonesianSetupShown() {
        putBoolean("indonesian_setup_shown", true);
    }

    public boolean shouldShowBluetoothWarning() {
        // An inverted read: an unset key returns true, so the warning shows until
        // markBluetoothWarningShown runs.
        return !getBoolean("bluetooth_warning_shown", false);
    }

    public void markBluetoothWarningShown() {
        putBoolean("bluetooth_warning_shown", true);
    }

    // ---------------------------------------------------------------------------------------------
    // Recordings
    // ---------------------------------------------------------------------------------------------

    public int getExportHintCount() {
        return getInt("export_hint_count", 0);
    }

    public void setExportHintCount(int count) {
        putInt("export_hint_count", count);
    }

    public RecordingsFragment.AudioFormat getAudioFormat() {
        // Stored by name, with WAV both as the default for an unset key and as the fallback for an
        // unknown name.
        String name = getString("audio_format", RecordingsFragment.AudioFormat.WAV.name());
        for (RecordingsFragment.AudioFormat format : RecordingsFragment.AudioFormat.values()) {
            if (format.name().equals(name)) {
                return format;
            }
        }
        return RecordingsFragment.AudioFormat.WAV;
    }

    public void setAudioFormat(RecordingsFragment.AudioFormat format) {
        // Saves name(), which getAudioFormat matches exactly and case-sensitively.
        putString("audio_format", format.name());
    }

    /** Sort order of the recordings list (the song list has its own, getSortOrder). */
    public SortOrder getRecordingSortOrder() {
        // An unset key or an unrecognised name both yield Newest. The two setSortOrder overloads
        // are told apart by argument type: SortOrder writes here and SongSortOrder writes
        // song_sort_order.
        String name = getString("recording_sort_order", SortOrder.Newest.name());
        for (SortOrder order : SortOrder.values()) {
            if (order.name().equals(name)) {
                return order;
            }
        }
        return SortOrder.Newest;
    }

    public void setSortOrder(SortOrder sortOrder) {
        putString("recording_sort_order", sortOrder.name());
    }

    public boolean isSortAscending() {
        // false when unset, so the recordings list starts with ascending off.
        return getBoolean("recording_sort_ascending", false);
    }

    public void setSortAscending(boolean ascending) {
        putBoolean("recording_sort_ascending", ascending);
    }

    // ---------------------------------------------------------------------------------------------
    // Songs
    // ---------------------------------------------------------------------------------------------

    /** Song speed slider, 0..200. */
    public int getSpeed() {
        // 100 when unset, and setSpeed does not enforce the 0..200 range.
        return getInt("song_speed", 100);
    }

    public void setSpeed(int speed) {
        putInt("song_speed", speed);
    }

    public String getSelectedSongId() {
        // Null until a song has been chosen, since the default passed is null.
        return getString("selected_song", null);
    }

    public void setSelectedSongId(String songId) {
        putString("selected_song", songId);
    }

    public SongSortOrder getSortOrder() {
        // An unset key or an unrecognised name both give Title.
        String name = getString("song_sort_order", SongSortOrder.Title.name());
        for (SongSortOrder order : SongSortOrder.values()) {
            if (order.name().equals(name)) {
                return order;
            }
        }
        return SongSortOrder.Title;
    }

    public void setSortOrder(SongSortOrder sortOrder) {
        putString("song_sort_order", sortOrder.name());
    }

    /** Direction of the song list sort: true (the first time too) is the order's own, A to Z. */
    public boolean isLoopEnabled() {
        // Backed by song_sort_direction and true when unset; setLoop writes the same key.
        return getBoolean("song_sort_direction", true);
    }

    public void setLoop(boolean loop) {
        putBoolean("song_sort_direction", loop);
    }

    // ---------------------------------------------------------------------------------------------
    // MIDI input
    // ---------------------------------------------------------------------------------------------

    public boolean isInvertedOption() {
        return getBoolean("midi_inverted_option", false);
    }

    public void setInvertedOption(boolean enabled) {
        putBoolean("midi_inverted_option", enabled);
    }

    public boolean getNoteLength() {
        return getBoolean("midi_note_length", false);
    }

    public boolean getNoteOnSetting() {
        // An alias of getNoteLength on the same midi_note_length key, false when unset.
        return getNoteLength();
    }
}
