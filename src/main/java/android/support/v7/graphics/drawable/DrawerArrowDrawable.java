/*
 * Draws a stroked three-line icon that morphs between three horizontal bars and an arrow as
 * progress goes from 0 to 1. The constructor reads colour, thickness and sizes from the theme's
 * drawer-arrow style, partly through the setters. The setters and setProgress store a value and
 * invalidate only when it differs. draw builds a path centred on the origin from interpolated
 * lengths, angles and offsets. It then translates the path into the bounds and rotates it so the
 * arrow points left or right, following the direction field and the layout direction.
 */
package android.support.v7.graphics.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.appcompat.R;

public class DrawerArrowDrawable extends Drawable
{
    /**
     * Angle between each arrow-head line and the shaft, in radians; the static block sets it to 45
     * degrees.
     */
    private static final float ARROW_ANGLE;
    private float arrowHeadLength;
    /**
     * Half the stroke width times cos 45°, recomputed in setBarThickness; for example, a thickness
     * of 2 gives about 0.71. At full progress it trims the shaft ends and sets where the head
     * lines start.
     */
    private float arrowOffset;
    private float arrowShaftLength;
    private float barLength;
    /**
     * Used as both intrinsic width and height; it is read from drawableSize and is final.
     */
    private final int size;
    private float gap;
    private boolean spin;
    private final Paint paint;
    private final Path path;
    private float progress;
    private boolean flip;
    /**
     * Starts at 2, which draw handles in its default branch; no shown code changes it.
     */
    private int direction;

    public DrawerArrowDrawable(final Context context) {
        this.paint = new Paint();
        this.path = new Path();
        this.flip = false;
        this.direction = 2;
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.MITER);
        this.paint.setStrokeCap(Paint.Cap.BUTT);
        this.paint.setAntiAlias(true);
        // Unset attributes fall back to 0, or to true for spinBars. The TypedArray is recycled at
        // the end, so every read must come before that.
        final TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(null, R.styleable.DrawerArrowToggle, R.attr.drawerArrowStyle, R.style.Base_Widget_AppCompat_DrawerArrowToggle);
        this.setColor(obtainStyledAttributes.getColor(R.styleable.DrawerArrowToggle_color, 0));
        this.setBarThickness(obtainStyledAttributes.getDimension(R.styleable.DrawerArrowToggle_thickness, 0.0f));
        this.setSpin(obtainStyledAttributes.getBoolean(R.styleable.DrawerArrowToggle_spinBars, true));
        // Gap, bar length and head length are rounded to whole pixels, while the shaft length is
        // kept as read.
        this.setGap((float)Math.round(obtainStyledAttributes.getDimension(R.styleable.DrawerArrowToggle_gapBetweenBars, 0.0f)));
        this.size = obtainStyledAttributes.getDimensionPixelSize(R.styleable.DrawerArrowToggle_drawableSize, 0);
        this.barLength = (float)Math.round(obtainStyledAttributes.getDimension(R.styleable.DrawerArrowToggle_barLength, 0.0f));
        this.arrowHeadLength = (float)Math.round(obtainStyledAttributes.getDimension(R.styleable.DrawerArrowToggle_arrowHeadLength, 0.0f));
        this.arrowShaftLength = obtainStyledAttributes.getDimension(R.styleable.DrawerArrowToggle_arrowShaftLength, 0.0f);
        obtainStyledAttributes.recycle();
    }

    public void setColor(final int color) {
        if (color != this.paint.getColor()) {
            this.paint.setColor(color);
            this.invalidateSelf();
        }
    }

    public void setBarThickness(final float strokeWidth) {
        if (this.paint.getStrokeWidth() != strokeWidth) {
            this.paint.setStrokeWidth(strokeWidth);
            // Thickness must be set through this setter rather than on paint directly, because
            // arrowOffset is derived from it here.
            this.arrowOffset = (float)(strokeWidth / 2.0f * Math.cos(DrawerArrowDrawable.ARROW_ANGLE));
            this.invalidateSelf();
        }
    }

    public void setGap(final float gap) {
        if (gap != this.gap) {
            this.gap = gap;
            this.invalidateSelf();
        }
    }

    public void setSpin(final boolean spin) {
        if (this.spin != spin) {
            this.spin = spin;
            this.invalidateSelf();
        }
    }

    public void setVerticalMirror(final boolean flip) {
        if (this.flip != flip) {
            this.flip = flip;
            this.invalidateSelf();
        }
    }

    @Override
    public void draw(final Canvas canvas) {
        final Rect bounds = this.getBounds();
        boolean flipToPointRight = false;
        // Picks the side the arrow points to at progress 1. Case 0 points left and case 1 points
        // right. Case 3 points right when the layout direction is 0, and the default branch, which
        // covers the initial 2, points right when it is 1.
        switch (this.direction) {
            case 0: {
                flipToPointRight = false;
                break;
            }
            case 1: {
                flipToPointRight = true;
                break;
            }
            case 3: {
                flipToPointRight = DrawableCompat.getLayoutDirection(this) == 0;
                break;
            }
            default: {
                flipToPointRight = DrawableCompat.getLayoutDirection(this) == 1;
                break;
            }
        }
        // This is the hypotenuse of a right isosceles triangle whose legs are arrowHeadLength, so
        // a 45° head line spans that length in both x and y. For example, a head length of 8 gives
        // about 11.31, and headX = headY = round(11.31 × cos 45°) = 8.
        final float arrowHeadBarLength = (float)Math.sqrt(2.0f * (this.arrowHeadLength * this.arrowHeadLength));
        final float headLength = lerp(this.barLength, arrowHeadBarLength, this.progress);
        final float shaftLength = lerp(this.barLength, this.arrowShaftLength, this.progress);
        final float shaftCut = Math.round(lerp(0.0f, this.arrowOffset, this.progress));
        final float headAngle = lerp(0.0f, DrawerArrowDrawable.ARROW_ANGLE, this.progress);
        // Unflipped, the path turns from -180 to 0 degrees; flipped, it turns from 0 to 180. The
        // bars look the same at either start angle, and at progress 1 the arrow faces its chosen
        // side.
        final float rotation = lerp(flipToPointRight ? 0.0f : -180.0f, flipToPointRight ? 180.0f : 0.0f, this.progress);
        final float headX = Math.round(headLength * Math.cos(headAngle));
        final float headY = Math.round(headLength * Math.sin(headAngle));
        this.path.rewind();
        // At progress 0 the outer bars sit gap + thickness from the middle one, which leaves
        // exactly gap between the stroke edges. At progress 1 they move to -arrowOffset.
        final float headOffset = lerp(this.gap + this.paint.getStrokeWidth(), -this.arrowOffset, this.progress);
        final float shaftStart = -shaftLength / 2.0f;
        // The shaft is centred on x = 0 and loses shaftCut at each end. Both head lines start from
        // its left end, so the unrotated arrow points left.
        this.path.moveTo(shaftStart + shaftCut, 0.0f);
        this.path.rLineTo(shaftLength - 2.0f * shaftCut, 0.0f);
        this.path.moveTo(shaftStart, headOffset);
        this.path.rLineTo(headX, headY);
        this.path.moveTo(shaftStart, -headOffset);
        this.path.rLineTo(headX, -headY);
        this.path.close();
        canvas.save();
        final float strokeWidth = this.paint.getStrokeWidth();
        // integer division keeps the bars on whole pixels
        final float yOffset = (int)(bounds.height() - 3.0f * strokeWidth - this.gap * 2.0f) / 4 * 2;
        canvas.translate((float)bounds.centerX(), strokeWidth * 1.5f + this.gap + yOffset);
        if (this.spin) {
            int rotationSign;
            // The XOR of pointing right and the vertical mirror picks the sign, so mirroring
            // reverses the direction of the spin.
            if (flipToPointRight ^ this.flip) {
                rotationSign = -1;
            }
            else {
                rotationSign = 1;
            }
            canvas.rotate(rotationSign * rotation);
        }
        else if (flipToPointRight) {
            canvas.rotate(180.0f);
        }
        canvas.drawPath(this.path, this.paint);
        // The restore undoes the translate and rotate so they do not leak into later drawing on
        // the canvas.
        canvas.restore();
    }

    @Override
    public void setAlpha(final int alpha) {
        if (alpha != this.paint.getAlpha()) {
            this.paint.setAlpha(alpha);
            this.invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
        this.invalidateSelf();
    }

    @Override
    public int getIntrinsicHeight() {
        return this.size;
    }

    @Override
    public int getIntrinsicWidth() {
        return this.size;
    }

    @Override
    public int getOpacity() {
        return -3;
    }

    /**
     * Serves as the lerp fraction, normally 0 to 1; it is not clamped, so values outside that
     * range extrapolate the shape.
     */
    public void setProgress(final float progress) {
        if (this.progress != progress) {
            this.progress = progress;
            this.invalidateSelf();
        }
    }

    /**
     * Fraction 0 gives start, 1 gives end and 0.5 the midpoint.
     */
    private static float lerp(final float start, final float end, final float fraction) {
        return start + fraction * (end - start);
    }

    static {
        ARROW_ANGLE = (float)Math.toRadians(45.0);
    }
}
