/*
 * Holds one process-wide Volley RequestQueue whose HTTP stack rewrites every request URL through
 * NetUtils.serverUrl; initRequestQueue must run before getRequestQueue, which otherwise throws a
 * RuntimeException.
 */
package com.torrizo.hilolive.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.torrizo.hilolive.utils.NetUtils;

public class RequestQueueHolder {

    private static RequestQueue requestQueue;

    public synchronized static void initRequestQueue(Context context) {
        // The method is already synchronized on the class, so the queue is created once even with
        // concurrent callers.
        if (requestQueue == null) {
            synchronized (RequestQueueHolder.class) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
                        @Override
                        public String rewriteUrl(String originalUrl) {
                            return NetUtils.serverUrl(originalUrl);
                        }
                    }));
                }
            }
        }
        // start is called on every init call, not only the first.
        requestQueue.start();
    }

    public static RequestQueue getRequestQueue() {
        if (requestQueue != null) {
            return requestQueue;
        } else {
            throw new RuntimeException("请先初始化mRequestQueue");
        }

    }

}
