/*
 * Robolectric tests of OrderListActivity against the server from TestSupport. Each test saves a
 * token, builds the activity and waits until its RecyclerView has an adapter. The list is then
 * laid out so its rows can be read. One test checks a paid row, a failed row and the back button;
 * the other expects no adapter for an unknown token.
 */
package com.jw2013.sharecat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jw2013.sharecat.db.SharedPreferencesUtils;
import com.jw2013.sharecat.setup.OrderListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    @Test
    public void theUsersOrdersAreListedWithTheirPaymentLooks() {
        // tokenFor maps a fresh token to this phone on the server, so the orders request is
        // answered for that phone without any SMS login.
        SharedPreferencesUtils.setUserToken(TestSupport.server().tokenFor("13800000001"));
        OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.order_recyclerView);
        TestSupport.waitFor("the orders", () -> list.getAdapter() != null);
        // Robolectric does not lay views out by itself; measuring and laying out at 320×470
        // creates the row views that getChildAt(0) and getChildAt(1) read.
        list.measure(0, 0);
        list.layout(0, 0, 320, 470);
        assertEquals(2, list.getAdapter().getItemCount());

        TextView paid = list.getChildAt(0).findViewById(R.id.payment_status_text);
        TextView failed = list.getChildAt(1).findViewById(R.id.payment_status_text);
        assertEquals("订单号：202005010001",
                ((TextView) list.getChildAt(0).findViewById(R.id.orderid_text)).getText().toString());
        assertEquals("费用：30元",
                ((TextView) list.getChildAt(0).findViewById(R.id.order_message_text)).getText().toString());
        assertEquals("支付成功", paid.getText().toString());
        assertEquals(activity.getColor(R.color.colorTopupChoose), paid.getCurrentTextColor());
        // The shadow gives the resource a drawable was built from, which tells the two shapes
        // apart.
        assertEquals(R.drawable.topup_success_shape, shadowOf(paid.getBackground()).getCreatedFromResId());
        assertEquals(activity.getColor(R.color.colorTopupFailureText), failed.getCurrentTextColor());
        assertEquals(R.drawable.topup_failure_shape, shadowOf(failed.getBackground()).getCreatedFromResId());
        String time = ((TextView) list.getChildAt(0).findViewById(R.id.timestamp_text)).getText().toString();
        // Only the date and zero seconds are fixed; any hour and minute pass, and a failure prints
        // the actual text.
        assertTrue(time, time.matches("2020-05-01 \\d\\d:\\d\\d:00"));

        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnknownUserGetsAnErrorCodeAndAnEmptyList() throws Exception {
        // The server is started although no token is made, so the request reaches it and gets an
        // error answer instead of failing to connect.
        TestSupport.server();
        SharedPreferencesUtils.setUserToken("not-a-token");
        OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.order_recyclerView);
        // No change marks the answer's arrival, so about one second of sleeping and idling (50 ×
        // 20 ms) lets it be handled before the adapter is checked for null.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(list.getAdapter());
    }
}
