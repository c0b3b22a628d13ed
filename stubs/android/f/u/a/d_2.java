// Stand-in for XRecyclerView's footer callback under a renamed name (f.u.a.d_2): hands on to the
// com.jcodecraeer.xrecyclerview stand-in's CustomFooterViewCallBack.
package f.u.a;

public interface d_2 extends com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack {
}
