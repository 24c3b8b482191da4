package net.aihelp.init;

import android.util.Log;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

/**
 * Stand-in for the AIHelp support SDK, which works only against AIHelp's servers: it holds the
 * user and language it is given and logs which support screen would open.
 */
public class AIHelpSupport {
    public static final String TAG = "AIHelpSupport";
    private static boolean initialized;
    private static OnAIHelpInitializedCallback callback;
    private static String language;
    private static UserConfig user;

    /**
     * Ignores the flag, where the AIHelp SDK turns its own logging on or off.
     */
    public static void enableLogging(boolean enable) {
    }

    public static void init(android.content.Context context, String appKey, String domain, String appId, String lang) {
        language = lang;
        initialized = true;
        if (callback != null) {
            callback.onAIHelpInitialized();
        }
    }

    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback initializedCallback) {
        callback = initializedCallback;
        if (initialized) {
            callback.onAIHelpInitialized();
        }
    }

    public static void updateSDKLanguage(String lang) {
        language = lang;
    }

    public static void updateUserInfo(UserConfig userConfig) {
        user = userConfig;
    }

    /**
     * Only logs, where the AIHelp SDK opens its conversation screen.
     */
    public static void showConversation(ConversationConfig config) {
        Log.i(TAG, "showConversation " + config + " " + user + " lang=" + language);
    }

    public static void showAllFAQSections(FaqConfig config) {
        Log.i(TAG, "showAllFAQSections " + config + " " + user + " lang=" + language);
    }
}
