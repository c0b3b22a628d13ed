// Stand-in for the chat SDK's local store, written from the app's callers: a command body (an
// action name; such messages are sent, not shown).
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class EMCmdMessageBody extends EMMessageBody {

    private final String action;
    private final boolean deliverOnlineOnly;

    public EMCmdMessageBody(String action) {
        this.action = action;
        this.deliverOnlineOnly = false;
    }

    EMCmdMessageBody(JSONObject json) {
        this.action = optString(json, "action");
        this.deliverOnlineOnly = json.optBoolean("deliverOnlineOnly", false);
    }

    public String action() {
        return action;
    }

    public boolean isDeliverOnlineOnly() {
        return deliverOnlineOnly;
    }

    @Override
    void write(JSONObject json) throws JSONException {
        json.put("action", action);
        json.put("deliverOnlineOnly", deliverOnlineOnly);
    }
}
