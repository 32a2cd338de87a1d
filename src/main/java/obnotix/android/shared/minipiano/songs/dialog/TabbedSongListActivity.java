/*
 * Runs the song picker started by SongPlayerFragment. It shows a SongListTabsFragment seeded with
 * the current selection. It finishes as soon as SongListViewModel emits a preview song, returning
 * that song's id as the "selected_song" extra with RESULT_OK. The song preview player is stopped
 * whenever the activity pauses.
 */
package obnotix.android.shared.minipiano.songs.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.NotNull;
import org.koin.android.ext.android.AndroidKoinScopeExtKt;

import obnotix.android.shared.minipiano.fragments.redesign2018.tab.TabFragment;
import obnotix.android.shared.minipiano.fragments.redesign2018.tab.TabbedActivity;
import obnotix.android.shared.minipiano.songs.PlayableSong;

public final class TabbedSongListActivity
    extends TabbedActivity {

  // Song preview player, stopped when the activity pauses.
  private final Lazy<SongPreviewPlayer> playerLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED,
      () -> AndroidKoinScopeExtKt.getKoinScope(this)
          .get(Reflection.getOrCreateKotlinClass(SongPreviewPlayer.class), null, null));

  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Observed with this activity as lifecycle owner, so each emission while it is started
    // finishes the activity with that song.
    new ViewModelProvider((ViewModelStoreOwner) this).get(SongListViewModel.class)
        .getPreviewSong().observe((LifecycleOwner) this, (song) -> finishWithSong(this, song));
  }

  @NotNull
  @Override
  public final TabFragment getTabFragment() {
    final SongListTabsFragment listTabs = new SongListTabsFragment();
    // pass the currently selected song on to the list
    String tag = getIntent().getStringExtra("selected_song");
    if (tag != null) {
      Bundle bundle = new Bundle();
      bundle.putString("selected_song", tag);
      listTabs.setArguments(bundle);
    }
    return listTabs;
  }

  private static final void finishWithSong(TabbedSongListActivity tabbedSongListActivity, PlayableSong song) {
    Intent resultIntent = new Intent();
    resultIntent.putExtra("selected_song", song.getId());
    tabbedSongListActivity.setResult(Activity.RESULT_OK, resultIntent);
    tabbedSongListActivity.finish();
  }

  @Override
  protected final void onPause() {
    super.onPause();
    // Reading the lazy value here creates the player if nothing has used it yet, only to stop it.
    playerLazy.getValue().stopPreview();
  }

  public static final class Companion {

    private Companion() {

    }

    public Companion(byte b) {
      this();
    }
  }

  public static final Companion Companion = new Companion((byte) 0);
}
