package com.quavoto.dto;

/**
 * The chief or agent user cached as JSON under chief_agent_token:<token>.
 */
public class AuthChiefAgentUserDTO {

    /**
     * 0 marks a frozen account.
     */
    private Integer status;
    private String token;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
