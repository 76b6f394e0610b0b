/*
 * Overlays a signing frame on an image: after the image is drawn, the area outside a centered
 * rectangle is masked and each corner of the rectangle is marked with two short outlined bars. The
 * window size is re-read from the WindowManager on every draw, so the frame follows the current
 * display size. The frame spans 20% to 80% of the width and starts at 15% of the height, with its
 * height chosen so that width divided by height stays near 1.945.
 */
package cn.org.bjca.signet.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * View that darkens the screen outside a signing frame and marks the frame's corners
 *
 */
@SuppressLint("DrawAllocation")
public class CapSignView extends ImageView {

    /**
     * Kept only to look up the WindowManager during onDraw.
     */
    private Context context;

    Paint paint = new Paint();

    Paint maskPaint;

    public CapSignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(0xFF008CE6);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        maskPaint = new Paint();
        maskPaint.setColor(0x66000000);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int winWidth = wm.getDefaultDisplay().getWidth();
        int winHeight = wm.getDefaultDisplay().getHeight();

        int framgGapX = (int) (winWidth * 0.8);
        int framgGapX2 = (int) (winWidth * 0.2);

        // These offsets shift only the frame edges; the mask uses the unshifted gap values, so a
        // non-zero offset would move the corners away from the mask's hole.
        int fox = 0;
        int foy = 0;


        int framgGapY2 = (int) (winHeight * 0.15);
        // Example on a 1080 by 1920 window: the frame is 648 wide, 648 / 1.945 truncates to a
        // height of 333, so top is 288 and bottom is 621.
        int framgGapY = (int) (winHeight * 0.15) + (int) (winWidth * 0.6 / 1.945);


        int left = framgGapX2 + fox;
        int top = framgGapY2 + foy;
        int right = framgGapX + fox;
        int bottom = framgGapY + foy;

        Rect frame = new Rect(left, top, right, bottom);

        // Draw the exterior (i.e. outside the framingRect) darkened
        canvas.drawRect(0, 0, winWidth, framgGapY2, maskPaint);
        // The side bands run to the window bottom and the bottom band fills only between them, so
        // the four rectangles tile the outside of the frame without overlapping.
        canvas.drawRect(0, framgGapY2, framgGapX2, winHeight, maskPaint);
        canvas.drawRect(framgGapX, framgGapY2, winWidth, winHeight, maskPaint);
        canvas.drawRect(framgGapX2, framgGapY, framgGapX, winHeight, maskPaint);

        int linewidth = 2;

        // Because paint strokes at width 2, each call outlines a thin 2 by 50 box rather than
        // filling it.
        canvas.drawRect(frame.left, frame.top, frame.left + linewidth, frame.top + 50, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + 50, frame.top + linewidth, paint);
        canvas.drawRect(frame.right - 2, frame.top, frame.right + 0, frame.top + 50, paint);
        canvas.drawRect(frame.right - 50, frame.top, frame.right, frame.top + linewidth, paint);
        canvas.drawRect(frame.left, frame.bottom - 50, frame.left + linewidth, frame.bottom + 0, paint);
        canvas.drawRect(frame.left, frame.bottom - 2, frame.left + 50, frame.bottom + 0, paint);
        canvas.drawRect(frame.right - 2, frame.bottom - 50, frame.right + 0, frame.bottom + 0, paint);
        canvas.drawRect(frame.right - 50, frame.bottom - 2, frame.right, frame.bottom + 0, paint);
    }
}
