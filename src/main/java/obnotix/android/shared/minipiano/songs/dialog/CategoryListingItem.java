/*
 * Holds one catalog category, its display label and its song rows. The rows start empty until
 * setSongItems fills them.
 */
package obnotix.android.shared.minipiano.songs.dialog;

import java.util.ArrayList;
import java.util.List;

import obnotix.android.shared.minipiano.songs.dialog.json.SongCategoryName;

/**
 * One category of the catalog with its songs.
 */
public final class CategoryListingItem {

    private final SongCategoryName category;
    private final String label;
    private List<SongListingItem> songs = new ArrayList<>();

    public CategoryListingItem(SongCategoryName category, String label) {
        this.category = category;
        this.label = label;
    }

    public SongCategoryName getCategory() {
        return category;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns the held list itself, so changes made through it affect this category.
     */
    public List<SongListingItem> getSongs() {
        return songs;
    }

    /**
     * Stores the caller's list by reference.
     */
    public void setSongItems(List<SongListingItem> songs) {
        this.songs = songs;
    }
}
