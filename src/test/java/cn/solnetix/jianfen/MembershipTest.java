/*
 * Robolectric tests of the member centre. They cover opening it from the practice tab, choosing a
 * price plan, the agreement check before buying, creating an order, and listing paid orders.
 * orders() reads the member's orders from the server for each check. markPaid() changes the
 * server's own records by reflection, so paid orders can be listed without a payment. openCentre()
 * waits for the member state text, because it arrives asynchronously.
 */
package cn.solnetix.jianfen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import cn.solnetix.jianfen.activity.LoginActivity;
import cn.solnetix.jianfen.activity.MainXMTabActivity;
import cn.solnetix.jianfen.activity.MemberCenterActivity;
import cn.solnetix.jianfen.activity.PayHistoryActivity;

public class MembershipTest extends AppTest {

    /** The member centre as the practice tab's member button opens it, once it shows the member's state. */
    private static MemberCenterActivity openCentre(boolean signedIn) {
        MainXMTabActivity home = Robolectric.buildActivity(MainXMTabActivity.class).setup().get();
        // The main looper is idled so that work posted during setup finishes before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        click(home, R.id.exMid3);
        MemberCenterActivity centre = next(home);
        // A signed-in member sees the 5 searches left; a guest sees the new-user gift line.
        String state = signedIn ? "当前剩余搜题次数： 5 次" : "新用户赠送5次搜题次数！";
        waitFor(() -> state.equals(text(centre, R.id.tv_user_type)));
        return centre;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JSONArray orders(String token) {
        return JSON.parseObject(call("GET", "/wxApi/searchOrder2/list", null, token)).getJSONArray("result");
    }

    /** Marks the member's orders paid inside the stand-in (it has no call for that; billing stays unpaid). */
    @SuppressWarnings("unchecked")
    private static void markPaid(String token) throws Exception {
        // The map of members keyed by token is read by reflection, because the server's calls
        // offer no way to pay.
        Field byToken = BackendServer.class.getDeclaredField("byToken");
        byToken.setAccessible(true);
        // The edit runs while holding the server's monitor, so it does not interleave with other
        // code synchronized on the server.
        synchronized (server) {
            Object member = ((Map<String, ?>) byToken.get(server)).get(token);
            Field orders = member.getClass().getDeclaredField("orders");
            orders.setAccessible(true);
            // Every order of this member is set to status 4, the paid state named above.
            for (Object order : (List<?>) orders.get(member)) {
                ((JSONObject) order).put("status", 4);
            }
        }
    }

    @Test
    public void secondPlanOrdersItsPriceAndGrantsNoMembership() {
        String token = signIn("plan-two");
        MemberCenterActivity centre = openCentre(true);
        // Before buying, the member is an ordinary member.
        assertEquals("普通会员", text(centre, R.id.tvUC_description));

        // llPrice2 picks the second plan; the bottom label then names its 49 元.
        click(centre, R.id.llPrice2);
        assertEquals("确定协议并以 49 元开通", text(centre, R.id.tvBottomOpen));
        // bMCBottom opens the pay sheet; llPayOK on it places the order.
        click(centre, R.id.bMCBottom);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.llPayOK).performClick();
        // The order's answer reaches the WeChat SDK, which finds no WeChat on this machine.
        waitFor(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
        // The sheet closes once the order has been answered.
        assertFalse(sheet.isShowing());

        JSONArray orders = orders(token);
        assertEquals(1, orders.size());
        assertEquals("5", orders.getJSONObject(0).getString("priceId"));
        // The price is stored in hundredths: 49 元 becomes 4900.
        assertEquals("4900", orders.getJSONObject(0).getString("price"));
        // Status 1 is what the order keeps while unpaid, so no membership is granted: vipType
        // stays 0 and endDate stays empty.
        assertEquals(1, orders.getJSONObject(0).getIntValue("status"));
        JSONObject member = JSON.parseObject(call("GET", "/wxApi/member/memberInfo", null, token)).getJSONObject("result");
        assertEquals(0, member.getIntValue("vipType"));
        assertEquals("", member.getString("endDate"));
    }

    @Test
    public void buyingNeedsTheAgreementThenASignIn() {
        MemberCenterActivity guest = openCentre(false);
        // A guest's tap starts the sign-in screen instead of the pay sheet.
        click(guest, R.id.btnOpen);
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        String token = signIn("no-agreement");
        MemberCenterActivity centre = openCentre(true);
        // This tap leaves the agreement unaccepted, as the toast below shows; llAgree accepts it
        // again.
        click(centre, R.id.iv_check);
        click(centre, R.id.btnOpen);
        // The toast text is matched exactly, including its trailing space.
        assertEquals("请先阅读并同意《用户协议》 ", ShadowToast.getTextOfLatestToast());
        // Refusing without the agreement opens no sheet and creates no order.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(orders(token).isEmpty());

        click(centre, R.id.llAgree);
        click(centre, R.id.btnOpen);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void purchaseRecordsListPaidOrdersOnly() throws Exception {
        String token = signIn("records");
        // The order is created directly through the API and stays unpaid.
        call("POST", "/wxApi/searchOrder2/createExaminationSearchOrder", "{\"price\":\"3600\",\"priceId\":\"4\"}", token);
        String code = orders(token).getJSONObject(0).getString("orderCode");
        MemberCenterActivity centre = openCentre(true);

        click(centre, R.id.bTopRight);
        PayHistoryActivity unpaid = next(centre);
        // With only unpaid orders, the records page shows its empty state and omits the order
        // code.
        waitFor(() -> unpaid.findViewById(R.id.llMNNoData).getVisibility() == View.VISIBLE);
        assertFalse(screenText(unpaid).contains(code));

        markPaid(token);
        // A new records page is opened, because each one loads its list once when opened.
        click(centre, R.id.bTopRight);
        PayHistoryActivity paid = next(centre);
        waitFor(() -> screenText(paid).contains(code));
        // The label 36元 matches the 3600 price of this order.
        assertTrue(screenText(paid).contains("畅享年卡（36元）"));
        assertEquals(View.GONE, paid.findViewById(R.id.llMNNoData).getVisibility());
    }
}
