// Stand-in for ZBLibrary's CacheCallBack: describes how a list's items would be cached (class, group, id, page size).
package zuo.biao.library.interfaces;

public interface CacheCallBack<T> {

    Class<T> getCacheClass();

    String getCacheGroup();

    String getCacheId(T data);

    int getCacheCount();
}
