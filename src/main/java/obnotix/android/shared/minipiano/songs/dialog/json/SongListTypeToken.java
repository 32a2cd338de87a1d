package obnotix.android.shared.minipiano.songs.dialog.json;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/** Gson type of a category's song list. */
public final class SongListTypeToken extends TypeToken<List<JSONSong>> {
}
