package com.ellaza.android.aitalk.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "intent" object of an AIUI nlp result. Object fields are kept as JSON text: data is passed
 * on as text, answer is read for its text, and semantic (an object, or an array whose first
 * element is used) is handed out as an org.json object.
 */
public class AiuiCommentBean {

    private int rc;

    private String text;

    private String service;

    private String answer;

    private String data;

    private String semantic;

    public int getRc() {
        return rc;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    /**
     * The text of the answer to speak, or null when there is none.
     */
    public String getAnswer() {
        if (answer == null || answer.isEmpty()) {
            return null;
        }
        Object parsed = JSON.parse(answer);
        if (parsed instanceof com.alibaba.fastjson.JSONObject) {
            return ((com.alibaba.fastjson.JSONObject) parsed).getString("text");
        }
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public JSONObject getSemantic() {
        if (semantic == null || semantic.isEmpty()) {
            return null;
        }
        try {
            Object parsed = JSON.parse(semantic);
            if (parsed instanceof JSONArray) {
                JSONArray array = (JSONArray) parsed;
                return array.isEmpty() ? null : new JSONObject(array.getJSONObject(0).toJSONString());
            }
            return new JSONObject(semantic);
        } catch (JSONException e) {
            return null;
        }
    }

    public void setSemantic(String semantic) {
        this.semantic = semantic;
    }
}
