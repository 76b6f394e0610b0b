/*
 * drawViewfinder only invalidates the view, so each redraw recomputes the square from the current
 * view size.
 */
package com.google.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Darkens the camera preview outside a centred square that frames the QR code.
 */
public final class ViewfinderView extends View {

    private final Paint paint = new Paint();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // On a 1080x1920 view the side is 1080 * 3 / 5 = 648, left is 216 and top is 636.
        int side = Math.min(width, height) * 3 / 5;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        paint.setColor(0x60000000);
        // The four rectangles cover everything outside the square without overlapping it, so the
        // framed area stays undimmed.
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, top + side, paint);
        canvas.drawRect(left + side, top, width, top + side, paint);
        canvas.drawRect(0, top + side, width, height, paint);
        paint.setColor(0xFF0073C8);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawRect(left, top, left + side, top + side, paint);
        // The style goes back to FILL so the next draw dims with filled rectangles rather than
        // outlines.
        paint.setStyle(Paint.Style.FILL);
    }

    public void drawViewfinder() {
        invalidate();
    }
}
