// Stand-in for ZBLibrary's AdapterCallBack: lets a list fragment create its adapter once and refresh it.
package zuo.biao.library.interfaces;

public interface AdapterCallBack<A> {

    A createAdapter();

    void refreshAdapter();
}
