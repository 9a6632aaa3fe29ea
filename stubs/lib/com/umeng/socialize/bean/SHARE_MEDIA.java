package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's share targets, those the app offers.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
