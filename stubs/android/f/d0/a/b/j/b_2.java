// Stand-in for Universal-Image-Loader's FailReason under a renamed name (f.d0.a.b.j.b_2): hands on to the real
// com.nostra13.universalimageloader:universal-image-loader (served).
package f.d0.a.b.j;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class b_2 {
    private final FailReason reason;

    public b_2(FailReason reason) {
        this.reason = reason;
    }

    /** getCause */
    public Throwable a() {
        return reason.getCause();
    }

    /** getType */
    public FailReason.FailType b() {
        return reason.getType();
    }

    @Override
    public String toString() {
        return String.valueOf(reason.getType());
    }
}
