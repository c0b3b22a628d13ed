// Stand-in for the chat SDK's local store, written from the app's callers: a body that refers to a
// file, by its name, its remote url and the local copy once it has been fetched.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EMFileMessageBody extends EMMessageBody {

    public enum EMDownloadStatus {
        PENDING, DOWNLOADING, SUCCESSED, FAILED
    }

    private final String fileName;
    private final String remoteUrl;
    private String localUrl;
    private EMDownloadStatus downloadStatus = EMDownloadStatus.PENDING;

    EMFileMessageBody(String fileName, String remoteUrl) {
        this.fileName = fileName;
        this.remoteUrl = remoteUrl;
    }

    EMFileMessageBody(JSONObject json) {
        this.fileName = optString(json, "fileName");
        this.remoteUrl = optString(json, "remoteUrl");
        this.localUrl = optString(json, "localUrl");
        String status = optString(json, "downloadStatus");
        if (status != null) {
            this.downloadStatus = EMDownloadStatus.valueOf(status);
        }
    }

    public String getFileName() {
        return fileName;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public EMDownloadStatus downloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(EMDownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    @Override
    void write(JSONObject json) throws JSONException {
        json.put("fileName", fileName);
        json.put("remoteUrl", remoteUrl);
        json.put("localUrl", localUrl);
        json.put("downloadStatus", downloadStatus.name());
    }
}
