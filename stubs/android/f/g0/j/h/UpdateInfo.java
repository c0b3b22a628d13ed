// Stand-in for an app-update checker's update info under a renamed name (f.g0.j.h.UpdateInfo).
package f.g0.j.h;

public class UpdateInfo {
    private final String apkUrl;
    private final String notes;
    private final String version;

    public UpdateInfo(String apkUrl, String notes, String version) {
        this.apkUrl = apkUrl;
        this.notes = notes;
        this.version = version;
    }

    /** the apk's download url */
    public String a() {
        return apkUrl;
    }

    /** the release notes */
    public String b() {
        return notes;
    }

    /** the new version name */
    public String c() {
        return version;
    }
}
