// Stand-in for android-gif-drawable's pl.droidsonroids.gif.AnimationListener (the real library's
// native decoder can't load here); only the member the app calls.
package pl.droidsonroids.gif;

public interface AnimationListener {
    void onAnimationCompleted(int loopNumber);
}
