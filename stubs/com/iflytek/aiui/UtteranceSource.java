// Part of the iFlytek AIUI/MSC stand-in (no real SDK class): the text that stands for the user's speech.
// The file named by the system property "aiui.input" holds one utterance per line; blank lines and
// lines starting with '#' are skipped. Lines are taken in order, each once; the file is read again on
// every take, so lines appended while the app runs are seen.
package com.iflytek.aiui;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class UtteranceSource {

    public static final String PROPERTY = "aiui.input";

    private static int sConsumed = 0;

    private UtteranceSource() {
    }

    private static List<String> lines() {
        List<String> out = new ArrayList<>();
        String path = System.getProperty(PROPERTY);
        if (path == null || path.isEmpty() || !Files.exists(Paths.get(path))) {
            return out;
        }
        try {
            for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
                String t = line.trim();
                if (!t.isEmpty() && !t.startsWith("#")) {
                    out.add(t);
                }
            }
        } catch (IOException e) {
            System.err.println("aiui stand-in: cannot read " + path + ": " + e);
        }
        return out;
    }

    /** Takes the next utterance, or returns null when none is left. */
    public static synchronized String next() {
        List<String> l = lines();
        if (sConsumed < l.size()) {
            return l.get(sConsumed++);
        }
        return null;
    }

    /** Forgets what was taken (tests that rewrite the file). */
    public static synchronized void reset() {
        sConsumed = 0;
    }
}
