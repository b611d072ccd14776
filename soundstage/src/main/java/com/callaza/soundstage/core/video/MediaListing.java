package com.callaza.soundstage.core.video;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Filters a media listing by a typed query. */
public final class MediaListing {
    private MediaListing() {}

    /** The names holding every word of the query, ignoring case. */
    public static List<String> filter(List<String> names, String query) {
        // Lower-cased, trimmed and split on whitespace. A blank query leaves one empty word, which
        // every name contains, so every name is kept.
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        // Words match as substrings in any order: "foo bar" keeps "Bar_Foo.mp3".
        return names.stream().filter(name -> Arrays.stream(words).allMatch(name.toLowerCase(Locale.ROOT)::contains)).toList();
    }
}
