/*
 * Holds in memory the bytes that FileUtils.readBytes returns for the source stream, so mark and
 * reset work at any offset and a caller can read the image size and then decode; the URL is kept
 * only for toString.
 */
package com.jalravex.hebeiyidong.img;

import com.jalravex.hebeiyidong.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 先把整张图读进内存，mark/reset 不受读取长度限制，可以先读尺寸再解码
 */
public class ImageBufferedInputStream extends ByteArrayInputStream {
    private String url;

    public ImageBufferedInputStream(InputStream in, String url) throws IOException {
        super(FileUtils.readBytes(in));
        this.url = url;
    }

    @Override
    public String toString() {
        return "ImageBufferedInputStream[" + url + "]";
    }
}
