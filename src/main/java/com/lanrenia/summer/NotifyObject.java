package com.lanrenia.summer;

import org.json.JSONObject;

/**
 * A local notification as Lua schedules it under KEY_NOTIFY: {"id":1,"title":"..","content":".."}.
 */
public class NotifyObject {
    public int id;
    public String title;
    public String content;

    /**
     * Null when the text is not such an object.
     */
    public static NotifyObject from(String data) {
        try {
            JSONObject object = new JSONObject(data);
            NotifyObject notify = new NotifyObject();
            // All three keys are required. A missing key or a non-numeric id throws, and the
            // result is null.
            notify.id = object.getInt("id");
            notify.title = object.getString("title");
            notify.content = object.getString("content");
            return notify;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
