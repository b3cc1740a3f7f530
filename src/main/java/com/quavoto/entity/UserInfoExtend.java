package com.quavoto.entity;

/**
 * The user as read from the user summary index.
 */
public class UserInfoExtend extends UserInfo {
}
