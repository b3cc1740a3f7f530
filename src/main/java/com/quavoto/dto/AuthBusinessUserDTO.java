package com.quavoto.dto;

/**
 * The business user cached as JSON under business_user_token:<token>.
 */
public class AuthBusinessUserDTO {

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
