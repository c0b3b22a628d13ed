// Stand-in for an app-update checker's callback under a renamed name (f.g0.j.UpdateCallback).
package f.g0.j;

import f.g0.j.h.UpdateInfo;

public interface UpdateCallback {
    void onUpdateAvailable(UpdateInfo updateInfo);

    void onNoUpdateAvailable();

    void checkUpdateFailed(Exception e);
}
