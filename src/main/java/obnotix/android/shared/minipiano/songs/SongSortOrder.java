/*
 * Lists the song sort orders offered as a DisplayOption; each gives a localized label from a
 * string resource and a numeric id.
 */
package obnotix.android.shared.minipiano.songs;

import android.content.Context;

import kotlin.NoWhenBranchMatchedException;

import org.jetbrains.annotations.NotNull;

import obnotix.android.shared.minipiano.AppResources.StringResources;
import obnotix.android.shared.minipiano.songs.dialog.DisplayOption;

public enum SongSortOrder implements DisplayOption {
  Title, Composer, Popularity, Difficulty, Newest;

  /**
   * The id is the declaration position, Title 0 through Newest 4, so reordering the constants
   * changes the ids.
   */
  private final long ordinalId = ordinal();

  @NotNull
  @Override
  public final String displayName(@NotNull Context context) {
    int res;
    switch (this) {
      case Newest:
        res = StringResources.sort_newest;
        break;
      case Title:
        res = StringResources.sort_title;
        break;
      case Difficulty:
        res = StringResources.sort_difficulty;
        break;
      case Popularity:
        res = StringResources.sort_popularity;
        break;
      case Composer:
        res = StringResources.sort_composer;
        break;
      // Unreachable while every constant has a case above.
      default:
        throw new NoWhenBranchMatchedException();
    }
    return context.getResources().getString(res);
  }

  @Override
  public final long getId() {
    return ordinalId;
  }
}
