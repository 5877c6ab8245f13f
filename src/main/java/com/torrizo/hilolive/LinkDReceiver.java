/*
 * Logs the ip, port and uid extras of a received broadcast, and whether a cookie extra is present.
 * The port defaults to 12030 and the uid to 1 when absent, and nothing is stored.
 */
package com.torrizo.hilolive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LinkDReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {  
    	Log.d("LinkDReceiver", "onReceive");
    	
    	
    	String ip = intent.getStringExtra("ip");
    	int port = intent.getIntExtra("port", 12030);
    	String cookie = intent.getStringExtra("cookie");
    	int uid = intent.getIntExtra("uid", 1);
    	
    	Log.d("LinkDReceiver", "" + ip);
    	Log.d("LinkDReceiver", "" + port);
    	Log.d("LinkDReceiver", "cookie present: " + (cookie != null));
    	Log.d("LinkDReceiver", "" + uid);
    	
    }
}
