/*
 * Converts a bitmap into a scaled black-on-transparent mask.
 */
package cn.org.bjca.signet.helper.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 图片工具
 */
public class ImageUtil {

    /** 缩放到width×height，亮度高于threshold的像素变透明，其余变黑 */
    public static Bitmap toBlackWhite(Bitmap src, int threshold, int width, int height) {
        // Null input returns null instead of throwing.
        if (src == null) {
            return null;
        }
        // Uses filtered scaling; width and height must be positive, or createScaledBitmap throws.
        Bitmap scaled = Bitmap.createScaledBitmap(src, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Integer form of 0.30 R + 0.59 G + 0.11 B, ranging from 0 to 255. Pure red (255,0,0)
            // gives 76, so with threshold 128 it turns black. Alpha is ignored, so a fully
            // transparent black pixel becomes opaque black.
            int gray = (Color.red(p) * 30 + Color.green(p) * 59 + Color.blue(p) * 11) / 100;
            // The comparison is strict: gray equal to threshold stays black, and a threshold of
            // 255 or more makes no pixel transparent.
            pixels[i] = gray > threshold ? Color.TRANSPARENT : Color.BLACK;
        }
        // ARGB_8888 keeps the alpha channel, so the transparent pixels survive.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
