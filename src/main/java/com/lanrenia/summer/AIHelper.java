/*
 * Wraps the AIHelp support SDK for the game. initConext stores the activity, turns on SDK logging
 * and initializes the SDK with fixed app settings; that is the only place the SDK is initialized.
 * updateUserInfo takes a JSON string, pushes the language and user details to the SDK, then opens
 * either the bot conversation or the FAQ list. Both screens build a conversation config that keeps
 * the human-support button visible on the bot page.
 */
package com.lanrenia.summer;

import android.content.Context;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.bellemex.foodandroid.AppActivity;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.ConversationIntent;
import net.aihelp.config.enums.ShowConversationMoment;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

public class AIHelper {
    public static final String APPKEY = "YOUR_APPSFLYER_DEV_KEY";
    private static AppActivity mContext;

    public static void initConext(Context context) {
        // The cast throws ClassCastException if the context is not an AppActivity.
        mContext = (AppActivity)context;
        AIHelpSupport.enableLogging(true);
        AIHelpSupport.init(mContext, "YOUR_AIHELP_APP_KEY", "mr.aihelp.net", "YOUR_AIHELP_APP_ID", "zh-TW");
        AIHelpSupport.setOnAIHelpInitializedCallback(new OnAIHelpInitializedCallback() {
            @Override
            public void onAIHelpInitialized() {
                System.out.println("onAIHelpInitialized");
            }
        });
    }

    public static void updateUserInfo(String data) {
        try {
            // Missing keys fall back to "" or false, but a value of the wrong JSON type, or input
            // that is not an object, throws; the catch below only prints the message, so nothing
            // is updated or shown.
            final JsonObject object = Json.parse(data).asObject();
            String userId = object.getString("userId", "");
            String userName = object.getString("userName", "");
            String serverId = object.getString("serverId", "");
            String lan = object.getString("lan", "");
            String customData = object.getString("customData", "");
            Boolean isShowFAQs = object.getBoolean("isShowFAQs", false);
            Boolean isShowBotSupport = object.getBoolean("isShowBotSupport", false);
            UserConfig userConfig = new UserConfig.Builder()
                    .setUserId(userId)
                    .setUserName(userName)
                    .setServerId(serverId)
                    .setCustomData(customData)
                    .build();
            // Language and user info are both set before either support screen is opened.
            AIHelpSupport.updateSDKLanguage(lan);
            AIHelpSupport.updateUserInfo(userConfig);
            // For example, {"userId":"42","isShowBotSupport":true} opens the bot page; leaving the
            // flag out or false opens all FAQ sections.
            if (isShowBotSupport) {
                showBotSupport();
            }
            else {
                showAllFAQSections();
            }
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    public static void showBotSupport() {
        ConversationConfig.Builder conversationBuilder = new ConversationConfig.Builder();
        conversationBuilder
                .setConversationIntent(ConversationIntent.BOT_SUPPORT)
                .setAlwaysShowHumanSupportButtonInBotPage(true);
        AIHelpSupport.showConversation(conversationBuilder.build());
    }

    public static void showAllFAQSections() {
        FaqConfig.Builder builder = new FaqConfig.Builder();
        ConversationConfig.Builder conversationBuilder = new ConversationConfig.Builder();
        // The FAQ screen's conversation entry is set to ALWAYS, and its nested conversation config
        // carries the same human-button setting as showBotSupport.
        builder.setShowConversationMoment(ShowConversationMoment.ALWAYS);
        conversationBuilder.setAlwaysShowHumanSupportButtonInBotPage(true);
        builder.setConversationConfig(conversationBuilder.build());
        AIHelpSupport.showAllFAQSections(builder.build());
    }
}
