/** Stand-in for Answers' CustomEvent: a name and its attributes. */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {

    private final String mName;
    /**
     * Any number or length of attributes is kept here, whereas Answers caps both.
     */
    private final Map<String, String> mAttributes = new LinkedHashMap<>();

    public CustomEvent(String name) {
        mName = name;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        mAttributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "CustomEvent " + mName + " " + mAttributes;
    }
}
