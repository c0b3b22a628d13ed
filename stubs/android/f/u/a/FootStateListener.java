// Stand-in for XRecyclerView's footer callback under a renamed name (f.u.a.FootStateListener): hands on to the
// com.jcodecraeer.xrecyclerview stand-in's CustomFooterViewCallBack.
package f.u.a;

public interface FootStateListener extends com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack {
}
