// Stand-in for the chat SDK's local store, written from the app's callers: the session of the
// current user and the last login the app recorded.
package com.hyphenate.chat;

class EMSessionManager {

    private static final EMSessionManager INSTANCE = new EMSessionManager();

    volatile EMContact currentUser;

    private String lastLoginUser;
    private String lastLoginPwd;
    private boolean lastLoginWithToken;
    private String lastLoginToken;

    static EMSessionManager getInstance() {
        return INSTANCE;
    }

    synchronized void setLastLoginUser(String user) {
        lastLoginUser = user;
    }

    synchronized void setLastLoginPwd(String pwd) {
        lastLoginPwd = pwd;
    }

    synchronized void setLastLoginWithToken(boolean withToken) {
        lastLoginWithToken = withToken;
    }

    synchronized void clearLastLoginToken() {
        lastLoginToken = null;
    }
}
