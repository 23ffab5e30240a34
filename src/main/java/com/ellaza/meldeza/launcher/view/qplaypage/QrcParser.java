package com.ellaza.meldeza.launcher.view.qplaypage;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses QQ Music's QRC lyrics: one line per "[startMs,durationMs]" tag, words followed by their
 * own "(startMs,durationMs)" timing, possibly inside the XML attribute LyricContent="...".
 */
public class QrcParser {
    private static final Pattern LINE = Pattern.compile("^\\[(\\d+),(\\d+)\\](.*)$");
    private static final Pattern WORD_TIME = Pattern.compile("\\(\\d+,\\d+\\)");
    private static final Pattern CONTENT = Pattern.compile("LyricContent=\"([^\"]*)\"", Pattern.DOTALL);

    private final List<String> lyricList = new ArrayList<>();

    public QrcParser() {
    }

    /**
     * @return line text keyed by its start in whole seconds ("12"), as the player looks it up
     */
    public HashMap<String, String> parser(String qrc) {
        TreeMap<Long, String> lines = new TreeMap<>();
        if (!TextUtils.isEmpty(qrc)) {
            Matcher content = CONTENT.matcher(qrc);
            String text = content.find() ? content.group(1) : qrc;
            for (String raw : text.split("\\r?\\n")) {
                Matcher m = LINE.matcher(raw.trim());
                if (m.matches()) {
                    String words = WORD_TIME.matcher(m.group(3)).replaceAll("").trim();
                    lines.put(Long.parseLong(m.group(1)), words);
                }
            }
        }
        HashMap<String, String> map = new HashMap<>();
        lyricList.clear();
        for (Map.Entry<Long, String> e : lines.entrySet()) {
            String key = String.valueOf(e.getKey() / 1000L);
            if (!map.containsKey(key) || !TextUtils.isEmpty(e.getValue())) {
                map.put(key, e.getValue());
            }
            lyricList.add(e.getValue());
        }
        return map;
    }

    /** Lines in time order, from the last parse. */
    public List<String> getLyricList() {
        return lyricList;
    }
}
