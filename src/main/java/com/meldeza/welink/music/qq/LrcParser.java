/*
 * Turns LRC text into a map from time key to line text, and keeps the same lines in time order for
 * getLyricList. The time tags leading each line are collected, and the rest of the line becomes
 * their text. A TreeMap orders all entries by milliseconds before any keys are made.
 */
package com.meldeza.welink.music.qq;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses LRC text ("[mm:ss.xx]line", several tags per line allowed; tags like [ti:] are skipped).
 */
public class LrcParser {
    /**
     * Minutes take 1 to 3 digits and seconds 1 or 2, with an optional 1 to 3 digit fraction after
     * '.' or ':'. "[ti:x]" never matches because "ti" is not digits.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

    private final List<String> lyricList = new ArrayList<>();

    public LrcParser() {
    }

    /**
     * @param millisKeys false: keys are whole seconds ("12"), as QPlayer looks them up; true:
     *                   keys are milliseconds
     */
    public HashMap<String, String> parser(String lrc, boolean millisKeys) {
        TreeMap<Long, String> lines = new TreeMap<>();
        if (!TextUtils.isEmpty(lrc)) {
            for (String raw : lrc.split("\\r?\\n")) {
                Matcher m = TIME_TAG.matcher(raw);
                List<Long> times = new ArrayList<>();
                int end = 0;
                // Only tags packed at the very start count: "[00:01]a[00:02]b" yields one tag
                // whose text is "a[00:02]b".
                while (m.find() && m.start() == end) {
                    long ms = Long.parseLong(m.group(1)) * 60000L + Long.parseLong(m.group(2)) * 1000L;
                    String frac = m.group(3);
                    if (frac != null) {
                        // The fraction is scaled by its digit count: ".5" is 500 ms, ".05" 50 ms
                        // and ".005" 5 ms, so "[01:02.34]" becomes 62340.
                        ms += frac.length() == 1 ? Long.parseLong(frac) * 100L
                                : frac.length() == 2 ? Long.parseLong(frac) * 10L : Long.parseLong(frac);
                    }
                    times.add(ms);
                    end = m.end();
                }
                String text = raw.substring(end).trim();
                for (Long t : times) {
                    // A line with no tag adds nothing; a later line with the same time replaces
                    // the earlier text.
                    lines.put(t, text);
                }
            }
        }
        HashMap<String, String> map = new HashMap<>();
        lyricList.clear();
        for (Map.Entry<Long, String> e : lines.entrySet()) {
            String key = String.valueOf(millisKeys ? e.getKey() : e.getKey() / 1000L);
            // With second keys several lines can share one key: a later non-empty line wins, but
            // an empty line never overwrites one already there.
            if (!map.containsKey(key) || !TextUtils.isEmpty(e.getValue())) {
                map.put(key, e.getValue());
            }
            // Every entry goes in, empty ones too, and the list is cleared at each parse, so a
            // list returned earlier changes with the next call.
            lyricList.add(e.getValue());
        }
        return map;
    }

    /** Lines in time order, from the last parse. */
    public List<String> getLyricList() {
        return lyricList;
    }
}
