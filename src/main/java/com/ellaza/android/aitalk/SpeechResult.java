package com.ellaza.android.aitalk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One recognition result: either the words heard so far (partString), or the meaning of the whole
 * sentence: intention (service), intent, the answer to speak, the raw response data and the
 * semantic slots keyed by slot name.
 */
public class SpeechResult<T> {

    private String intention;

    private String intent;

    private String speechInput;

    private String speechAnswer;

    private String response;

    private List<String> partString;

    private Map<String, T> semantics = new HashMap<>();

    public String getIntention() {
        return intention;
    }

    public void setIntention(String intention) {
        this.intention = intention;
    }

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public String getSpeechInput() {
        return speechInput;
    }

    public void setSpeechInput(String speechInput) {
        this.speechInput = speechInput;
    }

    public String getSpeechAnswer() {
        return speechAnswer;
    }

    public void setSpeechAnswer(String speechAnswer) {
        this.speechAnswer = speechAnswer;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public List<String> getPartString() {
        return partString;
    }

    public void setPartString(List<String> partString) {
        this.partString = partString;
    }

    public void addSemantic(String key, T semantic) {
        semantics.put(key, semantic);
    }

    /**
     * The slot of that name, or null when the sentence has none.
     */
    public T getSemanticFormKey(String key) {
        return semantics.get(key);
    }
}
