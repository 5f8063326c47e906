package com.crashlytics.android.answers;

/**
 * Stand-in for Fabric's Answers screen-view event: the name of the screen shown.
 */
public class ContentViewEvent {

    private String mContentName;

    public ContentViewEvent putContentName(String contentName) {
        mContentName = contentName;
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(mContentName);
    }
}
