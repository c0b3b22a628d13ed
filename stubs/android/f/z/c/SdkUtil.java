// Stand-in for a popup library's (XPopup-like, not served by Maven Central) global settings under a renamed package
// (f.z.c): the popups' show/dismiss animation time.
package f.z.c;

public class SdkUtil {
    private static int animationDuration = 360;

    /** setAnimationDuration, in ms */
    public static void a(int duration) {
        animationDuration = Math.max(0, duration);
    }

    public static int getAnimationDuration() {
        return animationDuration;
    }
}
