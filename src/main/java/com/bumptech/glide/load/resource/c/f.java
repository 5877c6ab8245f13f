/*
 * Loads bitmaps one at a time through a Glide request builder and hands each to a b_2 callback at
 * a scheduled time. e() starts a load, the a_2 target stores the bitmap and posts message 1 to the
 * handler for its target time, and a(a_2) then makes it the current frame, reports its index,
 * releases the previous one with message 2 and starts the next load. The flags d (running), e
 * (load in flight) and h (cleared) gate this cycle: a() starts it, b() stops it after the pending
 * load, and c() also releases the current frame.
 */
package com.bumptech.glide.load.resource.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.e_2;
import com.bumptech.glide.g_2;

import java.security.MessageDigest;
import java.util.UUID;

class f {
    private final b_2 a;
    /**
     * Current frame; d() reads its bitmap, and each delivered frame replaces it and releases the
     * old one.
     */
    private a_2 g;
    private final com.bumptech.glide.b.a_2 b;
    private final Handler c;
    /**
     * Set by c() and cleared by a(); while set, an arriving frame is released instead of shown.
     */
    private boolean h;
    private boolean d = false;
    /**
     * True from the start of a load until its frame is handled, so e() never runs two loads at
     * once.
     */
    private boolean e = false;
    private e_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap, Bitmap> f_3;

    static class a_2 extends com.bumptech.glide.g.b.g<Bitmap> {
        private final Handler a;
        private final int b;
        private Bitmap d;
        private final long c;

        public a_2(Handler handler, int index, long targetTime) {
            this.a = handler;
            this.b = index;
            this.c = targetTime;
        }

        public Bitmap b_() {
            return this.d;
        }

        @Override
        public void a(Bitmap resource, com.bumptech.glide.g.a.c_2<? super Bitmap> glideAnimation) {
            this.d = resource;
            Message msg = this.a.obtainMessage(1, this);
            // The target time is based on SystemClock.uptimeMillis, the clock sendMessageAtTime
            // uses, so a frame that loads early waits for its time and one that loads late is
            // handled at once.
            this.a.sendMessageAtTime(msg, this.c);
        }
    }

    private class c_2 implements Handler.Callback {
        private c_2() {
        }

        // what == 1: a frame is ready, what == 2: the target is released
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                f.this.a((a_2) msg.obj);
                return true;
            } else if (msg.what != 2) {
                return false;
            } else {
                g_2.a((a_2) msg.obj);
                return false;
            }
        }
    }

    public interface b_2 {
        void b(int index);
    }

    static class d_2 implements com.bumptech.glide.load.c_2 {
        private final UUID a;

        public d_2() {
            this(UUID.randomUUID());
        }

        d_2(UUID uuid) {
            this.a = uuid;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof d_2 ? ((d_2) o).a.equals(this.a) : false;
        }

        @Override
        public int hashCode() {
            return this.a.hashCode();
        }

        @Override
        public void a(MessageDigest messageDigest) {
            throw new UnsupportedOperationException("Not implemented");
        }
    }

    f(b_2 callback, com.bumptech.glide.b.a_2 decoder, Handler handler, e_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap, Bitmap> requestBuilder) {
        if (handler == null) {
            // Without a supplied handler, messages run on the main looper through c_2, so a(a_2)
            // and the callback run on the UI thread.
            handler = new Handler(Looper.getMainLooper(), new c_2());
        }
        this.a = callback;
        this.b = decoder;
        this.c = handler;
        this.f_3 = requestBuilder;
    }

    public f(Context context, b_2 callback, com.bumptech.glide.b.a_2 decoder, int width, int height) {
        this(callback, decoder, null, a(context, decoder, width, height, g_2.a(context).a()));
    }

    public void a(com.bumptech.glide.load.g<Bitmap> transformation) {
        if (transformation == null) {
            throw new NullPointerException("Transformation must not be null");
        }
        this.f_3 = this.f_3.b(new com.bumptech.glide.load.g[]{transformation});
    }

    public void a() {
        if (!this.d) {
            this.d = true;
            // Clearing h lets frames of the new run be shown after an earlier c().
            this.h = false;
            e();
        }
    }

    public void b() {
        // Only stops scheduling: a load already in flight still arrives and becomes the current
        // frame, but the e() that follows then does nothing.
        this.d = false;
    }

    public void c() {
        b();
        if (this.g != null) {
            g_2.a(this.g);
            this.g = null;
        }
        this.h = true;
    }

    public Bitmap d() {
        return this.g != null ? this.g.b_() : null;
    }

    private void e() {
        if (this.d && !this.e) {
            this.e = true;
            this.b.a();
            // Example: uptime 5000 and a decoder b() of 100 give a target time of 5100.
            long targetTime = SystemClock.uptimeMillis() + ((long) this.b.b());
            a_2 target = new a_2(this.c, this.b.d(), targetTime);
            // Each load gets a new d_2 holding a random UUID, and d_2 equality compares only that
            // UUID, so no two loads pass equal keys to f_3.b.
            this.f_3.b(new d_2()).a(target);
        }
    }

    void a(a_2 delayTarget) {
        if (this.h) {
            this.c.obtainMessage(2, delayTarget).sendToTarget();
            return;
        }
        a_2 previous = this.g;
        this.g = delayTarget;
        // The index reported is the one the target was created with in e().
        this.a.b(delayTarget.b);
        if (previous != null) {
            this.c.obtainMessage(2, previous).sendToTarget();
        }
        this.e = false;
        e();
    }

    /**
     * Builds the request chain the public constructor stores in f_3, sized width by height and
     * using an h built over the given pool.
     */
    private static e_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap, Bitmap> a(Context context, com.bumptech.glide.b.a_2 gifDecoder, int width, int height, com.bumptech.glide.load.b.a.c_2 bitmapPool) {
        h cacheDecoder = new h(bitmapPool);
        g loader = new g();
        com.bumptech.glide.load.b_2 decodeFormat = com.bumptech.glide.load.resource.a_2.b();
        return g_2.b(context).a(loader, com.bumptech.glide.b.a_2.class).a(gifDecoder).a(Bitmap.class).b(decodeFormat).b(cacheDecoder).b(true).b(com.bumptech.glide.load.b.b_2.NONE).b(width, height);
    }
}
