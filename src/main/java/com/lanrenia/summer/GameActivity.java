/*
 * Hosts the Cocos2d-x game. onCreate publishes the activity as the static instance, hands it to
 * GameManager, registers for network changes, picks the orientation from native code and keeps the
 * screen on. With no connection at launch it shows a dialog whose only button opens Wi-Fi settings
 * and ends the process; otherwise it loads assets/config.json into GameManager and caches the
 * Wi-Fi IP address. Later network events all share the mDialog field, one blocking dialog whose
 * positive button kills the process and whose negative button swaps in a fresh copy. The observer
 * registered in onCreate is removed in onDestroy.
 */
package com.lanrenia.summer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.WindowManager;

import com.lanrenia.summer.platform.GameManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;


public class GameActivity extends Cocos2dxActivity implements NetChangeObserver{

    static String hostIPAdress = "0.0.0.0";
    /**
     * Set in onCreate and null before it; getGameActivity returns it.
     */
    public static GameActivity instance = null;

    private AlertDialog mDialog;
    /**
     * Shared by every no-network dialog built below, so all of them react to button presses the
     * same way.
     */
    private DialogInterface.OnClickListener mDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, int which) {

            // The click is handled on the UI thread, where the retry dialog can be built and shown.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // The button index is negated before it is stored, and params is not used
                    // afterwards: the positive button (-1) is index 1, the negative (-2) index 2.
                    params.put("buttonIndex", String.valueOf(-which));
                    System.out.println(-which);
                    if (-which == 1) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                    else if (-which == 2) {
                        // The retry button does not check the network itself; it just replaces the
                        // dialog with an identical one, which onConnected later dismisses when a
                        // real network type is reported.
                        mDialog.dismiss();
                        mDialog = new AlertDialog.Builder(GameActivity.this)
                                .setCancelable(false)
                                .setTitle("无网络")
                                .setMessage("-_-请确保设备已连接网络，不能就不能继续进行了咧")
                                .create();
                        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "退出", mDialogClickListener);
                        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "重试", mDialogClickListener);
                        mDialog.show();
                    }
                }
            });
            // onClick already runs on the UI thread, so runOnUiThread ran the Runnable at once;
            // this therefore dismisses the clicked dialog, not the replacement built above.
            dialog.dismiss();
        }
    };

    /**
     * Before onCreate this prints a notice and returns null, so callers must handle null.
     */
    public static GameActivity getGameActivity()
    {
        if (instance == null) {
            System.out.println("myGameScene is null game Activity is not initial yet");
        }
        return instance;
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // GameActivity should create the view
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        System.out.println("=========================================onCreate!!!!!!!!!!!!!!");
        // Set first, so static callers and GameManager can reach this activity during the rest of
        // setup.
        instance = this;
        GameManager.setActivity(this);

        // 注册网络状态的监听者
        MNetworkStateReceiver.registerNetStateObserver(this);
        // The sensor variants let the screen follow either landscape or either portrait direction,
        // as the native side selects.
        if (nativeIsLandScape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // Keep the screen on
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Check The Network Status
        if (!isNetworkConnected()) {
            // The dialog cannot be cancelled and its one button leaves the app, so without a
            // network at launch the config is never loaded.
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle("Warning");
            dlg.setMessage("current network not available~~");
            dlg.setPositiveButton("go setting",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int which) {
                            startActivity(new Intent(
                                    Settings.ACTION_WIFI_SETTINGS));
                            GameActivity.this.finish();
                            System.exit(0);
                        }
                    });
            dlg.setCancelable(false);
            dlg.show();
        }
        else { // Network is reachable

            // Called only to create the SDK's instance; the returned value is not kept.
            TracerootSDK.getInstance();

            // init the config

            try {
                StringBuilder sb = new StringBuilder();
                // Lines are joined without separators, which leaves JSON valid; a missing asset or
                // malformed JSON is caught below and printed, and setConfigs is then not called.
                InputStream is = getAssets().open("config.json");

                if (is != null) {
                    // create a InputStream
                    BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    // read
                    String str = "";
                    while ((str = br.readLine()) != null) {
                        sb.append(str);
                    }

                    // close
                    br.close();

                    GameManager.setConfigs(new JSONObject(sb.toString()));
                }
            }
            catch (Exception e) {
                System.out.println(e.getMessage());
            }

            // get the host IP address
            hostIPAdress = getHostIpAddress();

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MNetworkStateReceiver.unRegisterNetStateObserver(this);

    }

    /**
     * Returns true only when the active network is Wi-Fi, mobile or, where the platform defines
     * it, Ethernet; with no active network, or no ConnectivityManager, it returns false.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager conn = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            NetworkInfo activeNetInfo = conn.getActiveNetworkInfo();
            List<Integer> typeList = new ArrayList<Integer>();
            typeList.add(ConnectivityManager.TYPE_WIFI);
            typeList.add(ConnectivityManager.TYPE_MOBILE);
            //Get ethernet type value
            try {
                // TYPE_ETHERNET is read by reflection as a static field; where it does not exist,
                // the NoSuchFieldException is swallowed and Ethernet is simply not accepted.
                typeList.add(ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET").getInt(null));
            } catch (NoSuchFieldException e) {
                // no ethernet type on this platform
            } catch (IllegalAccessException e) {
                // just re-throw
                throw new RuntimeException(e);
            }

            if (activeNetInfo != null
                    && typeList.contains(activeNetInfo.getType())) {
                System.out.println(String.valueOf(activeNetInfo.getType()) + " name" + activeNetInfo.getTypeName()
                        + " realtype " + String.valueOf(ConnectivityManager.TYPE_MOBILE));
                return true;
            }
        }

        return false;
    }


	public String getHostIpAddress() { 
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE); 
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress(); 
	    return (ipAddress & 0xFF) + "." + 
	    ((ipAddress >>>= 8) & 0xFF) + "." +
	    ((ipAddress >>>= 8) & 0xFF) + "." + 
	    (ipAddress >>> 8 & 0xFF);
	}

	/**
	 * Returns only the value cached in onCreate; it is not refreshed when the network changes.
	 */
	public static String getLocalIpAddress() { 
		return hostIPAdress;
	}
	
	public static String getSDCardPath() {
	    String sdcardPath;
	    // Returns "" when external storage is not mounted, so callers must check for an empty
	    // path.
	    if (Environment.getExternalStorageState().equals( 
	    		Environment.MEDIA_MOUNTED)) { 
	      	sdcardPath = Environment.getExternalStorageDirectory().getPath(); 
	      	return sdcardPath; 

	    }	
	    return "";
	}

    private static native boolean nativeIsDebug();

    /**
     * Implemented in native code; onCreate uses it to choose between landscape and portrait.
     */
    private static native boolean nativeIsLandScape();

    @Override
	public void onConnected(NetType type) {
        // Any real network type only closes a dialog that is showing; NONET is treated like a
        // disconnect and builds the same blocking dialog as onDisConnected.
        if (type != NetType.NONET)
        {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
        else {
            // A dialog still open is closed first, so repeated events don't stack dialogs.
            if (mDialog != null) {
                mDialog.dismiss();
            }
            mDialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle("无网络")
                    .setMessage("-_-请确保设备已连接网络，不能就不能继续进行了咧")
                    .create();
            mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "退出", mDialogClickListener);
            mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "重试", mDialogClickListener);
            mDialog.show();

        }

    }

	@Override
	public void onDisConnected() {
        // Each disconnect shows a fresh blocking dialog, in place of one still open.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("无网络")
                .setMessage("-_-请确保设备已连接网络，不能就不能继续进行了咧")
                .create();
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "退出", mDialogClickListener);
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "重试", mDialogClickListener);
        mDialog.show();

	}

}
