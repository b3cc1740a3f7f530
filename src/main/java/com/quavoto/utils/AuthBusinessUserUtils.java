package com.quavoto.utils;

import com.quavoto.dto.AuthBusinessUserDTO;

/**
 * Holds the business user that BusinessTokenValidateInterceptor bound to the current request thread.
 */
public class AuthBusinessUserUtils {

    private static final ThreadLocal<AuthBusinessUserDTO> USER = new ThreadLocal<>();

    public static void setUser(AuthBusinessUserDTO user) {
        USER.set(user);
    }

    public static AuthBusinessUserDTO getUser() {
        return USER.get();
    }

    public static void clear() {
        USER.remove();
    }
}
