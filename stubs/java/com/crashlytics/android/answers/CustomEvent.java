// Stand-in for Answers' CustomEvent (analytics service, not served here).
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {
    public CustomEvent(String eventName) {
        attributes.put("Event", eventName);
    }
}
