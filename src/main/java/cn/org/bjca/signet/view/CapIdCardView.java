/*
 * Draws a viewfinder overlay that darkens everything around a fixed frame and, while no result
 * bitmap is held, marks the frame's four corners with short bars. The frame spans 10% to 90% of
 * the window width and 25% to 55% of its height, while the darkened area reaches the canvas edges.
 * The mask color switches to resultColor when resultBitmap is non-null.
 */
package cn.org.bjca.signet.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

@SuppressLint("DrawAllocation")
public final class CapIdCardView extends View {

    private static final int OPAQUE = 0xFF;

    private final Paint paint;

    /**
     * Only read in onDraw, where a non-null value selects resultColor for the mask and skips the
     * corner marks.
     */
    private Bitmap resultBitmap;

    private final int maskColor;
    private final int resultColor;

    private int winWidth;
    private int winHeight;

    public CapIdCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();

        maskColor = 0x66000000;
        resultColor = 0xB0000000;

        // Window size, not view size, is captured once here, and onDraw never re-reads it, so a
        // later rotation or resize does not move the frame.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        winWidth = wm.getDefaultDisplay().getWidth();
        winHeight = wm.getDefaultDisplay().getHeight();
    }




    @SuppressLint({ "DrawAllocation", "NewApi" })
    @Override
    public void onDraw(Canvas canvas) {

        // On a 1080 by 1920 window the frame runs from x 108 to 972 and from y 480 to 1056.
        int framgGapY2=(int) (winHeight*0.25);
        int framgGapY=(int) (winHeight*0.55);

        int framgGapX=(int) (winWidth*0.9);
        int framgGapX2=(int) (winWidth*0.1);

        // Draw the exterior (i.e. outside the framingRect) darkened
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        canvas.drawRect(0, 0, width, framgGapY2, paint);
        // The +1 on the bottom and right edges leaves the frame's last row and column uncovered by
        // the mask.
        canvas.drawRect(0, framgGapY2, framgGapX2, framgGapY + 1, paint);
        canvas.drawRect(framgGapX + 1, framgGapY2, width, framgGapY + 1, paint);
        canvas.drawRect(0, framgGapY + 1, width, height, paint);

        if (resultBitmap != null) {
            paint.setAlpha(OPAQUE);
        } else {

            // Corner marks of the frame
            int linewidth=5;
            paint.setColor(0xFF0073C8);
            canvas.drawRect(framgGapX2, framgGapY2,linewidth+framgGapX2,  framgGapY2+40, paint);
            canvas.drawRect(framgGapX2, framgGapY2,  framgGapX2+40,framgGapY2+linewidth, paint);
            canvas.drawRect( framgGapX-linewidth, framgGapY2,
                    framgGapX+1,framgGapY2+40, paint);
            canvas.drawRect( framgGapX-40, framgGapY2,
                    framgGapX,framgGapY2+linewidth, paint);
            canvas.drawRect(framgGapX2, framgGapY-39,
                    linewidth+framgGapX2,framgGapY+1, paint);
            canvas.drawRect(framgGapX2, (framgGapY-linewidth),
                    framgGapX2+40,framgGapY+1, paint);
            canvas.drawRect(framgGapX-linewidth, (framgGapY-39),
                    (framgGapX+1),framgGapY+1, paint);
            canvas.drawRect((framgGapX-40), (framgGapY-linewidth),
                    framgGapX, (framgGapY+1), paint);
        }
    }




}
