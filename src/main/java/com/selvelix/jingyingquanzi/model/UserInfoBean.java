package com.selvelix.jingyingquanzi.model;

/**
 * Target of JSONParser.getUserInfo; no caller reads any member of it.
 */
public class UserInfoBean {
}
