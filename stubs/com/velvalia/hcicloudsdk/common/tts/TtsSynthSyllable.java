// Stand-in for the hcicloud TTS SDK: com.velvalia.hcicloudsdk.common.tts.TtsSynthSyllable (one synthesized syllable).
package com.velvalia.hcicloudsdk.common.tts;

public class TtsSynthSyllable {
    private final String mText;
    private final int mTextStart;
    private final int mTextLength;
    private final int mSampleLength;

    public TtsSynthSyllable(String text, int textStart, int textLength, int sampleLength) {
        mText = text;
        mTextStart = textStart;
        mTextLength = textLength;
        mSampleLength = sampleLength;
    }

    public String getText() {
        return mText;
    }

    public int getTextStart() {
        return mTextStart;
    }

    public int getTextLength() {
        return mTextLength;
    }

    public int getSampleLength() {
        return mSampleLength;
    }
}
