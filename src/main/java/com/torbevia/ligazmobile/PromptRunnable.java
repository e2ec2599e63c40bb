/*
 * Runnable holding a string value and a boxed Boolean, both null until their setters are called,
 * so callers can pass results through it.
 */
package com.torbevia.ligazmobile;

class PromptRunnable implements Runnable {
    private String value;
    private Boolean bool;

    void setValue(String value) {
        this.value = value;
    }

    String getValue() {
        return value;
    }

    public Boolean getBoolean() {
        return bool;
    }

    public void setBoolean(Boolean bool) {
        this.bool = bool;
    }

    @Override
    public void run() {
        this.run();
    }
}
