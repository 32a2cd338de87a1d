/*
 * Shows a song-playback screen. The screen has a fitted multi-octave piano with a scroll bar above
 * a SongRenderer view, plus title, play, open-list and speed controls that sit in the host
 * activity's song_controls panel rather than in this fragment's view. onCreateView wires these
 * together and restores the stored speed and selected song from PianoPreferences. Songs are picked
 * through TabbedSongListActivity, whose "selected_song" reply is resolved by SongCatalog and
 * handed to loadSong. Slider positions 0–200 are kept in preferences and turned into a label and a
 * renderer rate by sliderToSpeed and sliderToRate. Keyboard and sound callbacks from the base
 * class stop or pause the renderer and show the panel.
 */
package obnotix.android.shared.minipiano.songs;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.leff_shadowed.midi.MidiFile;

import org.koin.java.KoinJavaComponent;

import obnotix.android.shared.di.Hooks;
import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.fragments.PianoFragmentActivity;
import obnotix.android.shared.minipiano.fragments.dualplayer.KeyboardFragment;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;
import obnotix.android.shared.minipiano.songs.dialog.SongCatalog;
import obnotix.android.shared.minipiano.songs.dialog.TabbedSongListActivity;
import obnotix.android.shared.minipiano.visualisation.AutoScrollView;
import obnotix.android.shared.minipiano.visualisation.MultiOctavePianoCustomFitted;
import obnotix.android.shared.minipiano.visualisation.ScrollBarPiano;
import obnotix.android.shared.visualpiano.abstracts.PianoKey;

public class SongPlayerFragment extends KeyboardFragment {
  /**
   * Last lock state requested through setScrollLock, kept so onCreateView can apply it to a scroll
   * bar that is created later.
   */
  private boolean scrollLocked = false;
  /**
   * Request code that onActivityResult matches to recognise the song picker's reply; other codes
   * go to the superclass.
   */
  private static int SONG_PICKER_REQUEST = 100;
  private TextView titleText;
  private ScrollBarPiano pianoScrollBar;
  SongRenderer songRenderer;
  /**
   * Panel from the host activity's layout, not from this fragment's view; it is null until
   * onCreateView runs, which is why onStart and onStop check it.
   */
  @Nullable private ViewGroup panel;
  @Nullable private View playButton, openSongsButton;
  @Nullable private TextView speedLabel;
  @Nullable private SeekBar speedSlider;
  /**
   * Built on the first showSpeedPopup call and reused after that; speedSlider is created together
   * with it.
   */
  @Nullable private PopupWindow speedPopup;
  PianoPreferences preferences = KoinJavaComponent.get(PianoPreferences.class);
  private SongCatalog songLoader = KoinJavaComponent.get(SongCatalog.class);

  public SongPlayerFragment() {
    initKeyboard();
  }

  /**
   * Maps a slider position 0–200 onto the parabola 0.25t² − 1.75t + 3.5 with t = 1 + value/100,
   * falling from 2.0 at 0 to 0.5 at 200; callers use 2 minus it as the rate. For 50, t = 1.5 gives
   * 1.4375, so the rate is 0.5625.
   */
  static double sliderToSpeed(int value) {
    double t = 1.0 + ((double) value) / 100.0;
    return 0.25 * Math.pow(t, 2) - 1.75 * t + 3.5;
  }

  /**
   * The playback rate the label shows for a slider position, which the renderer plays at: 2 -
   * sliderToSpeed(value), floored at 0.1. 0 gives 0.1, 100 gives 1.0 and 200 gives 1.5.
   */
  static float sliderToRate(int value) {
    return (float) Math.max(.1f, 2 - sliderToSpeed(value));
  }

  /**
   * Uses the same formula as sliderToRate and shows one decimal: a speed of 1.4375 gives a rate of
   * 0.5625 and the text "0.6x". It needs speedLabel, which is only set once onCreateView has run.
   */
  private void setSpeedLabel(double speed) {
    final double mult = Math.max(.1f, 2 - speed);
    speedLabel.setText(String.format("%.1fx", mult));
  }

  @Override public void onStop() {
    // The panel belongs to the activity, so it has to be hidden by hand when this fragment stops
    // and shown again in onStart.
    if (panel != null) panel.setVisibility(View.GONE);
    super.onStop();
  }

  @Override public void onStart() {
    super.onStart();
    // Calls the superclass handler directly, not this class's override, and then shows the panel
    // itself.
    super.onSoundStopped();
    if (panel != null) panel.setVisibility(View.VISIBLE);
  }

  @Override public final void onKeysChanged(int slot, int note, boolean pressed) {
    // Touching a key with no song loaded creates the renderer's player; with a song playing, it
    // stops playback.
    if (!songRenderer.hasSong()) songRenderer.createPlayer();
    else if (songRenderer.isPlaying()) songRenderer.stopPlayback();
    // The pressed key is mirrored on the scroll-bar keyboard, looked up by note; the superclass
    // handler runs only inside this check, so it does not run before the scroll bar and its
    // keyboard exist.
    if (pianoScrollBar != null
        && pianoScrollBar.getKeyBoard() != null) {
      final PianoKey keyAt = pianoScrollBar.getKeyBoard().getKeyManager().getKeyByNote(note);
      pianoScrollBar.getKeyBoard().setKeyPressed(keyAt, pressed);
      pianoScrollBar.postInvalidate();

      super.onKeysChanged(slot, note, pressed);
    }
  }

  @NonNull
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    // Inflated without a parent; the fragment system attaches the returned view.
    final View v = inflater.inflate(AppResources.Layout.fragment_songs, null);

    final MultiOctavePianoCustomFitted pianoView = v.findViewById(AppResources.Id.piano);
    pianoView.setNumberOfWhiteKeysVisible(getNumberOfWhiteKeysVisible());
    attachPiano(pianoView);
    final AutoScrollView pianoScrollView = v.findViewById(AppResources.Id.piano_scroll_view);
    pianoView.setScrollView(pianoScrollView);
    pianoScrollBar = v.findViewById(AppResources.Id.scroll_bar_piano);
    pianoScrollBar.setHorizontalScrollChild(pianoScrollView);
    // startKey and endKey come from the keyboard base class and limit the notes the scroll bar
    // shows.
    pianoScrollBar.setNoteRange(startKey, endKey);
    pianoScrollBar.setPianoIsReady(true);
    // Reapplies a lock state that setScrollLock may have stored before this view existed.
    pianoScrollBar.setScrollLock(scrollLocked, false);

    songRenderer = v.findViewById(AppResources.Id.song_renderer);
    songRenderer.setup(pianoView, pianoScrollView);
    // Tapping the renderer while it has no song opens the picker, as the open-list button does.
    songRenderer.setOnNoSongClickListener(fromRenderer -> openSongList());

    // Requires the host to be a PianoFragmentActivity whose layout contains song_controls; the
    // controls found below are rebound each time the view is created.
    final PianoFragmentActivity root = (PianoFragmentActivity) getActivity();
    panel = root.findViewById(AppResources.Id.song_controls);
    titleText = panel.findViewById(AppResources.Id.song_title);
    titleText.setText("");
    openSongsButton = panel.findViewById(AppResources.Id.song_open_list);
    openSongsButton.setOnClickListener(v_ -> openSongList());

    playButton = panel.findViewById(AppResources.Id.song_play);
    playButton.setOnClickListener(v_ -> playSong());

    speedLabel = panel.findViewById(AppResources.Id.song_speed);
    speedLabel.setOnClickListener(v_ -> showSpeedPopup(this.speedLabel));

    // Sets the label and the renderer's rate from the stored slider position before the popup, and
    // the slider in it, have ever been created.
    final int speed = preferences.getSpeed();
    setSpeedLabel(sliderToSpeed(speed));
    songRenderer.setSpeed(sliderToRate(speed));

    // A stored id that SongCatalog no longer finds leaves the title empty, since the no-song text
    // is set only when no id is stored at all.
    final String selectedSong = preferences.getSelectedSongId();
    if (selectedSong != null) {
      final PlayableSong song = songLoader.findSong(selectedSong);
      if (song != null) loadSong(song);
    } else {
      titleText.setText(AppResources.StringResources.no_song_selected);
    }

    return v;
  }

  /**
   * Toggles the speed popup under the anchor: the first call builds it, and later calls show it if
   * hidden and dismiss it if showing.
   */
  public final void showSpeedPopup(final TextView anchor) {
    if (speedPopup == null) {
      int width = 200, height = 48;
      speedPopup = new PopupWindow();
      // Converts the 200 × 48 dp size to pixels, rounding by adding 0.5 before truncating; at
      // density 2.0 the popup is 400 × 96 px.
      width = (int) (getContext().getResources().getDisplayMetrics().density * width + 0.5f);
      height = (int) (getContext().getResources().getDisplayMetrics().density * height + 0.5f);
      speedPopup.setWidth(width);
      speedPopup.setHeight(height);

      LayoutInflater layoutInflater =
          LayoutInflater.from(getContext());
      View popupView = layoutInflater.inflate(AppResources.Layout.popup_song_speed, null);
      speedPopup.setContentView(popupView);
      speedPopup.setOutsideTouchable(false);

      speedSlider = speedPopup.getContentView().findViewById(AppResources.Id.song_speed_seek_bar);
      // 200 is the top of the range that sliderToSpeed and sliderToRate are shaped for.
      speedSlider.setMax(200);
      speedSlider.getProgressDrawable()
          .setColorFilter(Color.parseColor("#FF9900"), PorterDuff.Mode.SRC_IN);
      speedSlider.getThumb()
          .setColorFilter(Color.parseColor("#FF9900"), PorterDuff.Mode.SRC_IN);
      speedSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        // Each change updates the label, stores the position and sets the renderer's rate, in that
        // order.
        @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          setSpeedLabel(sliderToSpeed(progress));
          preferences.setSpeed(progress);
          // The renderer plays at the rate that the label shows.
          songRenderer.setSpeed(sliderToRate(progress));
        }
        @Override public void onStartTrackingTouch(SeekBar seekBar) {}
        @Override public void onStopTrackingTouch(SeekBar seekBar) {}
      });
      // Set after the listener is attached, so a stored position other than 0 runs
      // onProgressChanged once and writes the same value back to preferences.
      final int speed = preferences.getSpeed();
      speedSlider.setProgress(speed);
    }

    if (speedPopup.isShowing()) {
      speedPopup.dismiss();
    } else {
      // Leaves a 10 dp gap below the anchor, converted to pixels the same way as the popup size.
      int verticalOffset = (int) (getContext().getResources().getDisplayMetrics().density * 10 + 0.5f);
      speedPopup.showAsDropDown(anchor, 0, verticalOffset);
    }
  }

  @Override public final void configureScrollPiano() {
    // Rendering is off while the superclass reconfigures the scroll piano, and it comes back
    // through a message posted to the view after the current one has been handled.
    songRenderer.setDisableRendering(true);
    super.configureScrollPiano();
    getView().post(() -> songRenderer.setDisableRendering(false));
  }

  @Override public final void onSoundStopped() {
    super.onSoundStopped();
    if (panel != null) panel.setVisibility(View.VISIBLE);
  }

  @Override public final void onSoundStarted() {
    // Playing from the keyboard pauses the song and closes the speed popup before the superclass
    // reacts.
    songRenderer.pause();
    if (speedPopup != null && speedPopup.isShowing()) {
      speedPopup.dismiss();
    }
    super.onSoundStarted();
  }

  @Override public void onDestroyView() {
    // The renderer is released before the view is torn down; onCreateView assigns a new one. An
    // open speed popup is closed, so its window does not outlive the view.
    songRenderer.release();
    if (speedPopup != null) speedPopup.dismiss();
    super.onDestroyView();
  }

  @Override public void onResume() {
    super.onResume();
    songRenderer.postInvalidate();
  }

  public final void playSong() {
    // Starts the renderer, then calls Hooks.resume, as openSongList also does.
    songRenderer.play();
    Hooks.resume();
  }

  @Override public final void setScrollLock(boolean locked, boolean animate) {
    // Stored even when no scroll bar exists yet, so onCreateView can apply it later.
    scrollLocked = locked;
    if (pianoScrollBar != null) pianoScrollBar.setScrollLock(locked, animate);
  }

  @Override public final String getTitle() {
    return "Songs";
  }

  public final void openSongList() {
    try {
      final Intent intent = new Intent(getContext(), TabbedSongListActivity.class);
      // Passes the current selection so the picker can hand it on to its list.
      if (preferences.getSelectedSongId() != null) {
        intent.putExtra("selected_song", preferences.getSelectedSongId());
      }
      // Any exception while starting the picker is printed and otherwise ignored, and Hooks.resume
      // is then skipped.
      startActivityForResult(intent, SONG_PICKER_REQUEST);
      Hooks.resume();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The result code is not checked; any reply with a non-null selected_song id that SongCatalog
    // resolves loads that song.
    if (requestCode == SONG_PICKER_REQUEST) {
      if (data != null && data.hasExtra("selected_song")) {
        String songId = data.getStringExtra("selected_song");

        if (songId != null) {
          final PlayableSong song = songLoader.findSong(songId);
          if (song != null) {
            loadSong(song);
          }
        }
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * The id is saved before the MIDI file is set, so it stays selected even when setSong or play
   * throws Resources.NotFoundException, and the inner catch still lets the title be set. The title
   * reads "Song A - Composer B", or just "Song A" when the composer is null or empty.
   */
  private void loadSong(@NonNull PlayableSong song) {
    try {
      preferences.setSelectedSongId(song.getId());
      MidiFile midiFile = song.getMidiFile();
      try {
        songRenderer.setSong(midiFile);
        songRenderer.play();
      } catch (Resources.NotFoundException e) {
        e.printStackTrace();
      }
      String songTitle = song.getSongTitle();
      String composer = song.getComposer();
      if (composer != null && composer.length() != 0) {
        songTitle += " - " + composer;
      }
      titleText.setText(songTitle);
    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
    }
  }
}
