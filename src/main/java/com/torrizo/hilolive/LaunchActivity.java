/*
 * Startup screen that starts location updates, opens the shared database session, and then, on a
 * background thread, tries to resume the last saved login. It hands off to MainActivity or
 * LoginActivity. Login state lives on the HiloLiveApplication singleton, where socketChannel and
 * connected decide whether to start TcpConnectionService, send a login message or go straight to
 * MainActivity. While a resumed login is in flight, launchLoginPending is set, and either
 * loginSuccessReceiver or a ten-second runnable posted on handler finishes this screen. A second
 * local receiver, registered only while resumed, saves a LinkD address and asks the service to
 * reconnect.
 */
package com.torrizo.hilolive;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.torrizo.hilolive.dao.HiloLiveDaoMaster;
import com.torrizo.hilolive.database.HiloLiveOpenHelper;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.service.TcpConnectionService;
import com.torrizo.hilolive.ui.LoginActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

public class LaunchActivity extends Activity {

	private final static String TAG = LaunchActivity.class.getSimpleName();

	private HiloLiveOpenHelper dbHelper;
	
	
	/**
	 * Created while the activity is constructed on the main thread, so the runnables posted to it
	 * from the login thread run on the main thread.
	 */
	Handler handler = new Handler();
	
	/**
	 * Static, so the reference is shared by every instance of this activity; only
	 * tcpServiceConnection sets and clears it.
	 */
	private static TcpConnectionService tcpService;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		
		// From API 23 location permission is asked for at runtime, and request code 1 is matched
		// in onRequestPermissionsResult; earlier versions grant it at install, so location starts
		// directly.
		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
			} else {
				initLocation();
			}
		}  else {
		    initLocation();
        }
		
		// Any exception from reading the device id, such as a SecurityException without the
		// phone-state permission, is caught and printed so onCreate carries on.
		TelephonyManager tm;
		try {
				tm = (TelephonyManager) LaunchActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
				tm.getDeviceId();
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		
		
		// The DAO session is built once per process and kept on the application object, so later
		// launches reuse it; the helper opens the database named HiloLive and the session is built
		// on its writable handle.
		if (HiloLiveApplication.getInstance().daoSession == null) {
			if (HiloLiveApplication.getInstance().dbHelper == null) {
				dbHelper = new HiloLiveOpenHelper(this);
				HiloLiveApplication.getInstance().dbHelper = new HiloLiveDaoMaster.UpgradeOpenHelper(this, "HiloLive");
			}
			
			HiloLiveApplication.getInstance().database = HiloLiveApplication.getInstance().dbHelper.getWritableDb();
			HiloLiveApplication.getInstance().daoSession = new HiloLiveDaoMaster(HiloLiveApplication.getInstance().database).newSession();
		}
		
		// When this instance is not the task root and was started by a launcher MAIN intent, the
		// app already has a running task, so this copy finishes at once and the existing screens
		// remain.
		if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
		}
		
		Log.d("look here", "LaunchActivity onCreate");
		
		
		// Resume the last login method saved in preferences; each branch falls back to the login screen after ten seconds
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					
					
					
					// The Facebook SDK is set up here, before branch 1 reads AccessToken and
					// Profile.
					FacebookSdk.sdkInitialize(getApplicationContext());
					
					SharedPreferences userInfo = LaunchActivity.this.getSharedPreferences("UserLoginInfo", MODE_PRIVATE);
					// A missing LastLoginType reads as 0, which matches no branch and opens
					// LoginActivity; missing string keys read as empty, which the per-type checks
					// below treat as no saved login.
					int lastLoginType = userInfo.getInt("LastLoginType", 0);
					String qqOpenId = userInfo.getString("qqOpenId", "");
					String qqNickName = userInfo.getString("qqNickName", "");
					String wxNickName = userInfo.getString("weixinNickName", "");
					String wxUnionId = userInfo.getString("weixinUnionid", "");
					String wbNickName = userInfo.getString("weiboNickName", "");
					String wbUid = userInfo.getString("weiboUid", "");
					String smsToken = userInfo.getString("smsToken", "");
					
					// Each resumable branch makes the same three-way choice: no socket channel yet
					// starts TcpConnectionService with connType 1; a channel that is not connected
					// gets the login message for this type; a connected channel opens MainActivity
					// and returns before the timeout is armed.
					if (lastLoginType == 1) {
						AccessToken accessToken = AccessToken.getCurrentAccessToken();
						Profile profile = Profile.getCurrentProfile();
	
						// Without both a current token and a current profile there is nothing to
						// restore, so LoginActivity opens instead.
						if (accessToken == null || profile == null) {
							Intent intent = new Intent(LaunchActivity.this, LoginActivity.class);
							startActivity(intent);
							finish();
						} else {
							Log.d(TAG, "Access Token restored, Name:" + profile.getName());
							HiloLiveApplication.getInstance().loginType = 1;
							HiloLiveApplication.getInstance().facebookUserId = accessToken.getUserId();
							HiloLiveApplication.getInstance().facebookName = profile.getName();
							
							if (HiloLiveApplication.getInstance().socketChannel == null) {
								Intent connIntent = new Intent(LaunchActivity.this, TcpConnectionService.class);
								connIntent.putExtra("connType", 1);
								startService(connIntent);
							} else if (!HiloLiveApplication.getInstance().connected) {
								HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildFacebookLoginMessage(), false);
							} else {
								Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
								startActivity(intent);
								HiloLiveApplication.getInstance().launchLoginPending = false;
								finish();
								return;
							}
							
							// launchLoginPending is a one-shot guard shared with loginSuccessReceiver.
							// Whichever of the two acts first clears it, so the other does nothing
							// and the activity finishes once. (Opening MainActivity at once returns
							// above, so it is not set again.)
							HiloLiveApplication.getInstance().launchLoginPending = true;
							// After ten seconds, if no success broadcast has cleared the flag,
							// this screen finishes; LoginActivity is opened first only when the
							// connection is still down, otherwise nothing new is started.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (HiloLiveApplication.getInstance().launchLoginPending) {
										if (!HiloLiveApplication.getInstance().connected) {
											Intent i = new Intent(LaunchActivity.this, LoginActivity.class);
											startActivity(i);
										}
										
										HiloLiveApplication.getInstance().launchLoginPending = false;
										finish();
									}
								}
							}, 10000);
						}
					} else if (lastLoginType == 5) {
						// Both the saved nickname and uid must be non-empty; for example a stored
						// weiboUid with an empty weiboNickName goes to LoginActivity.
						if (!wbNickName.equals("") && !wbUid.equals("")) {
							HiloLiveApplication.getInstance().loginType = 5;
							HiloLiveApplication.getInstance().weiboUid = wbUid;
							HiloLiveApplication.getInstance().weiboNickName = wbNickName;
							
							if (HiloLiveApplication.getInstance().socketChannel == null) {
								Intent connIntent = new Intent(LaunchActivity.this, TcpConnectionService.class);
								connIntent.putExtra("connType", 1);
								startService(connIntent);
							} else if (!HiloLiveApplication.getInstance().connected) {
								HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildWeiboLoginMessage(), false);
							} else {
								Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
								startActivity(intent);
								HiloLiveApplication.getInstance().launchLoginPending = false;
								finish();
								return;
							}
	
							HiloLiveApplication.getInstance().launchLoginPending = true;
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (HiloLiveApplication.getInstance().launchLoginPending) {
										if (!HiloLiveApplication.getInstance().connected) {
											Intent i = new Intent(LaunchActivity.this, LoginActivity.class);
											startActivity(i);
										}
										
										HiloLiveApplication.getInstance().launchLoginPending = false;
										finish();
									}
								}
								}, 10000);
						} else {
							Intent intent = new Intent(LaunchActivity.this, LoginActivity.class);
							startActivity(intent);
							finish();
						}
					} else if (lastLoginType == 4) {
						// Same rule as the other social types: the QQ open id and nickname must
						// both be non-empty to resume.
						if (!qqNickName.equals("") && !qqOpenId.equals("")) {
							
							
							HiloLiveApplication.getInstance().loginType = 4;
							HiloLiveApplication.getInstance().qqOpenId = qqOpenId;
							HiloLiveApplication.getInstance().qqNickName = qqNickName;
							
							if (HiloLiveApplication.getInstance().socketChannel == null) {
								final Intent connIntent = new Intent(LaunchActivity.this, TcpConnectionService.class);
								connIntent.putExtra("connType", 1);
								startService(connIntent);
							} else if (!HiloLiveApplication.getInstance().connected) {
								HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildQqLoginMessage(), false);
							} else {
								Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
								startActivity(intent);
								HiloLiveApplication.getInstance().launchLoginPending = false;
								finish();
								return;
							}
							
							HiloLiveApplication.getInstance().launchLoginPending = true;
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (HiloLiveApplication.getInstance().launchLoginPending) {
										if (!HiloLiveApplication.getInstance().connected) {
											Intent i = new Intent(LaunchActivity.this, LoginActivity.class);
											startActivity(i);
										}
										
										HiloLiveApplication.getInstance().launchLoginPending = false;
										finish();
									}
								}
							}, 10000);
						} else {
							Intent intent = new Intent(LaunchActivity.this, LoginActivity.class);
							startActivity(intent);
							finish();
						}
					} else if (lastLoginType == 6) {
						// Only the token is checked here, since type 6 stores no nickname.
						if (!smsToken.equals("")) {
							HiloLiveApplication.getInstance().loginType = 6;
							HiloLiveApplication.getInstance().loginToken = smsToken;
							
							if (HiloLiveApplication.getInstance().socketChannel == null) {
								final Intent connIntent = new Intent(LaunchActivity.this, TcpConnectionService.class);
								connIntent.putExtra("connType", 1);
								startService(connIntent);
							} else if (!HiloLiveApplication.getInstance().connected) {
								HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildSmsRegisterLoginMessage(), false);
							} else {
								Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
								startActivity(intent);
								HiloLiveApplication.getInstance().launchLoginPending = false;
								finish();
								return;
							}
							
							HiloLiveApplication.getInstance().launchLoginPending = true;
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (HiloLiveApplication.getInstance().launchLoginPending) {
										if (!HiloLiveApplication.getInstance().connected) {
											Intent i = new Intent(LaunchActivity.this, LoginActivity.class);
											startActivity(i);
										}
										
										HiloLiveApplication.getInstance().launchLoginPending = false;
										finish();
									}
								}
							}, 10000);
						} else {
							Intent intent = new Intent(LaunchActivity.this, LoginActivity.class);
							startActivity(intent);
							finish();
						}
					} else if (lastLoginType == 3) {
						// The union id and nickname must both be non-empty, as in the other social
						// branches.
						if (!wxNickName.equals("") && !wxUnionId.equals("")) {
							HiloLiveApplication.getInstance().loginType = 3;
							HiloLiveApplication.getInstance().weixinUnionId = wxUnionId;
							HiloLiveApplication.getInstance().weixinNickName = wxNickName;
							
							if (HiloLiveApplication.getInstance().socketChannel == null) {
								Intent connIntent = new Intent(LaunchActivity.this, TcpConnectionService.class);
								connIntent.putExtra("connType", 1);
								startService(connIntent);
							} else if (!HiloLiveApplication.getInstance().connected) {
								HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildWeixinLoginMessage(), false);
							} else {
								Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
								startActivity(intent);
								HiloLiveApplication.getInstance().launchLoginPending = false;
								finish();
								return;
							}
							
							HiloLiveApplication.getInstance().launchLoginPending = true;
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (HiloLiveApplication.getInstance().launchLoginPending) {
										if (!HiloLiveApplication.getInstance().connected) {
											Intent i = new Intent(LaunchActivity.this, LoginActivity.class);
											startActivity(i);
										}
										
										HiloLiveApplication.getInstance().launchLoginPending = false;
										finish();
									}
								}
							}, 10000);
						} else {
							Intent intent = new Intent(LaunchActivity.this, LoginActivity.class);
							startActivity(intent);
							finish();
						}
					} else if (lastLoginType == 2) {
						// Type 2 has no stored credential to check, so this branch tries to resume
						// whenever the saved type is 2.
						HiloLiveApplication.getInstance().loginType = 2;
						if (HiloLiveApplication.getInstance().socketChannel == null) {
							Intent connIntent = new Intent(LaunchActivity.this, TcpConnectionService.class);
							connIntent.putExtra("connType", 1);
							startService(connIntent);
						} else if (!HiloLiveApplication.getInstance().connected) {
							HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildRegisterMessage(), false);
						} else {
							Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
							startActivity(intent);
							HiloLiveApplication.getInstance().launchLoginPending = false;
							finish();
							return;
						}

						HiloLiveApplication.getInstance().launchLoginPending = true;
						handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (HiloLiveApplication.getInstance().launchLoginPending) {
										if (!HiloLiveApplication.getInstance().connected) {
											Intent i = new Intent(LaunchActivity.this, LoginActivity.class);
											startActivity(i);
										}
										
										HiloLiveApplication.getInstance().launchLoginPending = false;
										finish();
									}
								}
							}, 10000);
					} else {
						// Any other value, including the default 0, opens LoginActivity.
						Intent intent = new Intent(LaunchActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	private ServiceConnection tcpServiceConnection = new ServiceConnection() {
		@Override
    	public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder is cast to TcpConnectionService.LocalBinder, so this connection only fits
			// the in-process service.
			tcpService = ((TcpConnectionService.LocalBinder) service).getService();
			}
			public void onServiceDisconnected(ComponentName className) {  
				tcpService = null;  
			}  
	};
    
    @Override
    public void onRequestPermissionsResult(int requestCode,
        @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grantResults, as when the request is interrupted, counts as a denial,
                // so the toast shows and location is not started.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initLocation();
                } else {
                    Toast.makeText(this, "定位权限被拒绝", Toast.LENGTH_SHORT).show();
                }
                // Code 1 returns here without calling super; any other code falls through to
                // super.
                return;
            default:
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    
    
    
    
    
    
    // Stores the LinkD address and reconnects through the TCP service
    private BroadcastReceiver linkDConnectReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
        	Log.d(TAG, "onReceive");
        	
        	
        	// The port falls back to 12030 when the extra is absent; the ip is taken as sent and
        	// may be null.
        	String ip = intent.getStringExtra("ip");
        	int port = intent.getIntExtra("port", 12030);
        	
        	HiloLiveApplication.getInstance().linkdIp = ip;
        	HiloLiveApplication.getInstance().linkdPort = port;
        	
        	// Also kept in imageCache as strings, for example port 12030 is stored as "12030".
        	HiloLiveApplication.getInstance().imageCache.put("linkDIP", ip);
        	HiloLiveApplication.getInstance().imageCache.put("linkDPort", "" + port);
        	
        	SharedPreferences shared = context.getSharedPreferences("UserLoginInfo", MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			
        	editor.commit();
        	
        	// The service is started with connType 2 here, whereas the login branches start it
        	// with 1.
        	Intent intLinkD = new Intent(LaunchActivity.this, TcpConnectionService.class);
			intLinkD.putExtra("connType", 2);
			startService(intLinkD);
        }
	};
	
	
	/**
	 * Stays null when location permission is denied, which is why onDestroy checks it before
	 * stopping.
	 */
	public LocationClient locationClient = null;
	public BDLocationListener locationListener = new LaunchLocationListener();
	
	public class LaunchLocationListener implements BDLocationListener {

		@Override
		public void onConnectHotSpotMessage(String message, int state) {
			
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			
			// Each fix overwrites the shared coordinates, in the bd09ll type set by startLocation.
			HiloLiveApplication.getInstance().latitude = location.getLatitude();
			HiloLiveApplication.getInstance().longitude = location.getLongitude();
			Log.d("dingwei", "onReceiveLocation: 经度:" + location.getLongitude() + "纬度:" + location.getLatitude());
		}
		
	}
	
	private void initLocation() {
		// Reached from onCreate when permission is already held or below API 23, and from the
		// permission callback after a grant.
		locationClient = new LocationClient(this.getApplicationContext());
		locationClient.registerLocationListener(locationListener);
		startLocation();
	}
	
	private void startLocation() {
		LocationClientOption locOption = new LocationClientOption();
		// High-accuracy mode with the bd09ll coordinate type, so the latitude and longitude stored
		// by the listener are in that system.
		locOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		locOption.setCoorType("bd09ll");
		
		locationClient.setLocOption(locOption);
		locationClient.start();
	}
    
    
    @Override
	protected void onStart() {
		super.onStart();
		
	}

	
	
	/**
	 * Acts only while launchLoginPending is true, that is, during a login resumed from this screen.
	 * Clearing it keeps the pending ten-second runnable from also finishing the activity or
	 * opening LoginActivity.
	 */
	private BroadcastReceiver loginSuccessReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
        	if (HiloLiveApplication.getInstance().launchLoginPending) {
				Intent i = new Intent(LaunchActivity.this, MainActivity.class);
				startActivity(i);
					
				HiloLiveApplication.getInstance().launchLoginPending = false;
				finish();
			}
        }
	};
	
	
	
    
    
	
    
    
    
    @Override
	protected void onResume() {
		super.onResume();
		
		// Both receivers are registered only while resumed and removed in onPause, so broadcasts
		// sent while this screen is paused do not reach it.
		IntentFilter linkdConFilter = new IntentFilter("CREATE_LINKD_CONNECTION");
		LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(linkDConnectReceiver, linkdConFilter);
		
		IntentFilter loginSuccessFilter = new IntentFilter("LOGIN_SUCCESS_ACTION");
		LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(loginSuccessReceiver, loginSuccessFilter);
		
		
	}
    
    @Override
	protected void onPause() {
		super.onPause();
		
		LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(linkDConnectReceiver);
		LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(loginSuccessReceiver);
	}
    
    @Override
	protected void onDestroy() {
		// Skipped when initLocation never ran, for example after the permission was refused.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
		super.onDestroy();
	}
}
