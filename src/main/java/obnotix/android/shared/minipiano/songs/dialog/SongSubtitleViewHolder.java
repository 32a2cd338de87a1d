/*
 * Builds a song-list row whose subtitle is the comma-separated names of the instruments used by
 * the song's MIDI channels.
 */
package obnotix.android.shared.minipiano.songs.dialog;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

import app.midi.InstrumentScanner;
import app.midi.MidiChannel;
import app.addon.AddonLoader;
import app.addon.SampleAddon;

import org.koin.core.component.KoinComponent;
import org.koin.mp.KoinPlatformTools;

import obnotix.android.shared.minipiano.AppResources;

public final class SongSubtitleViewHolder
    extends SongItemViewHolder
    implements KoinComponent {
  /**
   * AddonLoader is resolved from the root Koin scope on first use, that is, only once a row meets
   * a sampled channel.
   */
  private final Lazy<AddonLoader> infoLazy =
      LazyKt.lazy(KoinPlatformTools.INSTANCE.defaultLazyMode(),
               () -> getKoin().getScopeRegistry().getRootScope()
                   .get(Reflection.getOrCreateKotlinClass(AddonLoader.class), null, null)
      );

  @NonNull
  private final Context context;

  /**
   * Sampled channels take the name of the addon whose index equals the channel's program, or an
   * empty name when none matches; other channels index instrument_names by program, with "?" past
   * its end. Blank names are dropped, and the rest are joined with ", " and no limit, and
   * duplicates are kept. So two unsampled channels with programs 0 and 999 give the first array
   * entry followed by ", ?". An empty result hides the line in bind.
   */
  @Override
  public final String describe(SongListingItem item) {
    final List<MidiChannel> instrumentEntries = detailsFor(item).getChannels();

    List<String> names = new ArrayList<>(instrumentEntries.size());
    for (MidiChannel entry : instrumentEntries) {
      String name;
      if (entry.isSampled()) {
        // look the name up among the loaded addons
        SampleAddon match = null;
        for (SampleAddon addon : infoLazy.getValue().getAddons()) {
          if (addon.getAddonIndex() == entry.getProgram()) {
            match = addon;
            break;
          }
        }
        name = match != null ? match.getName() : null;
        if (name == null) {
          name = "";
        }
      } else {
        int instrumentId = entry.getProgram();
        String[] stringArray = context.getResources().getStringArray(AppResources.ArrayResources.instrument_names);
        if (instrumentId < stringArray.length) {
          name = stringArray[instrumentId];
        } else {
          name = "?";
        }
      }
      names.add(name);
    }
    List<String> nonBlankNames = new ArrayList<>();
    for (String name : names) {
      if (StringsKt.trim((CharSequence) name).toString().length() > 0) {
        nonBlankNames.add(name);
      }
    }
    return CollectionsKt.joinToString(nonBlankNames, ", ", "", "", -1, "...", null);
  }

  public SongSubtitleViewHolder(@NonNull Context context,
                                @NonNull View v,
                                @NonNull Map<String, ? extends InstrumentScanner> songDetailsMap) {
    super(v, songDetailsMap);
    this.context = context;
  }
}
