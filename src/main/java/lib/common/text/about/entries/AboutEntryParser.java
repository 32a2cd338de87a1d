/*
 * Splits the text into sections keyed by lowercased tag, with entries inside them, then picks one
 * section by locale. A single pass keeps the open entry's title and summary and adds the entry to
 * the current section when the next heading begins.
 */
package lib.common.text.about.entries;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads about entries from markdown-like text and keeps those for one locale.
 *
 * <pre>
 * # en
 * ## 2. Title
 * Summary line
 * more summary
 * # de
 * ## 2. Titel
 * ...
 * </pre>
 *
 * A "# tag" line starts a language section (a language such as "de" or a language and country such
 * as "pt-BR"); each "## n. title" line starts an entry with order n, and the lines below it form
 * the summary. The locale's language-and-country section is used if there is one, else its
 * language's, else "en".
 */
public final class AboutEntryParser {
    private final Locale locale;

    public AboutEntryParser(@NonNull Locale locale) {
        this.locale = locale;
    }

    @NonNull
    public List<AboutEntry> parse(@NonNull String text) {
        Map<String, List<AboutEntry>> sections = new LinkedHashMap<>();
        List<AboutEntry> section = null;
        int order = 0;
        String title = null;
        StringBuilder summary = new StringBuilder();
        // The appended "# " line acts as a final section start that adds the last entry; it also
        // leaves an extra section under the empty tag.
        for (String rawLine : (text + "\n# ").split("\r?\n")) {
            String line = rawLine.trim();
            // A bare "#" counts too, which is what the appended line becomes after trim.
            boolean sectionStart = line.startsWith("# ") || line.equals("#");
            boolean entryStart = line.startsWith("## ");
            if ((sectionStart || entryStart) && title != null && section != null) {
                section.add(new AboutEntry(order, title, summary.toString().trim()));
                title = null;
            }
            if (sectionStart) {
                section = new ArrayList<>();
                // Tag matching ignores case: "pt-BR" is stored as "pt-br". A repeated tag replaces
                // the earlier section.
                sections.put(line.substring(1).trim().toLowerCase(Locale.ROOT), section);
            } else if (entryStart) {
                String heading = line.substring(3).trim();
                int dot = heading.indexOf(". ");
                order = 0;
                // "2. Title" gives order 2 and title "Title"; "Intro" or "2.Title" keep the whole
                // heading with order 0. Digits too large for an int make parseInt throw.
                if (dot > 0 && heading.substring(0, dot).matches("\\d+")) {
                    order = Integer.parseInt(heading.substring(0, dot));
                    heading = heading.substring(dot + 2).trim();
                }
                title = heading;
                summary.setLength(0);
            } else if (title != null && !line.isEmpty()) {
                // Non-empty lines join with single spaces; blank lines are skipped.
                if (summary.length() > 0) {
                    summary.append(' ');
                }
                summary.append(line);
            }
        }
        String language = locale.getLanguage().toLowerCase(Locale.ROOT);
        String country = locale.getCountry().toLowerCase(Locale.ROOT);
        // For locale pt_BR this tries "pt-br", then "pt", then "en"; a locale matching nothing,
        // with no "en" section, gets an empty list.
        List<AboutEntry> found = sections.get(language + "-" + country);
        if (found == null) {
            found = sections.get(language);
        }
        if (found == null) {
            found = sections.get("en");
        }
        return found != null ? found : new ArrayList<>();
    }
}
