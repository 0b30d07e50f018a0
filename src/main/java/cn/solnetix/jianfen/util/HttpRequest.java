/*
 * Builds request parameters for the app's server calls and hands each request to the HttpManager
 * singleton along with the caller's OnHttpResponseListener; no method here waits for or reads a
 * response. Each request method fills a fresh HashMap and targets one of two hosts: URL_BASE, read
 * from SettingUtil when the class loads, for register, login and user lookups, or the fixed URL_BA
 * host for the /wxApi endpoints. Methods that take no page argument pass 0 in its place. The
 * static helpers at the end turn fastjson arrays, or JSON text, into lists of plain maps.
 */
package cn.solnetix.jianfen.util;

import android.graphics.Bitmap;

import cn.solnetix.jianfen.application.DemoApplication;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.model.Parameter;
import zuo.biao.library.util.MD5Util;
import zuo.biao.library.util.SettingUtil;
import zuo.biao.library.util.StringUtil;

/**
 * Every member is static, so callers use it without creating an instance.
 */
public class HttpRequest {

    /**
     * Key under which getUser and getUserList send the id held by DemoApplication.
     */
    public static final String CURRENT_USER_ID = "currentUserId";
    /**
     * Evaluated once, when the class is initialised, so a server address changed in SettingUtil
     * afterwards is not picked up by this constant; every URL_BASE request appends its path to
     * this value.
     */
    public static final String URL_BASE = SettingUtil.getCurrentServerAddress();
    /**
     * Host shared by every /wxApi request below; all posts to it use the HttpManager overload with
     * the extra true flag, while register and login use the one without it.
     */
    public static final String URL_BA = "https://api.examapp.example";

    public static final String PHONE = "phone";
    public static final String PASSWORD = "password";
    public static final String ID = "id";
    public static final String USER_ID = "userId";
    public static final String RANGE = "range";
    /**
     * Values sent under RANGE by getUserList.
     */
    public static final int USER_LIST_RANGE_ALL = 0;
    public static final int USER_LIST_RANGE_RECOMMEND = 1;
    /**
     * Key for the server-side list page in getUserList.
     */
    public static final String PAGE_NUM = "pageNum";


    /**
     * Sends the text as q, plus fixed format fields, to an external translation endpoint by GET;
     * the page value is passed through unchanged.
     */
    public static void translate(String text, int page, OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("q", text);
        params.put("keyfrom", "ZBLibrary");
        params.put("key", "YOUR_YOUDAO_API_KEY");
        params.put("type", "data");
        params.put("doctype", "json");
        params.put("version", "1.1");
        HttpManager.getInstance().get(params, "http://fanyi.youdao.com/openapi.do", page, listener);
    }


    public static void register(String phone, String password, int page, OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        // Only the MD5 digest leaves the device, and login hashes the same way, so the value the
        // server compares at login matches what register sent.
        params.put("password", MD5Util.MD5(password));
        HttpManager.getInstance().post(params, URL_BASE + "/register", page, listener);
    }


    public static void login(String phone, String password, int page, OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", MD5Util.MD5(password));
        HttpManager.getInstance().post(params, URL_BASE + "/login", page, listener);
    }


    public static void getUser(long userId, int page, OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        // Both user calls read the id from the DemoApplication singleton at call time, so the
        // request carries whichever user that singleton holds at that moment.
        params.put(CURRENT_USER_ID, DemoApplication.getInstance().getCurrentUserId());
        params.put(USER_ID, userId);
        HttpManager.getInstance().get(params, URL_BASE + "/user", page, listener);
    }


    public static void getUserList(int range, int pageNum, int page, OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put(CURRENT_USER_ID, DemoApplication.getInstance().getCurrentUserId());
        params.put(RANGE, range);
        // pageNum is the list page sent to the server, kept separate from the page value handed to
        // HttpManager.
        params.put(PAGE_NUM, pageNum);
        HttpManager.getInstance().get(params, URL_BASE + "/user/list", page, listener);
    }


    /**key和value都不为空时，向列表添加新的Parameter
     */
    @Deprecated
    public static void addExistParameter(List<Parameter> out, String key, Object value) {
        if (out == null) {
            out = new ArrayList<>();
        }
        // isNotEmpty is called with true for both key and value; if either check fails, the list
        // is left as it was.
        if (StringUtil.isNotEmpty(key, true) && StringUtil.isNotEmpty(value, true)) {
            out.add(new Parameter(key, value));
        }
    }

    /**发送短信验证码*/
    public static void sendSmsCode(String phone,int page, OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        // The server takes the phone number under mobile, not phone.
        params.put("mobile", phone);
        HttpManager.getInstance().post(params, URL_BA + "/wxApi/member/sms", true, page, listener);
    }

    /**微信登录（带短信验证码）*/
    public static void openIDLogin(String nickname, String avatar, String openID,String unionID, String phone, String channelCode, String appID, String smsCode, int page, OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("nickname", nickname);
        params.put("avatar", avatar);
        params.put("openid", phone);
        params.put("unionid", unionID);
        params.put("phone", phone);
        params.put("channelCode", "android");
        params.put("appId", "YOUR_WECHAT_APP_ID");
        params.put("smsCode", smsCode);
        HttpManager.getInstance().post(params, URL_BA + "/wxApi/member/wxLogin", true, page, listener);
    }

    /**微信授权登录*/
    public static void WeChatLogin(String nickname, String headimgurl, String jsCode, String unionid, String opened, int page, OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("nickname", nickname);
        // Profile fields go out under the server's key names, so headimgurl is sent as avatar.
        params.put("avatar", headimgurl);
        params.put("jsCode", jsCode);
        params.put("unionid", unionid);
        params.put("phone", opened);
        params.put("channelCode", "android");
        params.put("appId", "YOUR_WECHAT_APP_ID");
        HttpManager.getInstance().post(params, URL_BA + "/wxApi/member/wxLogin2", true, page, listener);
    }

    /**获取阿里云签名*/
    public static void getAliyunSign(int page, OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        // The signature is requested for the vs/examination directory only; uploading to another
        // folder needs a different dir value.
        params.put("dir", "vs/examination");
        HttpManager.getInstance().get(params, URL_BA + "/wxApi/third/getOssSignature", page, listener);
    }

    /**上传图片到阿里云存储空间*/
    public static void uploadImageToAliyun(Map<String, String> authorizationMap, Bitmap bitmap,
                                           HttpManager.UploadCallback callback) {
        // The authorization map comes from the caller and reaches HttpManager unchanged; this
        // method only forwards it with the bitmap and callback.
        HttpManager.getInstance().uploadBitmapToOSS(bitmap, authorizationMap, callback);
    }

    /**扫描图片获取结果*/
    public static void getScanSearchResult(String href, int page, OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        // The image address is sent under url to the ocrExamQuestions3 endpoint.
        params.put("url", href);
        HttpManager.getInstance().get(params, URL_BA + "/wxApi/third/ocrExamQuestions3", page, listener);
    }

    /**文字搜题*/
    public static void getTextSearchResult(String text, OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("searchText", text);
        // From here on, methods without a page argument pass 0 as the page to HttpManager.
        HttpManager.getInstance().get(params, URL_BA + "/wxApi/third/searchExamQuestions", 0, listener);
    }

    /**
     * 获取主页预无限搜题套餐剩余数量信息
     * */
    public static void getHomeTestCount(OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        // The empty map means this GET carries no parameters of its own; the same holds for every
        // other endpoint here that builds an empty map.
        HttpManager.getInstance().get(params, URL_BA + "/wxApi/account/index", 0, listener);
    }

    /**获取用户信息*/
    public static void getUserInfo(OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        HttpManager.getInstance().get(params, URL_BA + "/wxApi/member/memberInfo", 0, listener);
    }

    /**
     * 创建购买无限搜题订单
     * */
    public static void createTypeOrder(String price, String requestId, OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("price", price);
        // The caller's requestId is sent under the key priceId.
        params.put("priceId", requestId);
        HttpManager.getInstance().post(params, URL_BA + "/wxApi/searchOrder2/createExaminationSearchOrder", true, 0, listener);
    }

    /**随机获取实战题库的题目列表*/
    public static void getRandomQuestions(int pageSize, String sort, String typeIds, OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageSize", pageSize);
        params.put("sort", sort);
        // typeIds is sent under topicType as a single string value.
        params.put("topicType", typeIds);
        HttpManager.getInstance().get(params, URL_BA + "/wxApi/examination/examinationList", 0, listener);
    }

    /**
     * 添加错题标记
     * */
    public static void addWrongQuestions(String id, OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("examinationId", id);
        // Adding and removing a mistake (see deleteWrongQuestions) use the same examinationId key.
        HttpManager.getInstance().post(params, URL_BA + "/wxApi/examination/mistake", true, 0, listener);
    }

    /**获取订单列表*/
    public static void getOrderList(OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        HttpManager.getInstance().get(params, URL_BA + "/wxApi/searchOrder2/list", 0, listener);
    }

    /**注销用户账号*/
    public static void deleteUserAccount(OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        // Account deletion is sent as a GET with no parameters.
        HttpManager.getInstance().get(params, URL_BA + "/wxApi/member/delMemberInfo", 0, listener);
    }


    /**
     * 提交实战模拟套题
     * */
    public static void subExamNew(String name, String type, String startTime, List list, OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("type", type);
        params.put("startTime", startTime);
        // The list object itself goes into the map; how its elements are serialised is left to
        // HttpManager's post.
        params.put("list", list);
        HttpManager.getInstance().post(params, URL_BA + "/wxApi/examination/submitNew", true, 0, listener);
    }

    /**获取实战模拟列表*/
    public static void getExamReportList(OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        HttpManager.getInstance().get(params, URL_BA + "/wxApi/examination/statsList", 0, listener);
    }

    /**获取实战模拟报告详情页面信息*/
    public static void getExamReport(String id, OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        HttpManager.getInstance().get(params, URL_BA + "/wxApi/examination/statsIndex", 0, listener);
    }

    /**获取专项练习主页内容*/
    public static void getSpecialPracticeHome(OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        HttpManager.getInstance().get(params, URL_BA + "/wxApi/examination/specialIndex", 0, listener);
    }

    /**实战报告整体情况Item列表*/
    public static void getExamQuestionsList(String id, String usageType, OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        // usageType is sent under tfFlag.
        params.put("tfFlag", usageType);
        HttpManager.getInstance().get(params, URL_BA + "/wxApi/examination/statsInfoList", 0, listener);
    }

    /**获取错题本主页*/
    public static void getMistakeHome(OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        HttpManager.getInstance().get(params, URL_BA + "/wxApi/examination/mistakeIndex", 0, listener);
    }

    /**
     * 删除错题
     * */
    public static void deleteWrongQuestions(String examinationId, OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("examinationId", examinationId);
        HttpManager.getInstance().post(params, URL_BA + "/wxApi/examination/delMistake", true, 0, listener);
    }

    /**
     * 删除测评结果接口
     * */
    public static void deleteExamReport(String id, OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        // The id is sent twice: once appended to the URL query and once in the post body.
        HttpManager.getInstance().post(params, URL_BA + "/wxApi/examination/delStats?id=" + id, true, 0, listener);
    }

    /**
     * 获取专项练习和错题本的详细列表
     * */
    public static void mistakeList(String pageSize, String pageNo, String questionTypes, String topicId, String isCurrent, OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        // All paging and filter values are strings here, unlike getRandomQuestions, whose pageSize
        // is an int.
        params.put("pageSize", pageSize);
        params.put("pageNo", pageNo);
        // The plural questionTypes argument maps to questionType, and topicId maps to topicType.
        params.put("questionType", questionTypes);
        params.put("topicType", topicId);
        params.put("isCurrent", isCurrent);
        HttpManager.getInstance().get(params, URL_BA + "/wxApi/examination/mistakeList", 0, listener);
    }

    /**
     * 获取剩余搜索次数
     * */
    public static void getRemainSearchInfo(OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        HttpManager.getInstance().get(params, URL_BA + "/wxApi/member/getAccountInfo", 0, listener);
    }


    public static void testGet(String name, int page, OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        // Calls a fixed URL on the same host as URL_BA, under scApi rather than wxApi, with an
        // empty parameter map.
        HttpManager.getInstance().get(params, "https://api.examapp.example/scApi/school/search", page, listener);
    }



    /**jsonArray转List<Map<String, Object>>
     */
    public static List<Map<String, Object>> jsonArrayToListMap(JSONArray array) {
        // Always returns a new list: empty when array is null, otherwise one HashMap per element.
        // Only top-level keys are copied, so nested objects and arrays stay as fastjson JSONObject
        // or JSONArray values, and key order is not kept. Example: [{"a":1,"b":{"c":2}}] gives one
        // map with a=1 and b holding a JSONObject.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject item = array.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                for (String key : item.keySet()) {
                    map.put(key, item.get(key));
                }
                list.add(map);
            }

        }
        return list;
    }

    /**fastJson的JSONArray转List<Map<String, Object>>
     */

    public static List<Map<String, Object>> fastJsonArrayToListMap(JSONArray array) {
        // Same copy as jsonArrayToListMap; this is the one jsonStringToListMap uses.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject item = array.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                for (String key : item.keySet()) {
                    map.put(key, item.get(key));
                }
                list.add(map);
            }

        }
        return list;
    }

    /**JSONString转List<Map<String, Object>>，解析失败时返回空列表
     */
    public static List<Map<String, Object>> jsonStringToListMap(String json) {
        // Starts as an empty list because it is replaced only when parsing succeeds; text such as
        // oops makes parseArray throw, the stack trace is printed and this empty list is returned.
        // Valid text such as [{"x":5}] yields one map holding x=5.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            list = fastJsonArrayToListMap(JSON.parseArray(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


}
