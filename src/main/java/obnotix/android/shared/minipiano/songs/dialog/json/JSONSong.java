/*
 * Reads and writes one song object with Gson's streaming API. read fills id, composer and
 * difficulty from whichever of those fields are present. write always emits all three, in a fixed
 * order.
 */
package obnotix.android.shared.minipiano.songs.dialog.json;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Deserialized form of one song: its id (naming both its raw MIDI file and its title string), its
 * composer and its difficulty.
 */
public final class JSONSong
{
    private String id;

    private String composer;

    /**
     * Stays 0 when the field is absent or null.
     */
    private int difficulty;

    public JSONSong() {}

    public String getId()
    {
        return id;
    }

    public String getComposer()
    {
        return composer;
    }

    public int getDifficulty()
    {
        return difficulty;
    }

    /**
     * A null id or composer is written as a JSON null.
     */
    public final void write(JsonWriter writer) throws IOException
    {
        writer.beginObject();
        writer.name("id").value(id);
        writer.name("composer").value(composer);
        writer.name("difficulty").value(difficulty);
        writer.endObject();
    }

    /**
     * The reader must be at the start of an object, and it is left just past that object.
     */
    public final void read(JsonReader reader) throws IOException
    {
        // Unknown fields are skipped; an explicit null keeps the field's current value.
        reader.beginObject();
        while (reader.hasNext()) {
            String field = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
            } else if ("id".equals(field)) {
                id = reader.nextString();
            } else if ("composer".equals(field)) {
                composer = reader.nextString();
            } else if ("difficulty".equals(field)) {
                // nextInt also accepts a quoted number, but throws on a fraction such as 2.5.
                difficulty = reader.nextInt();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }
}
