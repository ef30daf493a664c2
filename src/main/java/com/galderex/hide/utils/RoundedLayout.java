/*
 * A FrameLayout that clips everything it draws, children included, to a rectangle with 40 dp
 * rounded corners. draw paints the normal content into an offscreen bitmap. It then erases the
 * corners through a cached alpha mask from createMask and copies the result to the real canvas.
 */
package com.galderex.hide.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

public class RoundedLayout extends FrameLayout {
    private float cornerRadius;
    private Paint maskPaint;
    private Paint bitmapPaint;

    public RoundedLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundedLayout(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private Bitmap createMask(int width, int height) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, height, paint);
        // The mask starts fully opaque, then the rounded rectangle is cleared, leaving alpha only
        // in the four corner areas outside the curve.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);
        return mask;
    }

    private Bitmap maskBitmap;

    private void init(Context context, AttributeSet attrs, int defStyle) {
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                context.getResources().getDisplayMetrics());
        this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // CLEAR erases the destination wherever the mask has alpha, so drawing the mask removes
        // just the corners.
        this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        // A zero width or height skips drawing, since a bitmap cannot be created with that size.
        if (canvas.getHeight() > 0 && canvas.getWidth() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);
            super.draw(bitmapCanvas);
            // The mask is rebuilt only when the canvas size changes, for example after a resize,
            // while the content bitmap is created on every draw.
            if (maskBitmap == null || maskBitmap.getWidth() != canvas.getWidth() || maskBitmap.getHeight() != canvas.getHeight()) {
                maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
            }
            bitmapCanvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        }
    }
}
