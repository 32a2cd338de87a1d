package obnotix.android.shared.minipiano.songs.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import app.midi.InstrumentScanner;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.component.KoinScopeComponent;
import org.koin.mp.KoinPlatformTools;

import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.songs.PlayableSong;
import obnotix.android.shared.minipiano.visualisation.DotIndicatorView;

/**
 * List row for one song. Subclasses supply the line under the title.
 */
public abstract class SongItemViewHolder
    extends RecyclerView.ViewHolder
    implements KoinComponent {

  private final View rootView;
  private final Map<String, InstrumentScanner> songDetails;
  private final TextView titleView, composerView, durationView;
  private final DotIndicatorView difficultyDots;
  private final View playButton;
  // Ticked while this row's song is the preview player's current song.
  private final CheckBox selectedCheck;
  /**
   * Resolved on first use, from this holder's own scope if it has one, otherwise from the root
   * scope.
   */
  private final Lazy<SongPreviewPlayer> playerLazy =
      LazyKt.lazy(KoinPlatformTools.INSTANCE.defaultLazyMode(),
               () -> (this instanceof KoinScopeComponent
                      ? ((KoinScopeComponent) this).getScope()
                      : getKoin().getScopeRegistry().getRootScope())
                   .get(Reflection.getOrCreateKotlinClass(SongPreviewPlayer.class), null, null)
      );

  @Override public Koin getKoin() {
    return KoinComponent.DefaultImpls.getKoin(this);
  }

  @SuppressWarnings("unchecked")
  public SongItemViewHolder(@NonNull View v,
                            @NonNull Map<String, ? extends InstrumentScanner> songDetailsMap) {
    super(v);
    this.rootView = v;
    // The unchecked cast is fine here because the map is only read from.
    this.songDetails = (Map<String, InstrumentScanner>) songDetailsMap;
    titleView = (v.findViewById(AppResources.Id.item_song_title));
    composerView = (v.findViewById(AppResources.Id.item_song_subtitle));
    durationView = (v.findViewById(AppResources.Id.item_song_duration));
    difficultyDots = (v.findViewById(AppResources.Id.item_song_difficulty));
    playButton = v.findViewById(AppResources.Id.item_song_play);
    selectedCheck = v.findViewById(AppResources.Id.item_song_selected);
  }

  /** Binds the view holder with a new song.
   * Call this method to display the new information of the provided listing
   * item in the holder layout.
   */
  public void bind(SongListingItem listingItem,
                   SongSelectionListener selectionListener) {
    titleView.setText(listingItem.getSong().getSongTitle());
    composerView.setText(describe(listingItem));

    // show duration as minutes:seconds
    final int seconds = detailsFor(listingItem).getDurationSeconds();
    // For example, 125 seconds shows "2:05"; the seconds are zero-padded but the minutes are not.
    durationView.setText(String.format("%d", seconds / 60) + ":" + String.format("%02d", seconds % 60));

    // difficulty
    difficultyDots.setEnabledDotCount(listingItem.getSong().getDifficulty());
    // Rows with a difficulty of zero or less hide the dots entirely.
    difficultyDots.setVisibility(listingItem.getSong().getDifficulty() > 0
                                 ? View.VISIBLE : View.GONE);
    // Runs after describe() has set the text, so an empty description hides the line.
    composerView.setVisibility(
        composerView.getText().length() > 0
          ? View.VISIBLE : View.GONE);

    rootView.setOnClickListener(
        v -> dispatchRowClick(selectionListener, listingItem, v));
    // preview the song; selecting it is done by the row click above
    playButton.setOnClickListener(v -> onPlayClicked(SongItemViewHolder.this, listingItem, v));
    // The tick is set only when bound, so it changes only when the row is rebound. It uses an
    // equals check between the player's current song and this song.
    selectedCheck.setChecked(Intrinsics.areEqual(playerLazy.getValue().getCurrentSong().getValue(), listingItem.getSong()));
  }

  /**
   * With a null listener, a row click does nothing.
   */
  private static final void dispatchRowClick(SongSelectionListener selectionListener, SongListingItem listingItem, View v) {
    if (selectionListener != null) {
      selectionListener.onSongSelected(listingItem);
    }
  }

  private static final void onPlayClicked(SongItemViewHolder songItemViewHolder, SongListingItem listingItem, View v) {
    final PlayableSong song = listingItem.getSong();
    // True only for an exact "Basuri" style; a null style compares as false without throwing.
    boolean basuriStyle = Intrinsics.areEqual((Object) song.getStyle(), (Object) "Basuri");
    songItemViewHolder.playerLazy.getValue().startPreview(song, basuriStyle);
  }

  // Text for the line below the title; the line is hidden when this is empty.
  public abstract String describe(SongListingItem listingItem);


  /** Get recording info for a particular listing item. */
  public final InstrumentScanner detailsFor(SongListingItem listingItem) {
    // With no cached entry, the MIDI file is scanned again on every call and the result is not
    // stored. bind and describe() each call this, so an uncached row is scanned twice.
    final InstrumentScanner instrumentScanner = songDetails.get(listingItem.getKey());
    return instrumentScanner == null
           ? new InstrumentScanner(listingItem.getSong().getMidiFile())
           : instrumentScanner;
  }
}
