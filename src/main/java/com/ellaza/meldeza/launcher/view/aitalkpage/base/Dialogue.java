package com.ellaza.meldeza.launcher.view.aitalkpage.base;

/**
 * One bubble of the assistant's dialogue: what the user said (REQUEST), the reply (RESPONSE), or
 * an encyclopedia reply (BAIKE) whose expand holds the raw result JSON (for its image).
 */
public class Dialogue {

    public enum Type {
        REQUEST, RESPONSE, BAIKE
    }

    Type type;

    private String message;

    private String expand;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExpand() {
        return expand;
    }

    public void setExpand(String expand) {
        this.expand = expand;
    }
}
