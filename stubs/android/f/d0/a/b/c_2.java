// Stand-in for Universal-Image-Loader's DisplayImageOptions under a renamed name (f.d0.a.b.c_2): hands on to the real
// com.nostra13.universalimageloader:universal-image-loader (served).
package f.d0.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class c_2 {
    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    /** DisplayImageOptions.Builder. */
    public static class b_2 {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** cacheInMemory */
        public b_2 a(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        /** cacheOnDisk */
        public b_2 b(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        /** displayer */
        public b_2 a(f.d0.a.b.l.b_2 displayer) {
            builder.displayer(displayer);
            return this;
        }

        /** bitmapConfig */
        public b_2 a(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        /** showImageOnLoading */
        public b_2 b(int imageRes) {
            builder.showImageOnLoading(imageRes);
            return this;
        }

        /** showImageOnFail (and for an empty uri) */
        public b_2 a(int imageRes) {
            builder.showImageOnFail(imageRes);
            // The library's showImageOnFail sets only the failure image, so this second call is
            // the stub's own addition.
            builder.showImageForEmptyUri(imageRes);
            return this;
        }

        /** build */
        public c_2 a() {
            return new c_2(builder.build());
        }
    }
}
