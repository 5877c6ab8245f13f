// Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifDrawable (the real library's native
// decoder can't load here); only the members the app calls. It shows the resource's first frame as
// a still image and reports a completed loop every LOOP_MS while it is visible, up to the loop count
// (0 = endless), so listeners waiting for the end of the animation run.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GifDrawable extends BitmapDrawable {
    private static final long LOOP_MS = 2000;
    private final List<AnimationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int loopCount;
    private int loops;

    private final Runnable loopEnd = new Runnable() {
        @Override
        public void run() {
            if (!isVisible()) {
                return;
            }
            for (AnimationListener l : listeners) {
                l.onAnimationCompleted(loops);
            }
            loops++;
            if (loopCount == 0 || loops < loopCount) {
                handler.postDelayed(this, LOOP_MS);
            }
        }
    };

    public GifDrawable(Resources res, int id) throws IOException {
        super(res, decode(res, id));
        handler.postDelayed(loopEnd, LOOP_MS);
    }

    private static Bitmap decode(Resources res, int id) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        if (bitmap == null) {
            throw new IOException("cannot decode resource " + id);
        }
        return bitmap;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }
}
