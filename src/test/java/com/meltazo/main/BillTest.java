/*
 * Tests the bill and commission screens against the in-memory backend state that WalletTestBase
 * provides. Each test first seeds or reads tables through State, then drives the activities and
 * waits on list counts or toasts, because the screens load their data asynchronously. Balances
 * seen in one test (200 points, 300 commission) are the starting figures the conversion test
 * changes.
 */
package com.meltazo.main;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.cybezo.R;
import com.meltazo.entity.ItemForCashBill;
import com.meltazo.xlistview.XListView;

import org.junit.Test;

import backend.Api;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BillTest extends WalletTestBase {

    /** The rows of a bill list (without its headers and "more" footer). */
    private static ListAdapter rows(XListView list) {
        // XListView wraps its adapter to add the refresh header and "more" footer, so the wrapped
        // adapter is unwrapped to count data rows only.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Bills: the cash bill pages its log (pd_log_list: 10, then "more"), refreshes; the points tab shows every points row. */
    @Test
    public void cashAndPointsBills() {
        for (int i = 1; i <= 10; i++) {
            // The day digit is i % 9 + 1, so it stays between 1 and 9: i = 9 gives 1 and i = 10
            // gives 2. lg_id runs "11" to "110".
            State.get().table("pd_log").add(Api.map("lg_id", "1" + i, "lg_member_id", "1", "lg_av_amount", "-" + i + ".00",
                    "lg_desc", "消费" + i, "lg_add_time", "2024-04-0" + (i % 9 + 1) + " 12:00:00"));
        }
        Activity main = signIn();
        // extra_int 1 opens the cash bill, the same value the subsidy entry sends below; 2 is the
        // points bill.
        Activity bills = start(new Intent(main, BillActivity.class).putExtra("extra_int", 1));
        XListView cash = bills.findViewById(R.id.xl_cashlist);
        // The first page stops at ten rows, so 10 here shows paging rather than the whole log.
        assertTrue(runUntil(bills, () -> rows(cash).getCount() == 10, 10000));
        assertShows(bills, "消费10");
        loadMore(cash);
        // Loading more appends the rows past the first page, two in total here, so index 11 is the
        // last row.
        assertTrue(runUntil(bills, () -> rows(cash).getCount() == 12, 10000));
        assertEquals("充值", ((ItemForCashBill) rows(cash).getItem(11)).getLg_desc());

        pullToRefresh(cash);
        awaitToast(bills, "刷新成功");
        // A refresh drops the appended page and reloads only the first ten rows.
        assertEquals(10, rows(cash).getCount());

        bills.findViewById(R.id.rl_yunbibill).performClick();
        assertShows(bills, "签到");
        assertShows(bills, "注册赠送");
    }

    /** VIP equity (me menu): points and yesterday's subsidy from the member; they open the points and cash bills, share reward the commission. */
    @Test
    public void vipEquityShowsPointsAndOpensBills() {
        Activity equity = openFromMe("1104");
        assertShows(equity, "200.00积分");
        assertShows(equity, "昨日补贴：0.00");
        equity.findViewById(R.id.ll_vip_equity_integral).performClick();
        // getNextStartedActivity captures the intent without switching screens, so the equity
        // screen can take the next click; each call consumes one started intent.
        Intent points = shadowOf(equity).getNextStartedActivity();
        assertEquals(BillActivity.class.getName(), points.getComponent().getClassName());
        assertEquals(2, points.getIntExtra("extra_int", 0));
        equity.findViewById(R.id.ll_vip_equity_subsidy).performClick();
        assertEquals(1, shadowOf(equity).getNextStartedActivity().getIntExtra("extra_int", 0));

        equity.findViewById(R.id.ll_vip_equity_share_reward).performClick();
        Activity commission = next(equity);
        assertEquals(MyComissionActivity.class, commission.getClass());
        assertShows(commission, "邀请13900139000升级VIP");
    }

    /** Commission log: pull to refresh reloads it (points_inviter_log). */
    @Test
    public void commissionLogRefreshes() {
        Activity commission = openSignedIn(MyComissionActivity.class);
        assertShows(commission, "300");
        State.get().table("points_inviter_log").add(Api.map("pl_id", "2", "pl_memberid", "1", "pl_points", "120",
                "pl_desc", "邀请新会员", "pl_addtime", "2024-03-08 09:00:00"));
        pullToRefresh(commission.findViewById(R.id.xl_yunbilist));
        awaitToast(commission, "刷新成功");
        assertShows(commission, "邀请新会员");
        assertShows(commission, "300");
    }

    /** Commission to points with the pay password (inviter2points); the backend refuses a wrong password and more than the commission. */
    @Test
    public void commissionIntoPoints() {
        Activity convert = openSignedIn(ComissionToCashActivity.class);
        type(convert, R.id.et_cashAmount, "100");
        type(convert, R.id.et_paypassword, "000000");
        convert.findViewById(R.id.btn_confirm).performClick();
        // The wrong password is tried first, so the commission is still intact for the next two
        // cases.
        awaitToast(convert, "支付密码错误");
        type(convert, R.id.et_cashAmount, "500");
        type(convert, R.id.et_paypassword, "123456");
        convert.findViewById(R.id.btn_confirm).performClick();
        awaitToast(convert, "佣金不足");

        // The pay password 123456 typed earlier stays in its field, so only the amount is retyped.
        type(convert, R.id.et_cashAmount, "100");
        convert.findViewById(R.id.btn_confirm).performClick();
        awaitToast(convert, "提现成功");
        awaitFinish(convert);
        // Converting 100 takes commission from 300 to 200 and points from 200 to 300, the figures
        // shown in the two tests above.
        assertEquals("200", Api.str(demo(), "member_points_inviter"));
        assertEquals("300", Api.str(demo(), "member_points"));
    }
}
