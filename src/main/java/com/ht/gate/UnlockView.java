/*
 * A slide-to-unlock control drawn entirely in onDraw, in a light or dark style fixed at
 * construction by the dark attribute. Pressing near the left end starts a drag, and each move adds
 * to distance. Once distance reaches the track length, the listener's onUnlock fires once for that
 * drag, and releasing snaps the knob back. The unlocked flag, set from outside, replaces the whole
 * drawing with a filled pill showing a fixed label and icon. Bitmaps, paints and rects are made
 * once and reused on every draw.
 */
package com.ht.gate;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

public class UnlockView extends View {

    private Bitmap bmUnlocked;
    private Bitmap bmUnlock;

    /**
     * Horizontal drag offset of the knob in pixels, built up from move deltas; it can go negative
     * or past the end, and onDraw clamps it.
     */
    private float distance = 0f;
    private float lastX;
    private boolean down;

    /**
     * A 7dp inset between the edge and the knob, also used to size the knob and the stroke of the
     * gradient trail.
     */
    private float padding = 0;

    private Rect srcUnlock;
    private RectF dstUnlock;

    private Rect srcUnlocked;
    private RectF dstUnlocked;

    private DrawFilter drawFilter;

    private Shader lineShader;
    private int colorLight = 0XFFFFFFFF;
    private int colorDark = 0XFF222639;

    /**
     * Translucent fills for the unlocked pill; the high byte is alpha.
     */
    private int colorUnlockedLight = 0X11C1C3CD;
    private int colorUnlockedDark = 0X1E222639;

    private Paint borderPaint;
    private float borderWidth;
    private Path borderPath;

    private String hint;

    private Typeface source_han_sans_sc_normal;
    private Typeface source_han_sans_sc_light;

    private Paint textPaint;
    private Paint linePaint;

    /**
     * preUnlock stays set for the rest of a drag so onUnlock fires at most once until ACTION_UP
     * clears it. unlocked is the outside state set by setUnlocked.
     */
    private boolean preUnlock = false;
    private boolean unlocked;

    private UnlockListener unlockListener;

    private boolean dark;

    public UnlockView(Context context) {
        this(context, null);
    }

    public UnlockView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public UnlockView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,0);
    }

    public UnlockView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Attributes are read from the layout XML only; the defStyleAttr and defStyleRes passed to
        // super are not applied to this styleable.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.UnlockView);

        hint = ta.getString(R.styleable.UnlockView_hint);
        // A missing or empty hint attribute falls back to a built-in default label.
        if (TextUtils.isEmpty(hint)) {
            hint = "滑动解锁";
        }

        dark = ta.getBoolean(R.styleable.UnlockView_dark, false);

        ta.recycle();

        source_han_sans_sc_normal = ResourcesCompat.getFont(getContext(), R.font.source_han_sans_sc_normal);
        source_han_sans_sc_light = ResourcesCompat.getFont(getContext(), R.font.source_han_sans_sc_light);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        // The border is 1dp wide. onDraw offsets the path by half of it so the stroke, centred on
        // the path, stays inside the view.
        borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics());
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        borderPath = new Path();

        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getContext().getResources().getDisplayMetrics());

        // dark is read before this point so the icons match the style; there is no setter, so the
        // style cannot change after construction.
        bmUnlock = BitmapFactory.decodeResource(getResources(), dark ? R.mipmap.icon_unlock_dark : R.mipmap.icon_unlock);
        bmUnlocked = BitmapFactory.decodeResource(getResources(), dark ? R.mipmap.icon_unlocked_dark : R.mipmap.icon_unlocked);

        srcUnlock = new Rect(0, 0, bmUnlock.getWidth(), bmUnlock.getHeight());
        dstUnlock = new RectF();

        srcUnlocked = new Rect(0, 0, bmUnlocked.getWidth(), bmUnlocked.getHeight());
        dstUnlocked = new RectF();

        // This filter adds anti-aliasing and bitmap filtering to every draw on the canvas,
        // including the bitmaps drawn with a null paint.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        // Round caps make the gradient trail end in semicircles that match the pill shape.
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        //text
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(sp2px(25));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(source_han_sans_sc_light);
    }

    public void setUnlockListener(UnlockListener unlockListener) {
        this.unlockListener = unlockListener;
    }

    /**
     * postInvalidate lets callers on any thread switch state; the next draw picks the matching
     * branch.
     */
    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.setDrawFilter(drawFilter);

        float width = getWidth();
        float height = getHeight();
        // radius is the full height minus the border and serves as the diameter of the end arcs;
        // halfRadius is the fixed start x of the trail line.
        float radius = height - borderWidth;
        float halfRadius = radius / 2;

        if (unlocked) {

            borderPaint.setColor(dark ? colorUnlockedDark : colorUnlockedLight);
            borderPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(dark ? colorDark : colorLight);
            // A corner radius of half the height gives fully round ends.
            canvas.drawRoundRect(0, 0, width, height, height / 2F, height / 2F, borderPaint);
            String text = "已解锁";
            float textWidth = textPaint.measureText(text);
            // ascent is negative, so |ascent+descent|/2 moves the baseline down from the middle
            // far enough to centre the glyphs vertically.
            float baseline = getHeight()/2f + Math.abs(textPaint.ascent() + textPaint.descent()) / 2; //基线
            // The text is shifted right by half of 32dp to leave room for the icon on its left.
            // For example, with width 400, text width 100 and 32dp = 64px, startX = (400+64)/2 -
            // 50 = 182.
            float startX = (getWidth() + dp2px(32)) / 2f - textWidth / 2;
            canvas.drawText(text, startX, baseline, textPaint);

            // The 21×26dp icon sits left of the text. With the numbers above (density 2), left =
            // (400-100-64)/2 = 118 and right = 118+42 = 160, leaving 22px before the text at 182.
            dstUnlocked.left = (width - textPaint.measureText(text) - dp2px(32)) / 2f;
            dstUnlocked.top = (height - dp2px(26)) / 2;
            dstUnlocked.right = dstUnlocked.left + dp2px(21);
            dstUnlocked.bottom = dstUnlocked.top + dp2px(26);
            canvas.drawBitmap(bmUnlocked, srcUnlocked, dstUnlocked, null);
        } else {
            //区分白色背景
            borderPaint.setStyle(Paint.Style.STROKE);
            if (dark) {
                borderPaint.setColor(colorDark);
                textPaint.setColor(colorDark);
            } else {
                borderPaint.setColor(colorLight);
                textPaint.setColor(colorLight);
            }

            borderPath.reset();
            // The path traces an outline pill inset by half the border: the top edge, the right
            // semicircle, the bottom edge, then the left semicircle.
            borderPath.moveTo(radius / 2 + borderWidth / 2, borderWidth / 2);
            borderPath.lineTo(radius / 2 + borderWidth / 2, borderWidth / 2);
            borderPath.lineTo(width - radius / 2, borderWidth / 2);
            // With forceMoveTo true, each arc starts a new contour, so the following lineTo
            // continues from the arc's end point.
            borderPath.arcTo(width - radius - borderWidth / 2, borderWidth / 2, width - borderWidth / 2, height - borderWidth / 2, -90, 180, true);

            borderPath.lineTo(radius / 2 + borderWidth / 2, height - borderWidth / 2);
            borderPath.arcTo(borderWidth / 2, borderWidth / 2, radius + borderWidth / 2, height - borderWidth / 2, 90, 180, true);
            canvas.drawPath(borderPath, borderPaint);

            // The knob is a square whose side is the height minus both paddings.
            final float bitmapOuterSize = height - padding * 2f;
            // The offset is clamped to [0, width - 2·padding - knob]. For example, with width 400,
            // height 80 and padding 14, the knob is 52 and the maximum is 334, so a drag of 500
            // draws at 334 and -20 draws at 0.
            int startX = (int)Math.max(0, Math.min(distance, getWidth() - padding * 2 - bitmapOuterSize));
            int endX = getWidth();
            // The stroke width equals the knob size, so the trail is as tall as the knob.
            linePaint.setStrokeWidth(height - padding * 2);
            if (dark) {
                // The gradient is rebuilt on every draw across the full width. Alpha rises from
                // transparent at the left to opaque at the right, so the trail behind the knob
                // gets brighter as it is dragged.
                lineShader = new LinearGradient(0, 0, endX, 0
                        , new int[]{0x222639, 0x1f222639, 0x78222639, 0xd4222639}
                        , new float[]{
                        0.0f, 0.19f, 0.42f, 1.00f
                }, Shader.TileMode.CLAMP);
            } else {
                lineShader = new LinearGradient(0, 0, endX, 0
                        , new int[]{Color.argb(0, 255, 255, 255), Color.argb(30, 255, 255, 255), Color.argb(117, 255, 255, 255), Color.argb(255, 255, 255, 255)}
                        , new float[]{
                        0.0f, 0.19f, 0.42f, 1.00f
                }, Shader.TileMode.CLAMP);
            }
            linePaint.setShader(lineShader);
            // The trail runs from halfRadius to halfRadius plus the clamped offset, so it ends
            // under the knob wherever the knob is drawn.
            canvas.drawLine(halfRadius, height/2f, halfRadius + startX, height/2f, linePaint);

            //draw center text
            drawCenterText(canvas, textPaint, hint);

            // Casting padding to int drops fractional pixels, so the knob's edges fall on whole
            // pixels.
            dstUnlock.left = (int) padding + startX;
            dstUnlock.top = (int) padding;
            dstUnlock.right = (int) (padding + bitmapOuterSize + startX);
            dstUnlock.bottom = (int) (padding + bitmapOuterSize);
            canvas.drawBitmap(bmUnlock, srcUnlock, dstUnlock, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only when the press lands inside the square at the left end, of
                // side equal to the height, where the knob rests. Other presses are taken but
                // ignored.
                if (event.getX() < getHeight() && event.getY() < getHeight()) {
                    down = true;
                    lastX = event.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Release always resets the knob and the once-per-drag latch, whether or not
                // unlock fired.
                distance = 0f;
                down = false;
                preUnlock = false;
                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (down) {
                    // The offset grows by the change in x since the previous event.
                    distance += event.getX() - lastX;
                    lastX = event.getX();
                    // The threshold equals the clamp limit in onDraw (width - 2·padding - knob
                    // size), so unlock fires as the knob reaches the right end. It is skipped
                    // while the view is already unlocked.
                    if (distance >= getWidth() - padding * 2 - (getHeight() - padding * 2) && !preUnlock && !unlocked) {
                        preUnlock = true;
                        if (unlockListener != null) {
                            unlockListener.onUnlock();
                        }
                    }
                    postInvalidate();
                }
                break;
        }
        // Returning true claims the whole gesture, so move and up events keep arriving.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The knob bitmap is recycled on detach, so a view attached again decodes it anew.
        if (bmUnlock == null) {
            bmUnlock = BitmapFactory.decodeResource(getResources(), dark ? R.mipmap.icon_unlock_dark : R.mipmap.icon_unlock);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only bmUnlock is released here; bmUnlocked is kept for the life of the view.
        if (bmUnlock != null && !bmUnlock.isRecycled()) {
            bmUnlock.recycle();
            bmUnlock = null;
        }
    }

    /**
     * 在画布中央画文字
     */
    private void drawCenterText(Canvas canvas, Paint paint, String text) {
        //获得文字宽度
        float textWidth = paint.measureText(text);

        //基线
        float baseline = getHeight()/2f + Math.abs(paint.ascent() + paint.descent()) / 2;

        //从 0 坐标开始为文字左侧，纵向居中画，x 需要让字体宽度的一半，所以需要 -textWidth/2
        float startX = getWidth()/2f - textWidth/2;
        canvas.drawText(text, startX, baseline, paint);
    }

    /**
     * Both converters cut off the fraction with a cast; for example, 25sp at a scale of 1.5 gives
     * 37.
     */
    public int sp2px(float spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getContext().getResources().
                getDisplayMetrics());
    }

    public int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getContext().getResources().
                getDisplayMetrics());
    }

    /**
     * Called on the UI thread from onTouchEvent, at most once per drag.
     */
    public interface UnlockListener {
        void onUnlock();
    }
}
