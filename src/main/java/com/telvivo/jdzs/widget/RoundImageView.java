/*
 * Image view that clips the canvas to a view-sized rounded rectangle before drawing the image,
 * once setCornerRadius has given a positive pixel radius. At radius zero, the default, it draws
 * like a plain image view.
 */
package com.telvivo.jdzs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

// ImageView that clips its content to rounded corners.
public class RoundImageView extends AppCompatImageView {

    /**
     * The path and rect are reused on every draw, so onDraw allocates nothing.
     */
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private int cornerRadius;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(int px) {
        cornerRadius = px;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius > 0) {
            path.reset();
            // Rebuilt from the current size on every draw, so a resized view needs no extra step.
            rect.set(0, 0, getWidth(), getHeight());
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
