package com.jw2013.sharecat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jw2013.sharecat.db.SharedPreferencesUtils;
import com.jw2013.sharecat.setup.AboutUsActivity;
import com.jw2013.sharecat.setup.FeedBackActivity;
import com.jw2013.sharecat.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AboutFeedbackTest {

    /**
     * The first clickable span in the about text must start FeedBackActivity, and the back button
     * must finish the screen.
     */
    @Test
    public void aboutShowsTheVersionAndLinksToFeedback() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("版本号：V1.0.0",
                ((TextView) activity.findViewById(R.id.version_number_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.phone_text).getVisibility());

        TextView about = activity.findViewById(R.id.about_us_text);
        // Only the first span is clicked, so the link to feedback has to come first in the text.
        ClickableSpan[] links = ((Spanned) about.getText()).getSpans(0, about.getText().length(), ClickableSpan.class);
        links[0].onClick(about);
        assertEquals(FeedBackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressSavesTheQrImage() throws Exception {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // Saving is checked through the file system: exactly one non-empty jpg in the dafu folder
        // of external storage, and then the success toast.
        activity.findViewById(R.id.public_no_img).performLongClick();

        File[] saved = new File(Environment.getExternalStorageDirectory(), "dafu").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        assertTrue(saved[0].length() > 0);
        assertEquals("二维码图片已经存入相册成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackCarriesTheUploadedScreenshot() throws Exception {
        StandInServer server = TestSupport.server();
        SharedPreferencesUtils.setUserToken(server.tokenFor("13800000009"));
        // An 8 by 8 red PNG is enough for a real image file whose bytes can be compared after the
        // round trip.
        File screenshot = File.createTempFile("screenshot", ".png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // The second slot is picked before the first one's upload has come back.
        for (int slot : new int[] {R.id.add_img1, R.id.add_img2}) {
            activity.findViewById(slot).performClick();
            // Each slot must open an ACTION_GET_CONTENT picker, and the result is fed back as a
            // file URI, which the path lookup returns as is.
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(screenshot)));
        }
        View progress1 = activity.findViewById(R.id.image_progressbarLayout1);
        View progress2 = activity.findViewById(R.id.image_progressbarLayout2);
        // Right after the second pick its progress layout is still showing, because the upload
        // runs off the main thread; both layouts hiding marks both uploads as done.
        assertEquals(View.VISIBLE, progress2.getVisibility());
        TestSupport.waitFor("both uploads",
                () -> progress1.getVisibility() == View.GONE && progress2.getVisibility() == View.GONE);

        ((EditText) activity.findViewById(R.id.feed_back_edit)).setText("画笔太细");
        activity.findViewById(R.id.submit_btn).performClick();
        TestSupport.waitFor("the feedback", activity::isFinishing);
        assertEquals("谢谢你的反馈。我们会尽快联系你", ShadowToast.getTextOfLatestToast());

        // The last feedback the server recorded must hold the typed text and one address per slot,
        // both for the same file.
        JsonObject feedback = server.feedbacks.get(server.feedbacks.size() - 1);
        assertEquals("画笔太细", feedback.get("feedback").getAsString());
        assertEquals(2, feedback.getAsJsonArray("screenshotUrls").size());
        String url = feedback.getAsJsonArray("screenshotUrls").get(0).getAsString();
        // The address must point into the bucket's feedback folder with a key that starts with
        // feedback, and downloading it must give back the file's bytes.
        assertTrue(url, url.startsWith("http://127.0.0.1:8090/sharecat/feedback/feedback"));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(screenshot.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void blankFeedbackIsNotSentAndARefusalAsksToRetry() {
        TestSupport.server();
        // With an empty token the server refuses the feedback.
        SharedPreferencesUtils.setUserToken("");
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText text = activity.findViewById(R.id.feed_back_edit);

        // Text of spaces only counts as blank, so nothing is sent and no toast appears.
        text.setText("   ");
        activity.findViewById(R.id.submit_btn).performClick();
        assertNull(ShadowToast.getLatestToast());

        text.setText("打不开");
        activity.findViewById(R.id.submit_btn).performClick();
        // The refusal shows the retry toast and keeps the screen open so the user can send again.
        TestSupport.waitFor("the answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("提交失败。请麻烦重试", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
