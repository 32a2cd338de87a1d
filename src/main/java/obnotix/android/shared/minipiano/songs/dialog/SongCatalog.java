/*
 * Holds the built-in song catalog, read once from a raw resource, and answers lookups by category
 * and by key. loadCatalog parses the resource into category items and stores them in songs.
 * getSongsByCategory and findSong only read that list, so before a successful load they see no
 * catalog songs. findSong also falls back to the user's recordings, which are listed from storage
 * again on each catalog miss.
 */
package obnotix.android.shared.minipiano.songs.dialog;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

import org.apache.commons.io.IOUtils;

import obnotix.android.shared.di.Reporter;
import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.helper.recording.RecordingManager;
import obnotix.android.shared.minipiano.songs.PlayableSong;
import obnotix.android.shared.minipiano.songs.SongCatalogParser;
import obnotix.android.shared.minipiano.songs.dialog.json.SongCategoryName;
import obnotix.android.shared.saf.DocumentFile;
import obnotix.sorting.SongComparators;

public final class SongCatalog {
    private final Context context;
    private boolean loaded;
    /**
     * Starts as Kotlin's shared empty list, so lookups made before loadCatalog, or after a failed
     * load, find no catalog songs.
     */
    private List<? extends CategoryListingItem> songs = (List) EmptyList.INSTANCE;

    public SongCatalog(Context context) {
        this.context = context;
    }

    /**
     * Scans the categories in order and returns the song list of the first one whose category
     * matches. If no category matches, it returns a new empty ArrayList instead of null.
     */
    public final List<SongListingItem> getSongsByCategory(SongCategoryName songCategoryName) {
        Object match;
        Iterator<? extends CategoryListingItem> it = this.songs.iterator();
        while (true) {
            if (!it.hasNext()) {
                match = null;
                break;
            }
            match = it.next();
            // Compared by reference; SongCategoryName is an enum (the fragment calls valueOf and
            // name on it), so this matches the constant itself.
            if (((CategoryListingItem) match).getCategory() == songCategoryName) {
                break;
            }
        }
        CategoryListingItem categoryListingItem = (CategoryListingItem) match;
        List<SongListingItem> categorySongs = categoryListingItem != null ? categoryListingItem.getSongs() : null;
        return categorySongs == null ? new ArrayList<>() : categorySongs;
    }

    /**
     * First flattens every category's songs, in catalog order, into one list and returns the first
     * song whose key equals key. Intrinsics.areEqual is null-safe, so a null key matches a song
     * whose key is null. Only when no catalog song matches are the recordings searched the same
     * way. It returns null when neither source has the key.
     */
    public final PlayableSong findSong(String key) {
        Object match;
        Collection<SongListingItem> listingItems = new ArrayList<>();
        for (CategoryListingItem category : this.songs) {
            List<SongListingItem> categorySongs = category.getSongs();
            CollectionsKt.addAll(listingItems, categorySongs);
        }
        Collection<PlayableSong> allSongs = new ArrayList<>(listingItems.size());
        for (SongListingItem item : listingItems) {
            allSongs.add(item.getSong());
        }
        Iterator<PlayableSong> it = allSongs.iterator();
        while (true) {
            if (!it.hasNext()) {
                match = null;
                break;
            }
            match = it.next();
            if (Intrinsics.areEqual((Object) ((PlayableSong) match).getKey(), (Object) key)) {
                break;
            }
        }
        PlayableSong playableSong = (PlayableSong) match;
        if (playableSong != null) {
            return playableSong;
        }
        // Recordings are listed and sorted again on each call that misses the catalog, so newly
        // saved ones are found without reloading.
        Iterator<PlayableSong> recordings = loadUserRecordings().iterator();
        while (true) {
            if (!recordings.hasNext()) {
                return null;
            }
            PlayableSong next = recordings.next();
            if (Intrinsics.areEqual((Object) next.getKey(), (Object) key)) {
                return next;
            }
        }
    }

    /**
     * Wraps each recording file in a PlayableSong, passing the file name and two empty strings,
     * after sorting the files with SongComparators.byTitle. Any exception is printed and the songs
     * built so far are returned, which may be an empty list.
     */
    private List<PlayableSong> loadUserRecordings() {
        List<PlayableSong> result = new ArrayList<>();
        try {
            List<DocumentFile> items = new RecordingManager(this.context).listRecordings();
            Collections.sort(items, SongComparators.byTitle);
            for (DocumentFile file : items) {
                result.add(new PlayableSong(this.context, file, file.getName(), "", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final void loadCatalog() {
        try {
            // The flag is set before reading, so a failed read or parse is never retried and songs
            // stays empty for this instance. The stream is closed either way.
            if (!this.loaded) {
                this.loaded = true;
                try (InputStream inputStream = this.context.getResources().openRawResource(AppResources.RawResources.songCatalog)) {
                    SongCatalogParser.Companion companion = SongCatalogParser.companion;
                    String readFileToString = IOUtils.toString(inputStream, "UTF-8");
                    // The whole resource is read as UTF-8 text, then parsed, then turned into
                    // listing items with false as the second argument.
                    this.songs = SongCatalogParser.Companion.parse(readFileToString).toListingItems(this.context, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Reporter.logThrowable(e);
        }
    }
}
