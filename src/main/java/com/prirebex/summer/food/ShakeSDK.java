/*
 * Passes events from Java to one Lua callback in a Cocos2d-x game. Script code registers a
 * function handle with addScriptListener; sendEventToNative wraps a state and message as JSON and
 * calls that handle on the GL thread, and removeScriptListener releases it there. Every static
 * method reaches the activity through the lazily created singleton's mContext, so init must have
 * set it first.
 */
package com.prirebex.summer.food;

import android.util.Log;
import android.widget.Toast;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class ShakeSDK {
   private static final String TAG = "Eater";
   private static ShakeSDK gInstance = null;
   /**
    * Zero means no listener; sendEventToNative calls only a positive handle.
    */
   private static int mListener = 0;
   private Cocos2dxActivity mContext;

   public static ShakeSDK getInstance()
   {
        if(gInstance == null)
            gInstance = new ShakeSDK();
        return gInstance;
   }

   private ShakeSDK(){}
   /**
    * Builds a separate object; the static methods never see its context, because they always go
    * through getInstance().
    */
   public ShakeSDK(Cocos2dxActivity context)
   {
       mContext = context;
   }

   public void init(Cocos2dxActivity c)
   {
       mContext = c;
   }

    private static void complain(String message) {
        alert("Error: " + message);
    }

    private static void alert(String message) {
        Toast.makeText(getInstance().mContext, "pay initial " + message, Toast.LENGTH_LONG).show();
    }

    public static void addScriptListener(int listener)
    {
        // Releasing the previous handle first keeps only one Lua reference held; passing 0 just
        // clears the listener.
        removeScriptListener();
        mListener = listener;
    }

    public static void removeScriptListener()
    {
        if (mListener == 0)
            return;
        // cleared now, the old handle released later: events sent right after are dropped, and a
        // listener added right after stays intact
        final int oldListener = mListener;
        mListener = 0;
        //call lua remove listener
        ShakeSDK.getInstance().mContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.releaseLuaFunction(oldListener);
            }
        });
    }

    public static void sendEventToNative(String what , String data)
    {
        try {
            // For example, sendEventToNative("paid", "ok") sends {"state":"paid","msg":"ok"} to
            // the script.
            if(mListener > 0) {
                final JsonObject object = Json.object().add("state", what).add("msg", data);
                //call lua
                ShakeSDK.getInstance().mContext.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // mListener is read when the Runnable runs on the GL thread, not when it
                        // was posted.
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mListener, object.toString());
                    }
                });
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }
}
