// Stand-in for the chat SDK's local store, written from the app's callers: a voice body with its
// length in seconds.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class EMVoiceMessageBody extends EMFileMessageBody {

    private final int length;

    public EMVoiceMessageBody(String fileName, String remoteUrl, int length) {
        super(fileName, remoteUrl);
        this.length = length;
    }

    EMVoiceMessageBody(JSONObject json) {
        super(json);
        this.length = json.optInt("length", 0);
    }

    public int getLength() {
        return length;
    }

    @Override
    void write(JSONObject json) throws JSONException {
        super.write(json);
        json.put("length", length);
    }
}
