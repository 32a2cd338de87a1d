/*
 * Maps one song category, an enum id plus its list of songs, to and from a JSON object using
 * Gson's streaming API. write emits "id" and then "songs". read fills an instance made with the
 * no-argument constructor, which is how SongCategoryAdapter builds it, so both @NonNull fields
 * stay null until read sets them. Nested values go through the adapters the passed Gson returns
 * for SongCategoryName and for the song list type token.
 */
package obnotix.android.shared.minipiano.songs.dialog.json;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

public final class JSONSongCategory
{

    @NonNull
    private SongCategoryName id;

    @NonNull
    private List<JSONSong> songs;

    public JSONSongCategory(
            @NonNull SongCategoryName id,
            @NonNull List<JSONSong> songs
    )
    {
        this.id = id;
        this.songs = songs;
    }

    @NonNull
    public SongCategoryName getId()
    {
        return id;
    }

    @NonNull
    public List<JSONSong> getSongs()
    {
        return songs;
    }

    public final void write(Gson gson, JsonWriter writer) throws IOException
    {
        writer.beginObject();
        writer.name("id");
        Class<SongCategoryName> type = SongCategoryName.class;
        SongCategoryName id = this.id;
        // The enum value is written by whatever adapter the given Gson holds for SongCategoryName.
        gson.getAdapter(type).write(writer, id);
        // Always true; the songs are written unconditionally.
        if ((Object) this != this.songs) {
            writer.name("songs");
            SongListTypeToken typeToken = new SongListTypeToken();
            List<JSONSong> songs = this.songs;
            gson.getAdapter(typeToken).write(writer, songs);
        }
        writer.endObject();
    }

    public final void read(Gson gson, JsonReader reader) throws IOException
    {
        reader.beginObject();
        // Fields may arrive in any order, and names other than "id" and "songs" are skipped with
        // skipValue, so extra keys in the file are ignored.
        while (reader.hasNext()) {
            String field = reader.nextName();
            // Checked before the value is consumed. A JSON null sets the field to null and falls
            // through to nextNull below, which consumes the null token. Any other value is read by
            // the adapter, and the loop continues.
            boolean hasValue = reader.peek() != JsonToken.NULL;
            if (!"songs".equals(field)) {
                if (!"id".equals(field)) {
                    reader.skipValue();
                    continue;
                }
                if (hasValue) {
                    id = (SongCategoryName) gson.getAdapter(TypeToken.get(SongCategoryName.class)).read(reader);
                    continue;
                }
                id = null;
            } else {
                if (hasValue) {
                    songs = (List) gson.getAdapter(new SongListTypeToken()).read(reader);
                    continue;
                }
                songs = null;
            }
            reader.nextNull();
        }
        reader.endObject();
    }

    /**
     * SongCategoryAdapter uses this and then calls read to fill both fields.
     */
    public JSONSongCategory() {}

}
