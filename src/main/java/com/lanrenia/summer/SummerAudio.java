/*
 * Records microphone audio to AMR files and plays audio files for a Cocos2d-x Lua script,
 * reporting each event as a JSON string to one registered Lua function. The public static entry
 * points switch to the UI thread with runOnUiThread and call private methods on the singleton,
 * which own the recorder and player. Those methods post messages to mHandler, which builds the
 * JSON and calls Lua on the GL thread. init must be called before any entry point, since each one
 * uses mContext. The event codes are 201 (record start), 200 (record stop), 601 (playing), 600
 * (play stopped) and 100 (availability).
 */
package com.lanrenia.summer;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import java.io.File;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * 音频录制
 */
public class SummerAudio {
    private static SummerAudio gInstance;
    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    private static final String TAG = SummerAudio.class.getName();
    private String audioFilePath = "";
    private static Cocos2dxActivity mContext;
    /**
     * Lua function handle. A value of 0 means no listener, and every event is then dropped.
     */
    private static int mListener = 0;
    private static final int AUDIO_RECORD_START_FLAG = 1;
    private static final int AUDIO_RECORD_STOP_FLAG = 2;
    private static final int AUDIO_PLAY_START_FLAG = 3;
    private static final int AUDIO_PLAY_STOP_FLAG = 4;

    /**
     * The no-argument Handler constructor binds this handler to the looper of the thread that
     * first initializes the class.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The listener is checked when the message is handled, not when it is posted, so
            // events posted before removeScriptListener are dropped after it.
            if( mListener == 0 ){
                return;
            }
            switch (msg.what){
                case AUDIO_RECORD_START_FLAG: {
                    final String path = (String) msg.obj;
                    mContext.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            JsonObject object = Json.object();
                            object.add("code", 201).add("state","start");
                            if( path != null){
                                object.add("path", path);
                            }
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mListener, object.toString());
                        }
                    });
                }break;
                case AUDIO_RECORD_STOP_FLAG: {
                    final String path = (String) msg.obj;
                    // getAudioTime calls stopPlaying_, which posts AUDIO_PLAY_STOP_FLAG, so Lua
                    // also receives a code 600 message after each recording stops. It runs here,
                    // on the UI thread, as every other use of the player does.
                    final double interval = getAudioTime(path);
                    mContext.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            JsonObject object = Json.object();
                            // interval is the clip duration in milliseconds, so a 2.5-second
                            // recording reports 2500 with code 200, or 0 when the file could not
                            // be opened.
                            object.add("code", 200).add("interval",interval).add("state","stop");
                            if( path != null){
                                object.add( "path" ,path);
                            }
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mListener, object.toString());
                        }
                    });
                }break;
                case AUDIO_PLAY_START_FLAG:{
                    mContext.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            JsonObject object = Json.object();
                            // msg.obj is not read for playback events. Lua only gets code 601 with
                            // state "playing".
                            object.add("code", 601).add("state", "playing");
                            String json = object.toString();
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mListener, json);
                        }
                    });
                }
                break;
                case AUDIO_PLAY_STOP_FLAG:{
                    mContext.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            JsonObject object = Json.object();
                            object.add("code", 600).add("state", "success");
                            String json = object.toString();
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mListener, json);
                        }
                    });
                }
                break;
            }

        }
    };

    private SummerAudio() {
        super();
    }

    /**
     * Lazily created singleton. Recorder, player and file path live on the instance, while context
     * and listener are static.
     */
    public static SummerAudio getInstance() {
        if (SummerAudio.gInstance == null) {
            SummerAudio.gInstance = new SummerAudio();
        }
        return SummerAudio.gInstance;
    }

    public void init(Cocos2dxActivity context) {
        // Stores the activity used for every later thread switch. A call to any entry point before
        // this throws NullPointerException.
        SummerAudio.mContext = context;
    }



    /**
     * The stop message is posted even if nothing was recording, with the last recorded path. A
     * recorder stopped before it captured anything throws; it is released all the same.
     */
    private void stopRecording_() {
        if (this.mRecorder != null) {
            try {
                this.mRecorder.stop();
            } catch (RuntimeException e) {
                Log.e(TAG, "stop() failed");
            }
            this.mRecorder.release();
            // Clearing the field lets startRecording_ accept a new recording.
            mRecorder = null;
        }

        Message message = mHandler.obtainMessage();
        message.obj = audioFilePath;
        message.what = AUDIO_RECORD_STOP_FLAG;
        mHandler.sendMessage(message);
    }

    /**
     * 停止录音
     */
    public static void stopRecording() {
        SummerAudio.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SummerAudio.getInstance().stopRecording_();
            }
        });
    }

    /**
     * Always reports code 100 with state "1", without checking the device. The report is dropped
     * when no listener is set.
     */
    public static void isAudioServicesAvailable() {
        JsonObject object = Json.object();
        object.add( "code", 100).add( "state", "1");
        SummerAudio.getInstance().onReceiverInfo(object.toString());
    }

    private void startRecording_(String targetPath) {
        // Only one recording at a time. A second start is logged and ignored, and Lua gets no
        // event for it.
        if (mRecorder != null) {
            Log.e(TAG , "startRecording: 正在录音中");
            return;
        }
        try {

            audioFilePath = targetPath;
            File file = new File(audioFilePath);
            // Only registers the path for deletion at VM exit. The recording is still written to
            // it.
            file.deleteOnExit();

            mRecorder = new MediaRecorder();
            // MediaRecorder requires this order: audio source, output format, encoder, output
            // file, then prepare and start. Reordering these calls throws IllegalStateException.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setAudioChannels(1);
            mRecorder.setOutputFile(audioFilePath);
            mRecorder.prepare();
            mRecorder.start();
            mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {

                }
            });

            mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {

                }
            });


            // The start event is posted only after start() succeeds. If prepare() throws, Lua gets
            // no event and the recorder is released, so a later start can record.
            Message message = mHandler.obtainMessage();
            message.obj = audioFilePath;
            message.what = AUDIO_RECORD_START_FLAG;
            mHandler.sendMessage(message);

        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
            mRecorder.release();
            mRecorder = null;
        }
    }


    public static void startRecording() {
        SummerAudio.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each recording gets a new path named after the current time in milliseconds, so
                // successive recordings do not overwrite each other.
                String path =  getDefaultFileName();

                SummerAudio.getInstance().startRecording_(path);
            }
        });
    }

    /**
     * Measures duration in milliseconds by preparing and starting the shared player, after
     * stopping what it was playing. It returns 0 when any step throws.
     */
    public static double getAudioTime(String path) {
        double len = 0;

        SummerAudio instance = SummerAudio.getInstance();
        // Stopping the current playback also posts a code 600 event.
        if (instance.mPlayer != null) {
            instance.stopPlaying_();
        }
        instance.mPlayer = new MediaPlayer();
        try {
            instance.mPlayer.setDataSource(path);
            instance.mPlayer.prepare();
            instance.mPlayer.start();

            len = instance.mPlayer.getDuration();

            instance.stopPlaying_();
        } catch (Exception e) {
            Log.e(TAG, "get file length failed");
            instance.mPlayer.release();
            instance.mPlayer = null;
        }
        return len;
    }

    private void playAudioWithFileName_(String targetPath) {
        Log.d(TAG, "startPlaying: " + targetPath);
        // While a player exists, the call is ignored and Lua gets no event.
        if (mPlayer == null) {
            try {
                mPlayer = new MediaPlayer();
                mPlayer.setDataSource(targetPath);
                mPlayer.prepare();
                mPlayer.start();

                mPlayer.getDuration();

                // On error or completion, stopPlaying_ releases the player and posts a code 600
                // event. This clears mPlayer so the next play call is accepted.
                mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        SummerAudio.getInstance().stopPlaying_();
                        return false;
                    }
                });
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        SummerAudio.getInstance().stopPlaying_();
                    }
                });

                Message message = mHandler.obtainMessage();
                // This payload is not read by the handler.
                message.obj = "plaing";
                message.what = AUDIO_PLAY_START_FLAG;
                mHandler.sendMessage(message);

            } catch (IOException e) {
                Log.e(TAG, "prepare() failed");
                mPlayer.release();
                mPlayer = null;
            }
        }
    }

    public static void playAudioWithFileName(final String targetPath) {
        SummerAudio.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SummerAudio.getInstance().playAudioWithFileName_(targetPath);
            }
        });
    }

    private void stopPlaying_() {
        if (this.mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        // Posted even when nothing was playing, so stopPlay always yields a 600 event while a
        // listener is set.
        Message message = mHandler.obtainMessage();
        message.obj = "stopped";
        message.what = AUDIO_PLAY_STOP_FLAG;
        mHandler.sendMessage(message);

    }

    public static void stopPlay(){
        SummerAudio.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SummerAudio.getInstance().stopPlaying_();
            }
        });
    }

    /**
     * Forwards the string to Lua unchanged on the GL thread, skipping it when no listener is
     * registered.
     */
    public void onReceiverInfo(final String tags) {

        if( mListener == 0 ){
            return;
        }
        mContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mListener, tags);
            }
        });

    }

    /**
     * Returns false when external storage is not mounted. Returns true when the path already
     * exists, and otherwise returns whether mkdirs created it.
     */
    public static boolean initVoicePath(String dirPath) {

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File voiceDir = new File(dirPath);
            if ( !voiceDir.exists() ) {
                return voiceDir.mkdirs();
            }
        } else {
            return false;
        }
        return true;

    }

    /**
     * Builds "<dir>/<millis>.amr". The directory is the app's external "voice" folder, or the
     * Cocos2d-x writable path plus "/voice" when that folder is unavailable.
     */
    private static String getDefaultFileName(){
        File voiceDir = Cocos2dxActivity.getContext().getExternalFilesDir("voice");
        String path = voiceDir != null ? voiceDir.getAbsolutePath() : null;
        long curTime = System.currentTimeMillis();

        String curTimeStr = String.valueOf(curTime);
        boolean isError = false;

        // Falls back when getExternalFilesDir returns null, storage is not mounted, or the
        // directory cannot be created.
        if (path == null || !initVoicePath(path)) {
            isError = true;
        }

        if(isError){
            path = Cocos2dxHelper.getCocos2dxWritablePath() + "/voice";
            File file = new File(path);
            if(!file.exists()){
                file.mkdirs();
            }
        }


        path = path + "/" + curTimeStr + ".amr";
        return path;
    }

    /**
     * 添加脚本回调
     *
     * @param listener
     */
    public static void addScriptListener(int listener) {
        // Any previous handle is released first, so only one Lua function is held at a time.
        removeScriptListener();
        mListener = listener;
    }

    /**
     * 删除脚本回调
     */
    public static void removeScriptListener() {
        if (mListener != 0) {
            // release the old handle only, so a listener added right after stays intact
            final int oldListener = mListener;
            mListener = 0;
            // The release runs on the GL thread, the same thread every Lua call in this class
            // uses.
            mContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(oldListener);
                }
            });
        }
    }
}
