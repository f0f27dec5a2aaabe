package com.welveza.business.module;

/**
 * Whether the user is a speaker of the project's live courses.
 */
public class SpeakerDetails {
    private boolean speaker;

    public boolean isSpeaker() {
        return speaker;
    }
}
