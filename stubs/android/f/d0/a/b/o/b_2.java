// Stand-in for Universal-Image-Loader's ImageLoadingProgressListener under a renamed name (f.d0.a.b.o.b_2): the real
// (served) library's interface.
package f.d0.a.b.o;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public interface b_2 extends ImageLoadingProgressListener {
}
