// Stand-in for the chat SDK's local store, written from the app's callers: an image body.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class EMImageMessageBody extends EMFileMessageBody {

    private final String thumbnailUrl;

    public EMImageMessageBody(String fileName, String remoteUrl, String thumbnailUrl) {
        super(fileName, remoteUrl);
        this.thumbnailUrl = thumbnailUrl;
    }

    EMImageMessageBody(JSONObject json) {
        super(json);
        this.thumbnailUrl = optString(json, "thumbnailUrl");
    }

    @Override
    void write(JSONObject json) throws JSONException {
        super.write(json);
        json.put("thumbnailUrl", thumbnailUrl);
    }
}
