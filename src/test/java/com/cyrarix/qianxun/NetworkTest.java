/*
 * End-to-end tests of the app's network features against an ApiCloudServer listening on the port
 * of Urls.HOST: feedback sending, the version check at launch and from the drawer, the APK
 * download in VersionUpdateService, and request signing. A new server is started before each test
 * and stopped after it. Tests that stop it partway through start it again before returning.
 * Screens are driven through Fixtures, and results are read from Robolectric's dialog, toast,
 * intent and notification shadows.
 */
package com.cyrarix.qianxun;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cyrarix.qianxun.act.PlanListActivity;
import com.cyrarix.qianxun.http.Urls;
import com.cyrarix.qianxun.service.VersionUpdateService;
import com.cyrarix.qianxun.utils.SHA1;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;

import apicloud.ApiCloudServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.cyrarix.qianxun.Fixtures.idleUntil;
import static com.cyrarix.qianxun.Fixtures.launchPlanList;
import static com.cyrarix.qianxun.Fixtures.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * Only requests signed with this id and key pair are answered with 200, as
     * serviceRefusesUnsignedRequestsAndTheAppHearsTheError shows.
     */
    private final ApiCloudServer server = new ApiCloudServer("YOUR_APP_ID", "YOUR_APP_KEY");

    @Before
    public void startServer() throws Exception {
        // The port comes from Urls.HOST, so the app's own requests reach this server.
        server.start(URI.create(Urls.HOST).getPort());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private static Dialog waitForPrompt(String title) {
        // The latest dialog is fetched on every check because a newer dialog can replace the one
        // seen earlier. The title may sit anywhere in the dialog's window.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(title));
        return ShadowDialog.getLatestDialog();
    }

    private static void settle() throws InterruptedException {
        // idleUntil(() -> true) idles the looper once and returns. Thirty rounds with 10 ms sleeps
        // give background requests time to finish and post, for checks that something did not
        // appear.
        for (int i = 0; i < 30; i++) {
            idleUntil(() -> true);
            Thread.sleep(10);
        }
    }

    @Test
    public void feedbackIsValidatedThenSentSignedAndFailsWithoutTheService() throws Exception {
        PlanListActivity activity = launchPlanList();
        activity.findViewById(R.id.feedback).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.dialog_et1);
        EditText content = dialog.findViewById(R.id.dialog_et2);

        // Validation runs on the click itself, so the latest toast can be read straight away.
        // "a@b" is refused as an email.
        email.setText("a@b");
        content.setText("希望增加提醒功能");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertEquals("请输入正确的邮箱！", ShadowToast.getTextOfLatestToast());
        // An empty email passes; the error that follows is about the content. The second dialog
        // below sends with no email at all.
        email.setText("");
        content.setText("");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertEquals("请输入反馈意见！", ShadowToast.getTextOfLatestToast());
        content.setText("太短了");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertEquals("反馈意见不能少于5个字！", ShadowToast.getTextOfLatestToast());
        // A refused submission keeps the dialog open with the typed text in place.
        assertTrue(dialog.isShowing());
        assertEquals("太短了", content.getText().toString());

        email.setText("user@example.com");
        content.setText("希望增加提醒功能");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // Valid input closes the dialog at once, and the send runs in the background until the
        // result toast appears.
        assertFalse(dialog.isShowing());
        idleUntil(() -> "发送成功...".equals(ShadowToast.getTextOfLatestToast()));
        List<JsonObject> stored = server.feedbacks();
        assertEquals(1, stored.size());
        assertEquals("希望增加提醒功能", stored.get(0).get("content").getAsString());
        assertEquals("user@example.com", stored.get(0).get("email").getAsString());

        // With no server listening the request fails and the failure toast is shown. The server is
        // started again so the @After stop has something to stop.
        server.stop();
        activity.findViewById(R.id.feedback).performClick();
        // Each click on feedback opens a new dialog, so the dialog is looked up again.
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.dialog_et2)).setText("第二条反馈意见");
        again.findViewById(R.id.dialog_confirm).performClick();
        idleUntil(() -> "发送失败...".equals(ShadowToast.getTextOfLatestToast()));
        server.start(URI.create(Urls.HOST).getPort());
    }

    @Test
    public void startupCheckOffersTheNewestVersionAndCanBeTurnedOff() throws Exception {
        // Versions are added out of order. The prompt names v1.2, the entry with code 3, not the
        // last one added.
        server.addVersion(2, "1.1", "修复问题", new byte[]{1});
        server.addVersion(3, "1.2", "新增提醒", new byte[]{2});
        server.addVersion(1, "1.0", "旧版本", new byte[]{3});
        launchPlanList();
        Dialog prompt = waitForPrompt("有新的版本v1.2");
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("新增提醒"));
        // The launch prompt carries an opt-out check box. Cancelling with it ticked suppresses the
        // prompt on the next launch.
        CheckBox optOut = prompt.findViewById(R.id.dialog_cb);
        assertEquals("不再提示更新!", optOut.getText().toString());
        optOut.setChecked(true);
        prompt.findViewById(R.id.dialog_cancel).performClick();

        PlanListActivity later = launchPlanList();
        // There is nothing to wait for when no prompt should appear, so the test lets background
        // work run and then checks.
        settle();
        // The earlier prompt keeps this non-null, and whatever dialog is latest must not be
        // showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A manual check from the drawer still shows the prompt despite the opt-out, but hides the
        // check box and closes the drawer, found two levels above the statistics count.
        later.findViewById(R.id.toolbar_left_option).performClick();
        later.findViewById(R.id.check_update).performClick();
        Dialog manual = waitForPrompt("有新的版本v1.2");
        assertEquals(View.GONE, manual.findViewById(R.id.dialog_cb).getVisibility());
        View drawer = (View) later.findViewById(R.id.statistics_total_count).getParent().getParent();
        assertEquals(View.GONE, drawer.getVisibility());
    }

    @Test
    public void noNewerVersionIsSilentOnStartAndSaidOnRequest() throws Exception {
        // Only version 1.0 is offered; the drawer shows the app as v1.0.
        server.addVersion(1, "1.0", "当前版本", new byte[]{3});
        PlanListActivity activity = launchPlanList();
        settle();
        // A check at launch with nothing newer shows neither a toast nor a dialog.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // The manual check reports that the app is up to date instead of staying silent.
        activity.findViewById(R.id.check_update).performClick();
        idleUntil(() -> "当前是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void updateDownloadsWithProgressThenOpensTheInstaller() throws Exception {
        // 200,000 bytes with a repeating 0–255 pattern, so a truncated or shuffled download fails
        // the byte comparison below.
        byte[] apk = new byte[200_000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        server.addVersion(2, "1.1", "修复问题", apk);
        PlanListActivity activity = launchPlanList();
        waitForPrompt("有新的版本v1.1").findViewById(R.id.dialog_confirm).performClick();
        // Confirming starts VersionUpdateService. Robolectric records the intent but does not run
        // the service, so it is built by hand below.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VersionUpdateService.class.getName(), start.getComponent().getClassName());

        // Uses flags 0 and start id 1. The download runs in the background until the installer
        // activity is started.
        Robolectric.buildService(VersionUpdateService.class, start).create().startCommand(0, 1);
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's data is a file path whose bytes must equal the whole APK.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification left behind reports completion at progress 100, and tapping it sends an
        // intent that filterEquals the install intent, comparing action, data, type, component and
        // categories.
        Notification done = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("下载完成，点击安装", done.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(100, done.extras.getInt(Notification.EXTRA_PROGRESS));
        assertTrue(shadowOf(done.contentIntent).getSavedIntent().filterEquals(install));
    }

    @Test
    public void serviceRefusesUnsignedRequestsAndTheAppHearsTheError() throws Exception {
        // Checks the SHA1 helper's lowercase hex output against the standard digest of "abc".
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SHA1.SHA1("abc"));
        OkHttpClient client = new OkHttpClient();
        // No versions were added here, so a signed request gets an empty JSON array.
        String url = Urls.getCheckVersionUrl(0);
        // A request with no signing headers is refused with 401.
        try (Response plain = client.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(401, plain.code());
        }
        // The key header is SHA1(appId + "UZ" + appKey + "UZ" + ts) + "." + ts. Signing with the
        // wrong key yields 401.
        long ts = 1700000000000L;
        String forged = SHA1.SHA1("YOUR_APP_ID" + "UZ" + "WRONG_KEY" + "UZ" + ts) + "." + ts;
        try (Response wrong = client.newCall(new Request.Builder().url(url)
                .header("X-APICloud-AppId", "YOUR_APP_ID").header("X-APICloud-AppKey", forged).build()).execute()) {
            assertEquals(401, wrong.code());
        }
        String good = SHA1.SHA1("YOUR_APP_ID" + "UZ" + "YOUR_APP_KEY" + "UZ" + ts) + "." + ts;
        try (Response signed = client.newCall(new Request.Builder().url(url)
                .header("X-APICloud-AppId", "YOUR_APP_ID").header("X-APICloud-AppKey", good).build()).execute()) {
            assertEquals(200, signed.code());
            assertEquals("[]", signed.body().string());
        }

        // A server with a different key takes the same port. The app signs with its own key, so
        // feedback is refused, the failure toast shows and nothing is stored.
        server.stop();
        ApiCloudServer otherKey = new ApiCloudServer("YOUR_APP_ID", "ANOTHER_KEY");
        otherKey.start(URI.create(Urls.HOST).getPort());
        try {
            PlanListActivity activity = launchPlanList();
            activity.findViewById(R.id.feedback).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.dialog_et2)).setText("希望增加提醒功能");
            dialog.findViewById(R.id.dialog_confirm).performClick();
            idleUntil(() -> "发送失败...".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(otherKey.feedbacks().isEmpty());
        } finally {
            // Runs even when an assertion fails, so the port is freed and the per-test server is
            // back for @After.
            otherKey.stop();
            server.start(URI.create(Urls.HOST).getPort());
        }
    }
}
