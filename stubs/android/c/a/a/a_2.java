// Stand-in for the image preview library (c.a.a.ImagePreviewBuilder) under another renamed name (c.a.a.a_2), with
// renamed members.
package c.a.a;

import android.content.Context;

import java.util.List;

public class a_2 {
    private final ImagePreviewBuilder builder = ImagePreviewBuilder.create();

    /** getInstance: a new preview */
    public static a_2 A() {
        return new a_2();
    }

    /** setContext */
    public a_2 a(Context context) {
        builder.setContext(context);
        return this;
    }

    /** setImage */
    public a_2 a(String image) {
        builder.setImage(image);
        return this;
    }

    /** setImageList */
    public a_2 a(List<String> images) {
        builder.setImageList(images);
        return this;
    }

    /** setIndex */
    public a_2 b(int index) {
        builder.setIndex(index);
        return this;
    }

    /** setShowDownButton */
    public a_2 a(boolean showDownButton) {
        builder.setShowSave(showDownButton);
        return this;
    }

    /** start */
    public void z() {
        builder.start();
    }
}
