package obnotix.android.shared.minipiano.songs.dialog.json;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/** Gson type of the catalog's category list. */
public final class CategoryListTypeToken extends TypeToken<List<JSONSongCategory>> {
}
