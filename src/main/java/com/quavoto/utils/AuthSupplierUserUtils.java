package com.quavoto.utils;

import com.quavoto.dto.AuthSupplierUserDTO;

/**
 * Holds the supplier user that SupplierTokenValidateInterceptor bound to the current request thread.
 */
public class AuthSupplierUserUtils {

    private static final ThreadLocal<AuthSupplierUserDTO> USER = new ThreadLocal<>();

    public static void setUser(AuthSupplierUserDTO user) {
        USER.set(user);
    }

    public static AuthSupplierUserDTO getUser() {
        return USER.get();
    }

    public static void clear() {
        USER.remove();
    }
}
