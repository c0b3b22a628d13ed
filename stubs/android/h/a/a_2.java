// Stand-in for a photo/file picker library (FilePicker-like, not served by Maven Central) under a renamed name
// (h.a.a_2): a builder that starts h.a.PickerActivity (to be declared in the manifest), which answers RESULT_OK with the
// picked paths under "SELECTED_PHOTOS" (photos) or "SELECTED_DOCS" (files).
package h.a;

import android.app.Activity;
import android.content.Intent;

public class a_2 {
    public static final int REQUEST_CODE_PHOTO = 233;
    public static final int REQUEST_CODE_DOC = 234;

    private int maxCount = 9;
    private int theme;
    private boolean enableCamera = true;

    /** getInstance: a new builder */
    public static a_2 a() {
        return new a_2();
    }

    /** setMaxCount */
    public a_2 b(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** setActivityTheme */
    public a_2 a(int theme) {
        this.theme = theme;
        return this;
    }

    /** enableCameraSupport (the picker lists stored files only) */
    public a_2 a(boolean enableCamera) {
        this.enableCamera = enableCamera;
        return this;
    }

    /** pickPhoto, answered under request code 233 */
    public void a(Activity activity) {
        b(activity, REQUEST_CODE_PHOTO);
    }

    /** pickPhoto under the given request code */
    public void b(Activity activity, int requestCode) {
        activity.startActivityForResult(intent(activity, PickerActivity.MODE_PHOTO), requestCode);
    }

    /** pickFile under the given request code */
    public void a(Activity activity, int requestCode) {
        activity.startActivityForResult(intent(activity, PickerActivity.MODE_DOC), requestCode);
    }

    private Intent intent(Activity activity, int mode) {
        return new Intent(activity, PickerActivity.class)
                .putExtra(PickerActivity.EXTRA_MODE, mode)
                .putExtra(PickerActivity.EXTRA_MAX_COUNT, maxCount)
                .putExtra(PickerActivity.EXTRA_THEME, theme);
    }
}
