// Stand-in for Universal-Image-Loader's ImageLoader under a renamed name (f.d0.a.b.d_2): hands on to the real
// com.nostra13.universalimageloader:universal-image-loader (served).
package f.d0.a.b;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class d_2 {
    private static final d_2 INSTANCE = new d_2();

    /** getInstance */
    public static d_2 c() {
        return INSTANCE;
    }

    /** displayImage */
    public void a(String uri, ImageView imageView, c_2 options) {
        // The library treats null display options as its configured defaults, but a null c_2 here
        // throws NullPointerException when its field is read.
        ImageLoader.getInstance().displayImage(uri, imageView, options.options);
    }

    /** displayImage with a listener */
    public void a(String uri, ImageView imageView, c_2 options, f.d0.a.b.o.a_2 listener) {
        a(uri, imageView, options, listener, null);
    }

    /** displayImage with a listener and a progress listener */
    public void a(String uri, ImageView imageView, c_2 options, final f.d0.a.b.o.a_2 listener,
                  final f.d0.a.b.o.b_2 progressListener) {
        // The library replaces a null loading listener with its own default, but here a null
        // listener makes each of these callbacks throw NullPointerException.
        ImageLoader.getInstance().displayImage(uri, imageView, options.options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.onLoadingFailed(imageUri, view, new f.d0.a.b.j.b_2(failReason));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        }, progressListener == null ? null : progressListener::onProgressUpdate);
    }

    /** loadImageSync */
    public Bitmap a(String uri) {
        return ImageLoader.getInstance().loadImageSync(uri);
    }

    /** getDiskCache */
    public DiskCacheFiles b() {
        return new DiskCacheFiles();
    }

    /** The disk cache's get(uri): the cached file of an image, or null. */
    public static class DiskCacheFiles {
        public File a(String imageUri) {
            return ImageLoader.getInstance().getDiskCache().get(imageUri);
        }
    }
}
