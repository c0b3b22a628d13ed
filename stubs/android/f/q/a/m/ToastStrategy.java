// Stand-in for a toast library's (Toaster-like, not served by Maven Central) toast strategy under a renamed package
// (f.q.a.m): how a toast is shown. AppSdk.register hands the strategy the application and the configured gravity, and
// every toast goes to showToast.
package f.q.a.m;

import android.content.Context;

public interface ToastStrategy {
    void registerStrategy(Context application);

    void setGravity(int gravity, int xOffset, int yOffset);

    void showToast(CharSequence text);
}
