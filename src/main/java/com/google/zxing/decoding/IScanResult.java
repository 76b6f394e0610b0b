/*
 * Declares a callback contract that exposes an Android Handler and accepts a decoding Result with
 * a Bitmap.
 */
package com.google.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;

public interface IScanResult {

    public Handler getHandler();

    public void handleDecode(Result rawResult, Bitmap barcode);
}
