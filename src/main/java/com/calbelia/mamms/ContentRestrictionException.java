package com.calbelia.mamms;

/**
 * Unchecked exception signalling that a content restriction was violated.
 */
public class ContentRestrictionException extends RuntimeException {

    private static final long serialVersionUID = 516136015813043499L;

    public ContentRestrictionException() {
        super();
    }

    public ContentRestrictionException(String msg) {
        super(msg);
    }

    /**
     * Wraps a checked exception so it can propagate without a throws clause.
     */
    public ContentRestrictionException(Exception e) {
        super(e);
    }
}
