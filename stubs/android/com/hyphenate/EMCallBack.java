// Stand-in for the chat SDK's local store, written from the app's callers: the callback that
// reports the outcome of a message operation.
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
