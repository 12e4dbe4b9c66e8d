package com.jalravex.hebeiyidong.onekeyshare;

import java.util.HashMap;

/**
 * 分享前按平台修改分享内容的回调。
 * paramsToShare 的键: title, titleUrl, text, imageUrl, url, site, siteUrl, comment, address
 */
public interface ShareContentCustomizeCallback {
    void onShare(String platform, HashMap<String, String> paramsToShare);
}
