/*
 * The fixed set of song categories, each mapped to an icon drawable and to a name shown to the
 * user. Listing code also passes the constant names on through name(), so renaming a constant
 * changes that value.
 */
package obnotix.android.shared.minipiano.songs.dialog.json;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;

import obnotix.android.shared.minipiano.AppResources;

public enum SongCategoryName
{
    Classical, Japanese, Various, Christmas, Basuri;

    public int icon()
    {
        switch (this) {
            case Japanese:
                return AppResources.DrawableRes.japaneseIcon;
            case Classical:
                return AppResources.DrawableRes.classicalIcon;
            case Christmas:
                return AppResources.DrawableRes.christmasIcon;
            case Various:
                return AppResources.DrawableRes.variousIcon;
            case Basuri:
                return AppResources.DrawableRes.basuriIcon;
            // Reached only by a constant with no case above. Each of the five current constants
            // has its own icon.
            default:
                return AppResources.DrawableRes.defaultCategoryIcon;
        }
    }

    public String displayName(@NonNull Context context)
    {
        String name;
        switch (this) {
            case Japanese:
                // Gives the name of the Japanese language in the device's default locale, for
                // example "Japanese" on an English device, rather than a string resource.
                name = Locale.JAPANESE.getDisplayLanguage();
                break;
            case Classical:
                name = context.getResources().getString(AppResources.StringResources.classical);
                break;
            case Christmas:
                name = context.getResources().getString(AppResources.StringResources.christmas);
                break;
            case Various:
                name = context.getResources().getString(AppResources.StringResources.various);
                break;
            case Basuri:
                // Not localized: the same text appears in every language.
                name = "Basuri";
                break;
            default:
                // Unreachable with the five current constants, since each one has a case that sets
                // name.
                throw new NoWhenBranchMatchedException();
        }

        Objects.requireNonNull(name);
        return name;
    }
}
