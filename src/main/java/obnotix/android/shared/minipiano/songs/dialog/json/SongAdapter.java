/*
 * Gson type adapter that turns JSON song objects into JSONSong instances and back. It handles JSON
 * null itself and leaves the field-level work to JSONSong's own read and write.
 */
package obnotix.android.shared.minipiano.songs.dialog.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class SongAdapter extends TypeAdapter
{

    private Gson gson;

    public SongAdapter(Gson gson)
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
        ((JSONSong) object).write(jsonWriter);
    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException
    {
        // The null token is consumed so the reader moves past it, and null is returned instead of
        // an empty song.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }
        JSONSong object = new JSONSong();
        object.read(jsonReader);
        return object;
    }

}
