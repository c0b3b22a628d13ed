// Stand-in for XRecyclerView's footer callback under a renamed name (f.u.a.LoadingMoreFooterListener): hands on to the
// com.jcodecraeer.xrecyclerview stand-in's CustomFooterViewCallBack.
package f.u.a;

public interface LoadingMoreFooterListener extends com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack {
}
