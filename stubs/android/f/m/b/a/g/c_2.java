// Stand-in for a chart library's (MPAndroidChart, not served by Maven Central) highlight under a renamed name
// (f.m.b.a.g.c_2, Highlight): the highlighted value's x and y.
package f.m.b.a.g;

public class c_2 {
    private final float x;
    private final float y;

    public c_2(float x, float y) {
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
