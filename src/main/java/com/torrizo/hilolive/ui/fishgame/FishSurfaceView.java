/*
 * Animates fish across a transparent SurfaceView on a background thread and reports when on-screen
 * fish match a queue of wanted types near a target x position. surfaceCreated starts the render
 * thread, which calls drawFrame in a loop until surfaceDestroyed clears running and joins it. Each
 * frame clears the canvas, draws the background, removes dead fish, spawns new ones, matches
 * fishQueue against fish near targetX, and then advances each fish's sprite frame and x position.
 * fishQueue is shared with setFishQueue and guarded by its own monitor, and listener catch
 * callbacks run on the render thread.
 */
package com.torrizo.hilolive.ui.fishgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.torrizo.hilolive.R;

import java.util.LinkedList;
import java.util.List;

public class FishSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback, Runnable {

	private SurfaceHolder holder;
	/**
	 * This flag is written by the surface callbacks and read by the render loop; volatile makes
	 * the loop see the change to false.
	 */
	private volatile boolean running;
	/**
	 * The canvas is valid only between lockCanvas and unlockCanvasAndPost inside a single
	 * drawFrame call.
	 */
	private Canvas canvas;
	private Thread thread;
	private Paint paint;
	
	private Bitmap background;
	private RectF screenRect = new RectF();

	/**
	 * Both sizes are zero until onSizeChanged runs, and spawn positions and the off-screen test
	 * depend on them.
	 */
	private int viewHeight;
	private int viewWidth;

    OnFishListener listener;

    public interface OnFishListener {
        void onFishCaught(List<Fish> caughtFish);
        void onAllCaught();
        void onSurfaceClick();
    }

    Context context;

    /**
     * The row index is the fish type 0 to 5, and each row holds ten animation frames that
     * updateAndDrawFish cycles through.
     */
    int[][] spriteFrames = {
            {
                    R.mipmap.sy1, R.mipmap.sy2, R.mipmap.sy3, R.mipmap.sy4, R.mipmap.sy5,
                    R.mipmap.sy6, R.mipmap.sy7, R.mipmap.sy8, R.mipmap.sy9, R.mipmap.sy10
            },
            {
                    R.mipmap.hsy1, R.mipmap.hsy2, R.mipmap.hsy3, R.mipmap.hsy4, R.mipmap.hsy5,
                    R.mipmap.hsy6, R.mipmap.hsy7, R.mipmap.hsy8, R.mipmap.hsy9, R.mipmap.hsy10
            },
            {
                    R.mipmap.bwy1, R.mipmap.bwy2, R.mipmap.bwy3, R.mipmap.bwy4, R.mipmap.bwy5,
                    R.mipmap.bwy6, R.mipmap.bwy7, R.mipmap.bwy8, R.mipmap.bwy9, R.mipmap.bwy10
            },
            {
                    R.mipmap.sby1, R.mipmap.sby2, R.mipmap.sby3, R.mipmap.sby4, R.mipmap.sby5,
                    R.mipmap.sby6, R.mipmap.sby7, R.mipmap.sby8, R.mipmap.sby9, R.mipmap.sby10
            },
            {
                    R.mipmap.shy1, R.mipmap.shy2, R.mipmap.shy3, R.mipmap.shy4, R.mipmap.shy5,
                    R.mipmap.shy6, R.mipmap.shy7, R.mipmap.shy8, R.mipmap.shy9, R.mipmap.shy10
            },
            {
                    R.mipmap.xhy1, R.mipmap.xhy2, R.mipmap.xhy3, R.mipmap.xhy4, R.mipmap.xhy5,
                    R.mipmap.xhy6, R.mipmap.xhy7, R.mipmap.xhy8, R.mipmap.xhy9, R.mipmap.xhy10
            }
    };

	/**
	 * fishes holds what is on screen, fishQueue holds the wanted types in order, and caughtFishes
	 * collects the catches for the current queue until it empties.
	 */
	public LinkedList<Fish> fishes = new LinkedList<>();
    public LinkedList<Fish> fishQueue = new LinkedList<>();
    public LinkedList<Fish> caughtFishes = new LinkedList<>();
    // 判定捕获的横坐标
    public int targetX = 10000;
    /**
     * These are scratch values for the matching loop in updateFishes; hit is reset after each
     * queue removal.
     */
    boolean hit;
    int matchedIndex;
    int matchedPos;

	public FishSurfaceView(Context context) {
		this(context, null);
	}

	public FishSurfaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FishSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
        this.context = context;
		init();
	}

    public void setOnFishListener(OnFishListener listener) {
        this.listener = listener;
    }

	private void init() {
		holder = getHolder();
		holder.addCallback(this);
		// Putting the surface on top with a translucent format lets transparent pixels show the
		// content beneath the view.
		setZOrderOnTop(true);
		holder.setFormat(PixelFormat.TRANSLUCENT);
        setOnFishListener(listener);

		setFocusable(true);
		setFocusableInTouchMode(true);
		setKeepScreenOn(true);

		paint = new Paint();
		paint.setAntiAlias(true); // 抗锯齿
		paint.setDither(true); // 防抖

		loadBackground();

        // A click on the surface is passed straight to the listener.
        setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
                listener.onSurfaceClick();
            }
		});
	}

	private void loadBackground() {
		background = BitmapFactory.decodeResource(getResources(), R.mipmap.fish_bg);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		running = true;
		// A new render thread is started each time the surface is created.
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holes) {
		running = false;
		try {
			// The join blocks until the loop finishes its current frame, so nothing is drawn to
			// the surface after it has been destroyed.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
        while (running) {
                long start = System.currentTimeMillis();
                drawFrame();
                long end = System.currentTimeMillis();

                // 每帧至少 100 毫秒
                if (end - start < 100) {
                try {
                    // The frame time is padded to 100 ms: a 30 ms frame sleeps for 70 ms, and a
                    // frame that takes longer than 100 ms runs straight into the next one.
                    Thread.sleep(100 - (end - start));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
	}

	private void drawFrame() {
		try {
            canvas = holder.lockCanvas();

            canvas.drawColor(Color.WHITE);
            // Drawing with SRC mode replaces every pixel, the white included, with transparent,
            // which clears the previous frame on the translucent surface.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
			
			if (canvas != null) {
				drawBackground();
                updateAndDrawFish();
            }
		} catch (Exception e) {

		} finally {
            // Only a canvas that was actually locked is posted and released.
            if (canvas != null)
				holder.unlockCanvasAndPost(canvas);
		}
	}

    private void updateAndDrawFish() {
        updateFishes();

        for (int i = 0; i < fishes.size(); i++) {
            if (fishes.get(i).isAlive()) {
                int[] frames = null;
                if (fishes.get(i).getType() == 0) {
                    frames = spriteFrames[0];
                } else if (fishes.get(i).getType() == 1) {
                    frames = spriteFrames[1];
                } else if (fishes.get(i).getType() == 2) {
                    frames = spriteFrames[2];
                } else if (fishes.get(i).getType() == 3) {
                    frames = spriteFrames[3];
                } else if (fishes.get(i).getType() == 4) {
                    frames = spriteFrames[4];
                } else if (fishes.get(i).getType() == 5) {
                    frames = spriteFrames[5];
                }

                // The current sprite frame is drawn, then the index advances and wraps from the
                // last frame (9) back to 0.
                fishes.get(i).draw(canvas, frames[fishes.get(i).getCurrentIndex()]);

                if (fishes.get(i).getCurrentIndex() >= frames.length - 1) {
                    fishes.get(i).setCurrentIndex(0);
                } else {
                    fishes.get(i).setCurrentIndex(fishes.get(i).getCurrentIndex() + 1);
                }

                // Speed is subtracted, so a positive speed moves left and a negative one moves
                // right: at x=300, a speed of 10 gives 290 and a speed of -25 gives 325.
                int tempX = fishes.get(i).getCurrentX();
                tempX -= fishes.get(i).getSpeed();

                // 游出屏幕即移除
                if (tempX < -BitmapFactory.decodeResource( getResources(), frames[0]).getWidth()) {
                    // The left limit is minus the first frame's width, so a fish is removed only
                    // once it has fully left the view; i-- keeps the next fish from being skipped
                    // after the list shifts.
                    fishes.remove(fishes.get(i));
                    i--;
                } else if (tempX > viewWidth) {
                    fishes.remove(fishes.get(i));
                    i--;
                } else {
                    fishes.get(i).setCurrentX(tempX);
                }
            }
        }
    }

    private void updateFishes() {
        for (int i = 0; i < fishes.size(); i++) {
            // Fish marked as caught in an earlier frame are dropped here.
            if (!fishes.get(i).isAlive()) {
                fishes.remove(i);
            }
        }

        // At most one fish is spawned per frame while fewer than seven are on screen; createFish
        // returns null for the values 28 to 49.
        if (fishes.size() < 7) {
            int random = (int) (Math.random() * 50);
            Fish fish = createFish(random);

            for (int j = 0; j < fishes.size(); j++) {
                // A spawned type-0 fish is discarded while another type 0 is on screen, so
                // spawning never adds a second one.
                if (fishes.get(j).getType() == 0 && (random == 0 || random == 1)) {
                    fish = null;
                }
            }

            if (fish != null) {
                fishes.add(fish);
            }
        }

        // Holding the queue's lock keeps setFishQueue from changing the queue in the middle of
        // this scan.
        synchronized (fishQueue) {
        if (fishQueue.size() > 0) {
            for (int i = 0; i < fishes.size(); i++) {
                for (int j = 0; j < fishQueue.size(); j++) {
                    // With targetX 500, a fish at x 530 is 30 away, which is under 50, so it
                    // matches; at the initial 10000 a match needs an x from 9951 to 10049.
                    if (fishQueue.get(j).getType() == fishes.get(i).getType()
                            && Math.abs(fishes.get(i).getCurrentX() - targetX) < 50) {
                        // The listener receives the same list instance each time, and that list is
                        // cleared once the queue empties.
                        caughtFishes.add(new Fish(fishQueue.get(j).getType()));
                        listener.onFishCaught(caughtFishes);
                        hit = true;
                        matchedIndex = i;
                        // The caught fish is no longer drawn and is removed at the start of the
                        // next frame.
                        fishes.get(matchedIndex).setAlive(false);
                        matchedPos = j;
                        // Only the first queue entry of that type is taken for this fish; the
                        // outer loop then moves on to the next fish.
                        break;
                    }
                }

                if (hit) {
                    // The entry is removed after the inner loop, so the queue is not changed while
                    // that loop is still indexing it.
                    fishQueue.remove(matchedPos);
                    hit =false;
                    if (fishQueue.size() == 0) {
                        caughtFishes.clear();
                        listener.onAllCaught();
                    }
                }
            }
        }
        }
    }

    /**
     * Returns the first frame of the type's sprite row, or 0 for a type outside 0 to 5.
     */
    private int getFirstFrame(int type) {
        int resource = 0;
        if (type == 0) {
            resource = R.mipmap.sy1;
        } else if (type == 1) {
            resource = R.mipmap.hsy1;
        } else if (type == 2) {
            resource = R.mipmap.bwy1;
        } else if (type == 3) {
            resource = R.mipmap.sby1;
        } else if (type == 4) {
            resource = R.mipmap.shy1;
        } else if (type == 5) {
            resource = R.mipmap.xhy1;
        }

        return resource;
    }

    private Fish createFish(int kind) {
        Fish fish = null;
        // The y position runs from 20 up to viewHeight - 60: a height of 500 gives 20 to 439.
        int y = (int) ((Math.random() * (viewHeight - 80)) + 20);

        // Over the 50 possible values, types 0, 2 and 4 each get 2, type 1 gets 4, type 3 gets 8,
        // type 5 gets 10, and 22 values give no fish.
        switch (kind) {
            case 0:
            case 1:
                Bitmap shrimpBitmap = BitmapFactory.decodeResource(getResources(),
                        getFirstFrame(0));
                fish = new Fish(context, 0, 10, viewWidth, y, true);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                Bitmap crabBitmap = BitmapFactory.decodeResource(getResources(),
                        getFirstFrame(1));
                // Fish that move right start at minus their bitmap width, so they enter from
                // outside the left edge; fish that move left start at viewWidth.
                fish = new Fish(context, 1, -25, -crabBitmap.getWidth(), y, false);
                break;
            case 6:
            case 7:
                fish = new Fish(context, 2, 20, viewWidth, y, true);
                break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                Bitmap jellyfishBitmap = BitmapFactory.decodeResource(getResources(),
                        getFirstFrame(3));
                fish = new Fish(context, 3, -23, -jellyfishBitmap.getWidth(), y, false);
                break;
            case 16:
            case 17:
                fish = new Fish(context, 4, 17, viewWidth, y, true);
                break;
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
                Bitmap pikachuBitmap = BitmapFactory.decodeResource(getResources(),
                        getFirstFrame(5));
                fish = new Fish(context, 5, -35, -pikachuBitmap.getWidth(), y, false);
                break;
            default:
                break;
        }

        return fish;
    }
	
	private void drawBackground() {
		// A null source rectangle scales the whole bitmap into screenRect.
		canvas.drawBitmap(background, null, screenRect, null);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w; // 视图宽
		viewHeight =h; // 视图高
		// screenRect follows the view size, so the background is stretched to fill the view.
		screenRect.set(0, 0, viewWidth, viewHeight);

        // One fish of each type is seeded: the left-swimming ones at the right edge, the
        // right-swimming ones at the left edge. This runs on every size change, so each resize
        // adds another six.
        Fish shrimp = new Fish(context, 0, 15,
                viewWidth, 200, true);
        Fish crab = new Fish(context, 1, -30,
                0, 300, false);
        Fish shark = new Fish(context, 2, 25,
                viewWidth, 50, true);
        Fish jellyfish = new Fish(context, 3, -28,
                0, 150, false);
        Fish pikachuJ = new Fish(context, 4, 22,
                viewWidth, 350, true);
        Fish pikachu = new Fish(context, 5, -40,
                0, 450, false);

        fishes.add(shrimp);
        fishes.add(crab);
        fishes.add(shark);
        fishes.add(jellyfish);
        fishes.add(pikachuJ);
        fishes.add(pikachu);
	}

	public void setFishQueue(List<Fish> fishes) {
        // The queue contents are replaced under the lock; caughtFishes is not reset here.
        synchronized (fishQueue) {
            fishQueue.clear();
            fishQueue.addAll(fishes);
        }
    }
}
