// Stand-in for the chat SDK's local store, written from the app's callers: the one body a message
// carries. Each kind writes its fields to and reads them from the store's JSON column.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EMMessageBody {

    abstract void write(JSONObject json) throws JSONException;

    static EMMessageBody read(EMMessage.Type type, JSONObject json) {
        switch (type) {
            case IMAGE:
                return new EMImageMessageBody(json);
            case VOICE:
                return new EMVoiceMessageBody(json);
            case CMD:
                return new EMCmdMessageBody(json);
            case TXT:
            default:
                return new EMTextMessageBody(json);
        }
    }

    static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }
}
