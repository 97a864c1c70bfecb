/*
 * Draws its drawable clipped to a circle over a translucent ring. Each onDraw renders the drawable
 * into an offscreen square bitmap. It masks that bitmap with the opaque circle from makeSrc, using
 * the DST_IN paint. It then paints the halo from makeHalo and the masked bitmap onto the view
 * canvas, both at the top-left corner. The mask is smaller than the halo by the portrait_margin
 * dimension, so the halo shows only as a ring of that width.
 */
package com.cyrarix.qianxun.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cyrarix.qianxun.R;

/**
 * 圆形裁减的ImageView<br>
 * 将图片裁剪为圆形，并在外圈绘制一个半透明的光环
 */
public class CircleImageView extends ImageView {
    /**
     * Shared by every onDraw, so the mode object is built once in the constructor rather than on
     * each draw.
     */
    private Xfermode mXfermode;
    private Paint paint;

    //声明构造器
    public CircleImageView(Context context, AttributeSet attr) {
        super(context, attr);
        // DST_IN：只保留与圆形遮罩相交的区域
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint = new Paint();
    }

    public CircleImageView(Context context) {
        this(context, null);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas c) {
        int width = 0;
        // The square side is the shorter view edge, so the circle always fits; a zero-sized view
        // makes width 0 and has nothing to draw, and createBitmap rejects a zero size.
        if (this.getHeight() > this.getWidth()) {
            width = this.getWidth();
        } else {
            width = this.getHeight();
        }
        if (width == 0) {
            return;
        }
        Bitmap bmp = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        paint.setColor(0xf7f7f7);

        // 画一个正方形
        canvas.drawRect(0, 0, width, width, paint);
        Drawable localDrawable = getDrawable();
        if (null != localDrawable) {
            // 图片的原始宽和高
            int w = localDrawable.getIntrinsicWidth();
            int h = localDrawable.getIntrinsicHeight();

            // Scales by the drawable's shorter side so that side equals width and the longer one
            // overflows. For a 200x100 drawable and width 50, h is not greater than w, so scale =
            // 50/100 = 0.5 and the bounds are 100x50. The part past x = 50 lies outside the bitmap
            // and is dropped, so the picture is anchored at the left, not centered.
            float scale = 1;
            if (h > w) {
                scale = (float) width / (float) w;
            } else {
                scale = (float) width / (float) h;
            }
            localDrawable.setBounds(0, 0, (int) (w * scale), (int) (h * scale));// 图片无论是多大,都填充整个区域
            localDrawable.draw(canvas);
        }

        // reset clears the color used for the square, so the mask is drawn with only filtering,
        // anti-aliasing and the DST_IN mode.
        paint.reset(); // 重置
        paint.setFilterBitmap(true);// 滤波
        paint.setAntiAlias(true); // 定义画笔的抗锯齿模式
        paint.setXfermode(mXfermode);// 画笔模式

        // 这是遮罩
        canvas.drawBitmap(this.makeSrc(width), 0, 0, paint);
        // 先画外圈光环，再把裁剪好的图片画在上面
        c.drawBitmap(this.makeHalo(width), 0, 0, null);
        c.drawBitmap(bmp, 0, 0, null);
    }

    // 圆形遮罩，作为Xfermode的Src，半径减去边距
    private Bitmap makeSrc(int width) {
        int margin = (int) this.getResources().getDimension(R.dimen.portrait_margin);
        System.out.println("圆：" + margin);
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(0xFFFFFFFF);
        // The mask radius is shrunk by portrait_margin so the halo from makeHalo shows as a ring
        // of that width.
        c.drawCircle(width / 2, width / 2, width / 2 - margin, p);
        return bitmap;
    }

    // 外圈的半透明光环
    private Bitmap makeHalo(int width) {
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(0x55a6caff);
        c.drawCircle(width / 2, width / 2, width / 2, p);
        return bitmap;
    }
}
