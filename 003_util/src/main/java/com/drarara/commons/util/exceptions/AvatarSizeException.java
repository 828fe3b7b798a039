package com.drarara.commons.util.exceptions;

/**
 * Raised when file is too big for Avatar
 */
public class AvatarSizeException extends RuntimeException{
    /**
     * Unchecked, so callers need not declare it; the message is the only detail it carries.
     */
    public AvatarSizeException(String message) {
        super(message);
    }
}
