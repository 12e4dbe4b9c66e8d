package com.jalravex.hebeiyidong.img;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 先把整张图读进内存，mark/reset 不受读取长度限制，可以先读尺寸再解码
 */
public class ImageBufferedInputStream extends ByteArrayInputStream {
    private String url;

    public ImageBufferedInputStream(InputStream in, String url) throws IOException {
        super(readAll(in));
        this.url = url;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return "ImageBufferedInputStream[" + url + "]";
    }
}
