/*
 * Holds the user fields shared by the look-up answers, UserInfo and UserInfoExtend, with plain
 * getters and setters. Its status is stored as a number that maps onto StatusEnum.
 */
package com.quavoto.pojo;

/**
 * The user's base fields, as the token cache and the user summary index hold them.
 */
public class UserInfoBase {

    private Long userId;
    private Long mobile;
    private String nickName;
    private String headerImg;
    /**
     * The ordinal of a StatusEnum constant.
     */
    private Integer status;
    private String wxUnionId;
    private String inviteCode;

    /**
     * Normal has ordinal 0 and Frozen has ordinal 1, so reordering these constants changes the
     * meaning of every stored status; AuthChiefAgentUserDTO.status follows its own scale, where 0
     * means frozen.
     */
    public static enum StatusEnum {
        Normal, Frozen
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getMobile() {
        return mobile;
    }

    public void setMobile(Long mobile) {
        this.mobile = mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeaderImg() {
        return headerImg;
    }

    public void setHeaderImg(String headerImg) {
        this.headerImg = headerImg;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getWxUnionId() {
        return wxUnionId;
    }

    public void setWxUnionId(String wxUnionId) {
        this.wxUnionId = wxUnionId;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }
}
