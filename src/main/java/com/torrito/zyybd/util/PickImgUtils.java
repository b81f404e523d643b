/*
 * Reads the whole content behind a picked image's Uri into memory; an IOException from opening or
 * reading reaches the caller.
 */
package com.torrito.zyybd.util;

import android.content.ContentResolver;
import android.net.Uri;

import com.torrito.zyybd.net.HttpPostClient;

import java.io.IOException;

/**
 * 相册选图工具
 */
public class PickImgUtils {

    /**
     * 读出所选图片的全部字节
     */
    public static byte[] getURIBytes(ContentResolver resolver, Uri uri) throws IOException {
        return HttpPostClient.readAll(resolver.openInputStream(uri));
    }
}
