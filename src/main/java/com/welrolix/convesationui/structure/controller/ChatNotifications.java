/*
 * Groups string keys for chat notifications about form submission results and language changes, as
 * constants of a source-only annotation.
 */
package com.welrolix.convesationui.structure.controller;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ChatNotifications {
    String PostChatFormSubmissionResults = "postchat_submission_results";
    String UnavailabilityFormSubmissionResults = "unavailability_submission_results";
    String LanguageChanged = "language_changed";
}
