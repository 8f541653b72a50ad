/*
 * Plays a splash sequence on a SurfaceView: four drawable frames, decoded once in the constructor,
 * are shown one after another, each centred and faded from alpha 255 down to 0. When the surface
 * is created, a background thread runs the whole sequence. For every step it locks the holder's
 * canvas and draws through drawFrame, which reads the shared alpha, currentFrame, bitmapX and
 * bitmapY fields set by that thread. surfaceChanged updates the screen size used for centring and
 * for the background rectangle.
 */
package com.alreto.zzzssafehelper.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alreto.zzzssafehelper.R;

public class WelcomeView extends SurfaceView implements SurfaceHolder.Callback {

    private Context context;
    private Paint paint;

    private Bitmap[] frames = new Bitmap[4];
    private Bitmap currentFrame = null;

    private int alpha = 0;

    /**
     * Defaults used until surfaceChanged reports the real surface size.
     */
    private int screenWidth = 480;
    private int screenHeight = 320;
    int bitmapX;
    int bitmapY;

    public WelcomeView(Context context) {
        super(context);
        this.context = context;
        getHolder().addCallback(this);
        paint = new Paint();
        paint.setAntiAlias(true);
        int[] frameIds = {R.drawable.welcome_frame1, R.drawable.welcome_frame2, R.drawable.welcome_frame3, R.drawable.welcome_frame4};
        for (int i = 0; i < frames.length; i++) {
            frames[i] = BitmapFactory.decodeResource(getResources(), frameIds[i]);
        }
    }

    /**
     * 绘制帧
     *
     * @param canvas
     */
    public void drawFrame(Canvas canvas) {
        paint.setColor(Color.BLACK);
        paint.setAlpha(255);
        paint.setAlpha(alpha);
        //绘制矩形,Paint为矩形内填充的颜色
        canvas.drawRect(0, 0, screenWidth, screenHeight, paint);
        //绘制图片,currentFrame为当前图片,分别为图片左上角的x,y坐标,paint为画笔
        canvas.drawBitmap(currentFrame, bitmapX, bitmapY, paint);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        new Thread() {
            public void run() {
                SurfaceHolder holder = WelcomeView.this.getHolder();
                //循环背景图片数组,让他们一个一个显示
                for (int i = 0; i < frames.length; i++) {
                    //设置当前绘制的帧图片
                    currentFrame = frames[i];
                    //获取当前绘制图片的宽
                    int bitmapWidth = currentFrame.getWidth();
                    //获取当前绘制图片的高
                    int bitmapHeight = currentFrame.getHeight();
                    //将图片画在屏幕方向横竖居中位置
                    bitmapX = screenWidth / 2 - bitmapWidth / 2;
                    // Integer division: on a 480 by 320 screen a 200 by 100 frame gets x
                    // 240-100=140 and y 160-50=110. A frame larger than the screen gets negative
                    // offsets and is cropped equally on both sides.
                    bitmapY = screenHeight / 2 - bitmapHeight / 2;
                    //每张图片透明度从不透明逐渐变为绝对透明
                    int alphaStep = 255;
                    // The step goes 255, 253, ..., 1, then -1, which is clamped to 0 so the last
                    // draw is fully transparent. The step then reaches -2 and ends the loop,
                    // giving 129 draws per frame.
                    while (alphaStep > -2) {
                        Canvas c = holder.lockCanvas();
                        //设置透明度
                        if (alphaStep < 0) {
                            alphaStep = 0;
                        }
                        alpha = alphaStep;
                        synchronized (holder) {
                            //绘制帧
                            if (c != null) {
                                drawFrame(c);
                            }
                        }
                        // lockCanvas returns null while the surface cannot be drawn. The step
                        // still advances then, so those alpha levels are skipped, and only a
                        // locked canvas is unlocked and posted.
                        if (c != null) {
                            holder.unlockCanvasAndPost(c);
                        }
                        alphaStep -= 2;
                    }

                }

            }
        }.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

}
