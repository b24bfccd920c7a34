package com.jw2013.sharecat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.jw2013.sharecat.share.view.StartSharedActivity;
import com.jw2013.sharecat.stub.StandInServer;
import com.jw2013.sharecat.user.view.VerificationCodeActivity;
import com.jw2013.sharecat.utils.Config;
import com.jw2013.sharecat.utils.EventMessage;
import com.project.codeinstallsdk.CodeInstall;
import com.project.codeinstallsdk.model.Transfer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StandInServer server;
    private final List<Integer> posted = new CopyOnWriteArrayList<>();

    /**
     * The test itself subscribes to EventBus and records each posted type, so the login test can
     * look for FINISH_LOGIN_KEY.
     */
    @Subscribe
    public void onMessage(EventMessage message) {
        posted.add(message.getType());
    }

    @Before
    public void setUp() {
        server = TestSupport.server();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Clears the install data so the next test does not inherit this one's channel and sharer.
        CodeInstall.setInstall(null);
    }

    private VerificationCodeActivity open(String phone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificationCodeActivity.class)
                .putExtra("phoneNumber", phone);
        return Robolectric.buildActivity(VerificationCodeActivity.class, intent).setup().get();
    }

    /** Types the code and presses next, which only 4 characters enable. */
    private void enter(VerificationCodeActivity activity, String code) {
        EditText input = activity.findViewById(R.id.verification_coee_input);
        // Three characters must leave next disabled and the fourth must enable it, which checks
        // the length rule on both sides.
        input.setText(code.substring(0, 3));
        assertFalse(activity.findViewById(R.id.next_step).isEnabled());
        input.setText(code);
        assertTrue(activity.findViewById(R.id.next_step).isEnabled());
        activity.findViewById(R.id.next_step).performClick();
    }

    @Test
    public void loginWithTheTextedCodeOpensTheSharingScreen() {
        // Install data with channel c7 and a pbData naming sharer u42; the login request must
        // carry both.
        CodeInstall.setInstall(new Transfer("c7", "{\"share_user_id\":\"u42\"}"));
        String phone = "13800000007";
        VerificationCodeActivity activity = open(phone);
        TestSupport.waitFor("the SMS code", () -> server.smsCodes.containsKey(phone));
        // Moves the main looper on by one second before the code is typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        enter(activity, server.smsCodes.get(phone));
        TestSupport.waitFor("the login", activity::isFinishing);

        JsonObject request = server.logins.get(server.logins.size() - 1);
        assertEquals("c7", request.get("channelNo").getAsString());
        assertEquals("u42", request.get("shareUserId").getAsString());
        // The app store number is sent as 1 in this build.
        assertEquals("1", request.get("appStoreNo").getAsString());
        SharedPreferences stored = activity.getSharedPreferences("sharecat", Context.MODE_PRIVATE);
        assertEquals("u" + phone, stored.getString("userId", null));
        assertEquals(phone, stored.getString("phoneNumber", null));
        assertFalse(stored.getString("userToken", "").isEmpty());
        assertEquals(StartSharedActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(posted.contains(Config.FINISH_LOGIN_KEY));
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndStays() {
        String phone = "13800000008";
        VerificationCodeActivity activity = open(phone);
        TestSupport.waitFor("the SMS code", () -> server.smsCodes.containsKey(phone));
        // Shifts the real code by one and keeps four digits: 0123 becomes 0124, and 9999 wraps to
        // 0000, so the code is always wrong but still enables next.
        String wrong = String.format("%04d", (Integer.parseInt(server.smsCodes.get(phone)) + 1) % 10000);

        enter(activity, wrong);
        TestSupport.waitFor("the answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedSmsRequestShowsAToastAndLeaves() {
        // With an empty number the SMS request fails, and the screen shows a toast and finishes.
        VerificationCodeActivity activity = open("");
        TestSupport.waitFor("the answer", activity::isFinishing);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
    }
}
