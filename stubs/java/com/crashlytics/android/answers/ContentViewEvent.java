// Stand-in for Answers' ContentViewEvent (analytics service, not served here).
package com.crashlytics.android.answers;

public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {
    public ContentViewEvent putContentName(String name) {
        attributes.put("ContentName", name);
        return this;
    }

    public ContentViewEvent putContentType(String type) {
        attributes.put("ContentType", type);
        return this;
    }

    public ContentViewEvent putContentId(String id) {
        attributes.put("ContentId", id);
        return this;
    }
}
