package com.jalravex.hebeiyidong.demo;

import cn.sharesdk.framework.CustomPlatform;

/**
 * 来往: 注册到 ShareSDK 的自定义分享平台
 */
public class Laiwang extends CustomPlatform {
}
