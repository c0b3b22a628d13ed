// Stand-in for Universal-Image-Loader's ImageLoadingListener under a renamed name (f.d0.a.b.o.a_2), with the failure
// reason under its renamed name; f.d0.a.b.d_2 hands its calls on from the real (served) library.
package f.d0.a.b.o;

import android.graphics.Bitmap;
import android.view.View;

import f.d0.a.b.j.b_2;

public interface a_2 {
    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, b_2 failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
