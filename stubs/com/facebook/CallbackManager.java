/*
 * Stand-in for the Facebook Android SDK 4.x com.facebook.CallbackManager. The stand-in dialogs
 * answer their callbacks directly, so no activity result is ever theirs.
 */
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
