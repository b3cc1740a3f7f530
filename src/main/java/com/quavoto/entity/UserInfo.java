package com.quavoto.entity;

import com.quavoto.pojo.UserInfoBase;

/**
 * The user that the look-ups answer with.
 */
public class UserInfo extends UserInfoBase {
}
