// Stand-in for a chart library's (MPAndroidChart, not served by Maven Central) data entry under a renamed name
// (f.m.b.a.e.i_2, Entry).
package f.m.b.a.e;

public class i_2 {
    private final float x;
    private final float y;

    public i_2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
