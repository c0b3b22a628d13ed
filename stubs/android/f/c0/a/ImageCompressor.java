// Stand-in for an image compressor (Compressor 1.x with a Builder) under a renamed name (f.c0.a.ImageCompressor):
// hands on to the served id.zelory:compressor 2.1.1.
package f.c0.a;

import android.content.Context;
import android.graphics.Bitmap;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;

public class ImageCompressor {
    private final Compressor compressor;

    ImageCompressor(Compressor compressor) {
        this.compressor = compressor;
    }

    public File compress(File file) {
        // Unlike the compressToFile of id.zelory's Compressor 2.x, which declares IOException,
        // this rethrows that failure unchecked as an IllegalStateException naming the file.
        try {
            return compressor.compressToFile(file);
        } catch (IOException e) {
            throw new IllegalStateException("compress failed: " + file, e);
        }
    }

    public File compressToFile(File file) {
        return compress(file);
    }

    public static class Builder {
        private final Compressor compressor;

        public Builder(Context context) {
            compressor = new Compressor(context);
        }

        public Builder setFormat(Bitmap.CompressFormat format) {
            compressor.setCompressFormat(format);
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat format) {
            return setFormat(format);
        }

        public Builder setQuality(int quality) {
            compressor.setQuality(quality);
            return this;
        }

        public ImageCompressor build() {
            return new ImageCompressor(compressor);
        }
    }
}
