/*
 * Gson type adapter for JSONSongCategory. Null maps to JSON null in both directions. Any other
 * value is handled by the category's own write and read, which receive the Gson kept here so they
 * can look up adapters for the enum id and the song list.
 */
package obnotix.android.shared.minipiano.songs.dialog.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class SongCategoryAdapter extends TypeAdapter
{

    private Gson gson;

    public SongCategoryAdapter(Gson gson)
    {
        this.gson = gson;
    }

    @Override
    public final void write(JsonWriter jsonWriter, Object object) throws IOException
    {
        if (object == null) {
            jsonWriter.nullValue();
            return;
        }
        ((JSONSongCategory) object).write(gson, jsonWriter);
    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException
    {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }
        // An empty category is created first and then filled field by field from the reader.
        JSONSongCategory object = new JSONSongCategory();
        object.read(gson, jsonReader);
        return object;
    }

}
