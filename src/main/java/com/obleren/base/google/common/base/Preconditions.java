package com.obleren.base.google.common.base;

/**
 * Argument checks for the helpers of this package.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /**
     * Returns the reference unchanged, or throws a NullPointerException when it is null.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
