/*
 * Decodes an image at reduced size in two passes over the same bytes.
 */
package com.mirito.wxweather.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 按目标尺寸缩小解码图片
 */
public class SampledBitmapDecoder {

    /**
     * 读完并关闭流，解码出不小于 width x height 的最小采样图片；读取失败返回null。
     */
    public static Bitmap decodeSampledBitmap(InputStream in, int width, int height) {
        byte[] data;
        try {
            // The whole stream is buffered because it cannot be rewound, and the bytes are decoded
            // twice.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            data = out.toByteArray();
        } catch (IOException e) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and returns no
        // bitmap.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        // Doubles while both halved sides still reach the target. For a 1000x800 image and a
        // 200x200 target, 500x400 and then 250x200 pass, 125x100 fails, so the sample size is 4
        // and the result is 250x200.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // Returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

}
