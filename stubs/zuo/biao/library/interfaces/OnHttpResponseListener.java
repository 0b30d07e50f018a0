// Stand-in for ZBLibrary's OnHttpResponseListener: receives a request's raw response body (null on failure).
package zuo.biao.library.interfaces;

public interface OnHttpResponseListener {

    void onHttpResponse(int requestCode, String resultJson, Exception e);
}
