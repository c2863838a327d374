/** Stand-in for Answers' ContentViewEvent: the name of the screen viewed. */
package com.crashlytics.android.answers;

public class ContentViewEvent {

    private String mContentName;

    public ContentViewEvent putContentName(String contentName) {
        mContentName = contentName;
        return this;
    }

    @Override
    public String toString() {
        return "ContentViewEvent " + mContentName;
    }
}
