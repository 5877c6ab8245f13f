/*
 * Animates a fishing rod, a swinging line and a hook on a transparent SurfaceView, drawing on its
 * own thread about every 100 ms while the surface exists. Each frame draws rod, line and hook,
 * then advances a state machine: while idle the line swings between -40 and 40 degrees, and after
 * startCast it grows at a fixed angle until its vertical reach hits a limit, then waits hooked,
 * and shrinks back once the public retracting flag is set. Fishes handed over through
 * setHookedFishes and setRetractFishes are drawn hanging below the hook in the hooked and
 * retracting states.
 */
package com.torrizo.hilolive.ui.fishgame;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torrizo.hilolive.R;
import com.torrizo.hilolive.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FishhookView extends SurfaceView implements
        SurfaceHolder.Callback, Runnable {
    private SurfaceHolder holder;
    private Canvas canvas;
    /**
     * 0 while angle is increasing (the line end swinging right), 1 while it is decreasing.
     */
    private int swingDirection;
    public boolean retracting;
    private float swingSpeed;
    private int viewWidth;
    private int viewHeight;
    private volatile boolean running;
    /**
     * Line length in pixels from the rod tip at (viewWidth / 2, topOffset); 140 is the resting
     * length a retract returns to.
     */
    private int lineLength = 140;
    private int lineWidth = 10;
    private int topOffset = 50;
    /**
     * Line angle in degrees from straight down; positive values move the line end to the right,
     * since its x grows with sin(angle).
     */
    public int angle;
    private Paint paint;
    private RectF rodRect = new RectF();
    private RectF catcherRect = new RectF();
    private int rodResId;
    private int catcherResId;
    /**
     * extending, retracting and hooked are phases of a cast; updateState tests them in that order
     * and only while casting is true.
     */
    public boolean extending;
    public boolean hooked;
    public boolean casting;
    Bitmap rotatedCatcherBitmap, rodBitmap, catcherBitmap;
    /**
     * X of the line's end point, recomputed by every drawCatcher; e.g. at angle 0 it equals
     * viewWidth / 2.
     */
    public int hookX;
    public List<Fish> retractFishes = new LinkedList<Fish>();
    public List<Fish> hookedFishes = new LinkedList<Fish>();
    Context context;
    private int hookTipY;


    public FishhookView(Context context) {
        this(context, null);
    }

    public FishhookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FishhookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // The length read here lasts only until the first retract, which resets it to 140.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FishhookView);
        swingSpeed = a.getFloat(R.styleable.FishhookView_fishhookSwingSpeed, 0.3f);
        rodResId = a.getResourceId(R.styleable.FishhookView_fishhookRod, R.mipmap.fish_gan_tong);
        catcherResId = a.getResourceId(R.styleable.FishhookView_fishhookCatcher, R.mipmap.fish_catcher_tong);
        lineLength = a.getDimensionPixelOffset(R.styleable.FishhookView_fishhookLineLength, 40);
        lineWidth = a.getDimensionPixelOffset(R.styleable.FishhookView_fishhookLineWidth, 5);
        a.recycle();
        initView();
    }

    private void initView() {
        holder = getHolder();
        holder.addCallback(this);
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        loadBitmaps();
    }

    private void loadBitmaps() {
        rodBitmap = BitmapFactory.decodeResource(this.getResources(), rodResId);
        catcherBitmap = BitmapFactory.decodeResource(this.getResources(), catcherResId);
        hookTipY = lineLength + catcherBitmap.getHeight();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The render loop runs only while running is true; surfaceDestroyed clears it and joins
        // the thread, so no frame is drawn after the surface is gone.
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private Thread thread;
    @Override
    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            drawFrame();
            long end = System.currentTimeMillis();
            // Pads each frame to about 100 ms: a frame that took 30 ms sleeps 70 ms, and a frame
            // over 100 ms is followed at once by the next.
            if (end - start < 100) {
                try {
                    Thread.sleep(100 - (end - start));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * draw frame
     */
    private void drawFrame() {
        try {
            canvas = holder.lockCanvas();
            canvas.drawColor(Color.WHITE);
            // TRANSPARENT in SRC mode overwrites every pixel with full transparency, so only this
            // frame's drawing shows through the translucent surface.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
            if (canvas != null) {
                drawRod();
                drawLine();
                drawCatcher();
                // updateState runs after the hook is drawn and may draw fishes onto the same
                // locked canvas, so it has to stay inside this lock and unlock pair.
                updateState();
            }
        } catch (final Exception ignore) {

        } finally {
            //将画布内容提交
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private void updateState() {
        if (casting && extending) {
            if(lineLength * Math.cos(Math.PI * angle / 180) < (viewHeight - topOffset - DisplayUtils.dipToPx(context, 195))) {
                lineLength += 120;
            } else {
                extending = false;
                hooked = true;
            }
        }else if(casting && retracting){
            // Fishes are drawn before the line shrinks, so they sit at the hook end that
            // drawCatcher used for this frame.
            if (retractFishes.size() > 0) {
                drawFishes(retractFishes);
            }
            // Shrinks 120 px per frame and snaps to 140, which ends the cast; e.g. from 980 seven
            // steps reach 140 and the eighth frame clears retracting and casting.
            if (lineLength > 140) {
                lineLength -= 120;
            } else {
                lineLength = 140;
                retracting = false;
                casting = false;
            }
        }else if(casting && hooked){
            if(hookedFishes.size() > 0){
                drawFishes(hookedFishes);
            }
        }else{
            // Swinging happens only outside a cast, so a cast keeps the angle it had when
            // startCast was called. Steps of 5 from 0 land exactly on 40 and -40, so one full
            // swing takes 32 frames, about 3.2 s.
            if (swingDirection == 0 && angle >= 40) {
                swingDirection = 1;
            }
            if (swingDirection == 1 && angle <= -40) {
                swingDirection = 0;
            }
            if(swingDirection == 0){
                angle += 5;
            }else{
                angle -= 5;
            }
        }
    }

    /**
     * Types 0 to 5 each map to a bitmap resource; any other type yields 0.
     */
    private int getFishResId(int type) {
        int resId = 0;
        switch (type) {
            case 0:
                resId = R.mipmap.sy1;
                break;
            case 1:
                resId = R.mipmap.hsy1;
                break;
            case 2:
                resId = R.mipmap.bwy1;
                break;
            case 3:
                resId = R.mipmap.sby1;
                break;
            case 4:
                resId = R.mipmap.shy1;
                break;
            case 5:
                resId = R.mipmap.xhy1;
                break;
        }
        return resId;
    }

    /**
     * Stacks the fishes down from the hook tip, each rotated 90 degrees. This uses the canvas
     * locked in drawFrame, so it only draws during a frame.
     */
    public void drawFishes(List<Fish> fishes) {
        double sinValue = Math.sin(Math.PI * angle / 180);
        double cosValue = Math.cos(Math.PI * angle / 180);
        float rectTop = lineLength + catcherBitmap.getHeight();
        List<Fish> snapshot;
        // Copies under the list's own monitor, the same lock setHookedFishes and setRetractFishes
        // hold, so this render-thread loop never sees a half-replaced list.
        synchronized (fishes) {
            snapshot = new ArrayList<Fish>(fishes);
        }
        for(int i = 0; i < snapshot.size(); i++) {
            Bitmap fishBitmap = BitmapFactory.decodeResource(this.getResources(), getFishResId(snapshot.get(i).getType()));
            // 旋转角度
            Matrix matrix = new Matrix();
            matrix.postRotate(90); /*翻转90度*/
            Bitmap rotatedBitmap = Bitmap.createBitmap(fishBitmap, 0, 0, fishBitmap.getWidth(), fishBitmap.getHeight(), matrix, true);

            RectF newR = new RectF();
            // Every fish is centred on the hook end's x, while rectTop grows by half a rotated
            // bitmap height per fish, so each fish overlaps the one above by half; the -50 lifts
            // every fish 50 px.
            newR.set((float) (viewWidth / 2 + (lineLength + catcherBitmap.getHeight()) * sinValue - (rotatedBitmap.getWidth() / 2)),
                    (float) (topOffset + rectTop * cosValue - 50),
                    (float) (viewWidth / 2 + (lineLength + catcherBitmap.getHeight()) * sinValue + (rotatedBitmap.getWidth() / 2)),
                    (float) (topOffset + rectTop * cosValue + rotatedBitmap.getHeight() - 50)
            );
            // 绘制旋转鱼
            canvas.drawBitmap(rotatedBitmap, null, newR, null);
            rectTop += rotatedBitmap.getHeight() / 2;
        }
    }

    /**
     * 鱼竿
     */
    private void drawRod() {
        rodBitmap = BitmapFactory.decodeResource(this.getResources(),
                rodResId);
        // Stretches the rod bitmap over the right half of the view, from the centre to the right
        // edge, at the bitmap's own height.
        rodRect.set(viewWidth / 2, 0, viewWidth, rodBitmap.getHeight());
        canvas.drawBitmap(rodBitmap, null, rodRect, null);
    }

    /**
     * 钓线
     */
    private void drawLine() {
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(lineWidth);
        // E.g. angle 30 and lineLength 140 end the line at (viewWidth / 2 + 70, 50 + about 121).
        canvas.drawLine(viewWidth / 2,
                topOffset,
                (float) (viewWidth / 2 + lineLength * Math.sin(angle * Math.PI / 180)),
                (float) (topOffset + lineLength * Math.cos(angle * Math.PI / 180)),
                paint);
    }
    /**
     * 鱼钩
     */
    private void drawCatcher() {
        double sinValue = Math.sin(angle * Math.PI / 180);
        double cosValue = Math.cos(angle * Math.PI / 180);
        catcherBitmap = BitmapFactory.decodeResource(this.getResources(),
                catcherResId);

        // Both branches span the bitmap width across the line's end point and add width times
        // sin(angle) and cos(angle) along the line; the sign of angle picks which edge takes each
        // term, so left stays below right and top below bottom.
        if(angle <= 0) {
            catcherRect.set(
                    (float) (viewWidth / 2 + lineLength * sinValue - (catcherBitmap.getWidth() / 2 * cosValue) + catcherBitmap.getWidth() * sinValue),
                    (float) (topOffset + lineLength * cosValue + (catcherBitmap.getWidth() / 2 * sinValue)),
                    (float) (viewWidth / 2 + lineLength * sinValue + (catcherBitmap.getWidth() / 2 * cosValue)),
                    (float) (topOffset + lineLength * cosValue - (catcherBitmap.getWidth() / 2 * sinValue) + catcherBitmap.getWidth() * cosValue)
            );
        }else{
            catcherRect.set(
                    (float) (viewWidth / 2 + lineLength * sinValue - (catcherBitmap.getWidth() / 2 * cosValue)),
                    (float) (topOffset + lineLength * cosValue - (catcherBitmap.getWidth() / 2 * sinValue)),
                    (float) (viewWidth / 2 + lineLength * sinValue + (catcherBitmap.getWidth() / 2 * cosValue) + catcherBitmap.getWidth() * sinValue),
                    (float) (topOffset + lineLength * cosValue + (catcherBitmap.getWidth() / 2 * sinValue) + catcherBitmap.getWidth() * cosValue)
            );
        }

        // 旋转鱼钩
        Matrix matrix = new Matrix();
        // Rotating by -angle tilts the hook to follow the line, whose end moves right for positive
        // angles.
        matrix.postRotate(-(float)(angle));
        rotatedCatcherBitmap = Bitmap.createBitmap(catcherBitmap, 0, 0, catcherBitmap.getWidth(), catcherBitmap.getHeight(), matrix, true);

        // Once hooked, the hook is drawn upright, centred on the line end and one bitmap width
        // tall, replacing the tilted box computed above.
        if (casting && hooked) {
            catcherRect.set(
                    (float) (viewWidth / 2 + lineLength * sinValue - (catcherBitmap.getWidth() / 2)),
                    (float) (topOffset + lineLength * cosValue),
                    (float) (viewWidth / 2 + lineLength * sinValue + (catcherBitmap.getWidth() / 2)),
                    (float) (topOffset + lineLength * cosValue + catcherBitmap.getWidth())
            );
            // 绘制未旋转鱼钩
            canvas.drawBitmap(catcherBitmap, null, catcherRect, null);
        } else {
            // 绘制旋转鱼钩
            canvas.drawBitmap(rotatedCatcherBitmap, null, catcherRect, null);
        }
        hookX = (int) (viewWidth / 2 + lineLength * sinValue);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // All drawing and the cast limit read these sizes; before the first size change both are
        // 0.
        this.viewWidth = w;
        this.viewHeight = h;
    }



    public void startCast(){
        // Ignored while a cast is running; otherwise it starts extending and empties both fish
        // lists, so no fish from the previous cast is drawn.
        if(!casting){
            casting = true;
            extending = true;
            hooked = false;
            hookedFishes.clear();
            retractFishes.clear();
        }
    }

    public void setHookedFishes(List<Fish> fishes){
        // Replaces the contents rather than the list object, under the same lock drawFishes copies
        // with; the caller's list itself is not kept.
        synchronized (hookedFishes) {
            hookedFishes.clear();
            hookedFishes.addAll(fishes);
        }
    }

    public void setRetractFishes(List<Fish> fishes){
        // Same pattern as setHookedFishes, for the fishes shown while the line shrinks.
        synchronized (retractFishes) {
            retractFishes.clear();
            retractFishes.addAll(fishes);
        }
    }
}
