/*
 * Listener that PayLauncher registers with the dispatcher. Only onError acts: it copies token,
 * redirect and extra into the launcher and sets its resultReceived flag. Success and cancel are
 * ignored.
 */
package com.sj.pay.sdk.app.payment;

import com.sj.pay.sdk.app.listener.PayCallback2;
import com.sj.pay.sdk.app.model.PayResult;

class PayStateListener implements PayCallback2 {
    final PayLauncher launcher;

    PayStateListener(PayLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onSuccess(PayResult result) {

    }

    @Override
    public void onError(String token, String redirect, String extra) {
        launcher.payToken = token;
        launcher.payRedirect = redirect;
        launcher.payExtra = extra;
        launcher.resultReceived = true;
    }

    @Override
    public void onCancel(PayResult result) {
    }

}
