/*
 * Adjusts shared content per platform; only ShortMessage is changed, by putting the title in front
 * of the text.
 */
package com.jalravex.hebeiyidong.demo;

import com.jalravex.hebeiyidong.onekeyshare.ShareContentCustomizeCallback;

import java.util.HashMap;

/**
 * 按平台修改分享内容
 */
public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

    @Override
    public void onShare(String platform, HashMap<String, String> paramsToShare) {
        // 短信没有标题, 把标题放到正文前面
        if ("ShortMessage".equals(platform)) {
            String title = paramsToShare.get("title");
            String text = paramsToShare.get("text");
            // Title Sale with text U becomes Sale U; a text already starting with Sale is left
            // alone.
            if (title != null && title.length() > 0 && (text == null || !text.startsWith(title))) {
                paramsToShare.put("text", title + " " + (text == null ? "" : text));
            }
        }
    }
}
