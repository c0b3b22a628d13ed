// Stand-in for an image compressor (Compressor 1.x with a Builder) under a renamed name (f.c0.a.b_2): hands on to the
// served id.zelory:compressor 2.1.1.
package f.c0.a;

import android.content.Context;
import android.graphics.Bitmap;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;

public class b_2 {
    private final Compressor compressor;

    b_2(Compressor compressor) {
        this.compressor = compressor;
    }

    /** compressToFile */
    public File a(File file) {
        try {
            return compressor.compressToFile(file);
        } catch (IOException e) {
            throw new IllegalStateException("compress failed: " + file, e);
        }
    }

    /** Compressor.Builder */
    public static class b_3 {
        private final Compressor compressor;

        public b_3(Context context) {
            compressor = new Compressor(context);
        }

        /** setCompressFormat */
        public b_3 a(Bitmap.CompressFormat format) {
            compressor.setCompressFormat(format);
            return this;
        }

        /** setQuality */
        public b_3 a(int quality) {
            compressor.setQuality(quality);
            return this;
        }

        /** build */
        public b_2 a() {
            return new b_2(compressor);
        }
    }
}
