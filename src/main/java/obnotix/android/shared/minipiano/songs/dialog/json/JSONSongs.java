/*
 * Holds the parsed song catalogue, a list of categories, and turns it into the sorted category and
 * song listing items the song dialog shows. Reading and writing go through SongsAdapter, which
 * calls read or write here. Each category is in turn handled by the Gson adapter for the category
 * list type token, and so by JSONSongCategory. toListingItems then resolves each song id against
 * the app's raw and string resources and keeps only songs that are found in both.
 */
package obnotix.android.shared.minipiano.songs.dialog.json;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.songs.PlayableSong;
import obnotix.android.shared.minipiano.songs.dialog.CategoryListingItem;
import obnotix.android.shared.minipiano.songs.dialog.SongListingItem;

/**
 * The schema of the JSON file from which to load all the categories + songs.
 */
public final class JSONSongs
{
    /**
     * Filled by read when the object is made with the no-argument constructor. It is null until
     * then, and it stays null if the JSON holds no "categories" key.
     */
    @SuppressWarnings("NotNullFieldNotInitialized")
    @NonNull
    private List<JSONSongCategory> categories;

    public JSONSongs(@NonNull List<JSONSongCategory> categories)
    {
        super();
        this.categories = categories;
    }

    @NonNull
    public List<JSONSongCategory> getCategories()
    {
        return categories;
    }

    /**
     * Converts all the categories and songs to listing items.
     */
    @NonNull
    public List<CategoryListingItem> toListingItems(@NonNull Context context, boolean lastNameOnly) throws IOException {
        List<CategoryListingItem> categoryItems = new ArrayList<>();
        Random rng = new Random();

        // Each category becomes one listing item labelled with the localized display name of its
        // enum id. Its songs are built, filtered and sorted before being attached.
        for (JSONSongCategory category : getCategories()) {
            // Subfolder of songs (the breakdown)
            CategoryListingItem categoryItem = new CategoryListingItem(
                    category.getId(),
                    category.getId().displayName(context)
            );

            // Process songs
            List<SongListingItem> songItems = new ArrayList<>();
            for (JSONSong song : category.getSongs()) {
                // getIdentifier returns 0 when no resource of that name and type exists. The song
                // id serves as the name of both the audio file in res/raw and its title string.
                int file = context.getResources().getIdentifier(song.getId(), "raw", context.getPackageName());
                int label = context.getResources().getIdentifier(song.getId(), "string", context.getPackageName());

                // A song missing either resource is left out of the listing instead of causing a
                // failure, so a category can end up with no songs.
                if (file != 0 && label != 0) {
                    String composer;
                    // Only the exact composer text "traditional" is replaced by a localized
                    // string. Any other composer is shown as written.
                    if (Objects.equals(song.getComposer(), "traditional")) {
                        composer = context.getResources().getString(AppResources.StringResources.traditional);
                    } else {
                        composer = song.getComposer();
                    }

                    // Optionally show only the composer's last name.
                    Objects.requireNonNull(composer);
                    // Keeps the last space-separated word, unless that word is "Jr.", in which
                    // case the word before it is taken. For example, "Foo Bar" gives "Bar", and
                    // "Foo Bar Jr." also gives "Bar". An empty composer is left empty.
                    if (lastNameOnly && composer.length() > 0) {
                        List<String> composerArray = StringsKt.split(composer, new String[]{" "}, false, 0);
                        composer = CollectionsKt.last(composerArray);

                        if (composer.equals("Jr.")) {
                            composer = composerArray.get(composerArray.size() - 2);
                        }
                    }

                    // The category's enum name, not its display name, is passed on, along with a
                    // flag from a prefix check on the song id.
                    PlayableSong playable = new PlayableSong(
                            context,
                            file,
                            label,
                            composer,
                            song.getDifficulty(),
                            category.getId().name(),
                            song.getId().startsWith("bbsh20")
                    );

                    songItems.add(new SongListingItem(playable));
                } else {
                    if (file == 0) {
                        song.getId();
                    }
                    if (label == 0) {
                        song.getId();
                    }
                }
            }

            // Sort songs by name
            songItems = CollectionsKt.sortedWith(songItems, (h, t) -> h.getLabel().compareTo(t.getLabel()));

            categoryItem.setSongItems(songItems);
            categoryItems.add(categoryItem);
        }

        // Sort category listings by name
        categoryItems = CollectionsKt.sortedWith(categoryItems, (h, t) -> h.getLabel().compareTo(t.getLabel()));

        return categoryItems;
    }

    /**
     * Emits a single object holding only the "categories" key, written through the Gson adapter
     * for the category list type token.
     */
    public final void write(Gson gson, JsonWriter writer) throws IOException
    {
        writer.beginObject();
        // Always true; the categories are written unconditionally.
        if ((Object) this != this.categories) {
            writer.name("categories");
            CategoryListTypeToken typeToken = new CategoryListTypeToken();
            List<JSONSongCategory> categories = this.categories;
            gson.getAdapter(typeToken).write(writer, categories);
        }
        writer.endObject();
    }

    public final void read(Gson gson, JsonReader reader) throws IOException
    {
        // Only "categories" is kept and every other field is skipped. An explicit null stores null,
        // which getCategories() then returns.
        reader.beginObject();
        while (reader.hasNext()) {
            String field = reader.nextName();
            boolean hasValue = reader.peek() != JsonToken.NULL;
            if (!"categories".equals(field)) {
                reader.skipValue();
                continue;
            }
            if (hasValue) {
                categories = (List) gson.getAdapter(new CategoryListTypeToken()).read(reader);
                continue;
            }
            categories = null;
            reader.nextNull();
        }
        reader.endObject();
    }

    /**
     * SongsAdapter uses this before read fills categories.
     */
    public JSONSongs() {}

}
