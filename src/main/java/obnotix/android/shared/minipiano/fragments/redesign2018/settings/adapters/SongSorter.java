/*
 * Returns a sorted copy of a list of song documents. Title order uses SongComparators.byTitle,
 * Newest order compares last-modified times, and any other SortOrder keeps the input order. When
 * ascending is false the result is reversed afterwards, so descending is simply the ascending
 * order flipped.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings.adapters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import obnotix.android.shared.saf.DocumentFile;
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.SortOrder;
import obnotix.sorting.SongComparators;

public final class SongSorter {
  public static final Companion Companion = new Companion((byte) 0);

  // Orders songs by their last modification time.
  private static class NewestComparator implements Comparator<DocumentFile> {
    @Override public int compare(DocumentFile a, DocumentFile b) {
      // Long.compare puts older files first; e.g. times 100 and 200 compare to -1, so the file at
      // 100 comes first.
      return Long.compare(a.getLastModified(), b.getLastModified());
    }
  }

  public static final List<DocumentFile> sortSongs(List<? extends DocumentFile> list, SortOrder sortOrder, boolean ascending) {
    // The copy leaves the caller's list untouched by the sort and the reverse below.
    ArrayList<DocumentFile> songs = new ArrayList<DocumentFile>( list );

    if (sortOrder == SortOrder.Title) {
      if (songs.size() > 1)
        Collections.sort(songs, SongComparators.byTitle);
    }
    else if (sortOrder == SortOrder.Newest) {
      if (songs.size() > 1)
        Collections.sort(songs, new NewestComparator());
    }

    if (!ascending)
      Collections.reverse( songs );

    return CollectionsKt.toList(songs);
  }

  public static final class Companion {
    private Companion() {}

    public Companion(byte b) {
      this();
    }
  }
}
