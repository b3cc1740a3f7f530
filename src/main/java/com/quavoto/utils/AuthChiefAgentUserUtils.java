package com.quavoto.utils;

import com.quavoto.dto.AuthChiefAgentUserDTO;

/**
 * Holds the chief or agent user that PreAuthChiefAndAgentInterceptor bound to the current request thread.
 */
public class AuthChiefAgentUserUtils {

    private static final ThreadLocal<AuthChiefAgentUserDTO> USER = new ThreadLocal<>();

    public static void setUser(AuthChiefAgentUserDTO user) {
        USER.set(user);
    }

    public static AuthChiefAgentUserDTO getUser() {
        return USER.get();
    }

    public static void clear() {
        USER.remove();
    }
}
