/*
 * Gson type adapter for the top-level song catalogue. JSON null maps to a null JSONSongs. Any
 * object is read into a fresh JSONSongs, whose read method uses the Gson kept here to parse the
 * "categories" list. Writing goes the other way, through JSONSongs.write.
 */
package obnotix.android.shared.minipiano.songs.dialog.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class SongsAdapter extends TypeAdapter
{

    private Gson gson;

    public SongsAdapter(Gson gson)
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
        ((JSONSongs) object).write(gson, jsonWriter);
    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException
    {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }
        JSONSongs object = new JSONSongs();
        object.read(gson, jsonReader);
        return object;
    }

}
