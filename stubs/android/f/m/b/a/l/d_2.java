// Stand-in for a chart library's (MPAndroidChart, not served by Maven Central) point class under a renamed name
// (f.m.b.a.l.d_2, MPPointF).
package f.m.b.a.l;

public class d_2 {
    public float x;
    public float y;

    public d_2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
