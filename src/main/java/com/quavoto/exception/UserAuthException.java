package com.quavoto.exception;

/**
 * Unchecked; raised when a token does not resolve to a usable user.
 */
public class UserAuthException extends RuntimeException {

    public UserAuthException(String msg) {
        super(msg);
    }
}
