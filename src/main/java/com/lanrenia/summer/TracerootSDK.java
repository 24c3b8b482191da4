/*
 * Runs a traceroute to a host with a hop limit of 40 and appends results to a trace.log file under
 * the Cocos2d-x writable path. Lua gets a final message through one registered function. The
 * singleton owns the log stream, which its constructor opens in append mode. CallbackLua closes
 * that stream and drops the instance, so the next getInstance call reopens the log. The
 * TracerouteWithPing worker is created once, on the UI thread, and reused for every later trace.
 */
package com.lanrenia.summer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * 单例模式
 */ 
public class TracerootSDK {
	private static TracerootSDK gInstance = null;
	private static TracerouteWithPing tracerouteWithPing = null;
	protected FileOutputStream fos = null;

	private static int mListener = 0;

	/**
	 * Passed to executeTraceroute as the hop limit for every trace.
	 */
	private static final int maxTtl = 40;
	
	private TracerootSDK() {
		super();

		// With "/trace.log" appended below, the file is "<writable>/log//trace.log". The doubled
		// slash resolves to the same file inside the log folder.
		String filePath = Cocos2dxHelper.getCocos2dxWritablePath().concat("/log/");

		try {
			File dir = new File(filePath);
			if (!dir.exists()) {
				dir.mkdir();
			}

			filePath = filePath.concat("/trace.log");
			File logFile = new File(filePath);
			if (!logFile.exists()) {
				logFile.createNewFile();
			}
			// Append mode keeps the results of earlier traces. If any step above throws, fos stays
			// null and all writes are skipped.
			fos = new FileOutputStream(new File(filePath), true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static TracerootSDK getInstance() {
		if (gInstance == null) {
			gInstance = new TracerootSDK();
		}
		return gInstance;
	}


	public static void traceroot( final String tHost ){
		GameActivity.getGameActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Created once on the UI thread and reused for every later host.
				if( tracerouteWithPing == null ){
					tracerouteWithPing = new TracerouteWithPing(GameActivity.getGameActivity());
				}
				tracerouteWithPing.executeTraceroute(tHost, maxTtl);
			}
		});

	}

	/**
	 * Flushes and closes the log stream, then passes msg to Lua on the GL thread. The next trace
	 * opens the log anew.
	 */
	public static void CallbackLua(final String msg) {
		if (getInstance().fos != null) {
			try {
				getInstance().fos.flush();
				getInstance().fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			gInstance = null;
		}

		GameActivity.getGameActivity().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// Only a positive handle is called. With no listener, the message is dropped, but
				// the log is still closed.
				if( mListener > 0 ){
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mListener, msg);
				}
			}
		});
	}

	public void WriteToFile(TracerouteContainer container) {
		// Reads the stream through getInstance(). A write after CallbackLua has dropped the
		// instance therefore creates a new instance and reopens the log.
		if (container != null && getInstance().fos != null) {
			try {
				// getBytes uses the platform default charset.
				byte[] bytes = container.toString().getBytes();
				getInstance().fos.write(bytes);
				getInstance().fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 添加脚本回调
	 * @param listener
	 */
	public static void addScriptListener(int listener){
		// Releases any earlier handle before storing the new one, so at most one Lua function is
		// held.
		removeScriptListener();
		mListener = listener;
	}

	/**
	 * 删除脚本回调
	 */
	public static void removeScriptListener(){
		if( mListener != 0 ){
			// release the old handle only, so a listener added right after stays intact
			final int oldListener = mListener;
			mListener = 0;
			// The release runs on the GL thread, where the Lua calls of this class are made.
			GameActivity.getGameActivity().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.releaseLuaFunction(oldListener);
				}
			});
		}
	}
}
