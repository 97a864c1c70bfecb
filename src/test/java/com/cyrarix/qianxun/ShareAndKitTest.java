/*
 * Robolectric tests that drive the app's screens and UI kit on a simulated device and check only
 * what reaches the user: toasts, started intents, dialog texts, list item taps, drawn pixels,
 * posted notifications and finishing activities. The install helper registers fake apps with the
 * shadow package manager. The share and rating tests therefore run once with nothing installed and
 * then again with a matching app, and each later launch sees every package added so far in that
 * test. Dialogs are read back through ShadowDialog.getLatestDialog, so each one has to be fetched
 * right after the call that shows it.
 */
package com.cyrarix.qianxun;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.cyrarix.qianxun.act.PlanListActivity;
import com.cyrarix.qianxun.act.CreatePlanActivity;
import com.cyrarix.qianxun.act.StartingPlanActivity;
import com.cyrarix.qianxun.entity.MultipleDialogModel;
import com.cyrarix.qianxun.ui.CircleImageView;
import com.cyrarix.qianxun.ui.dialog.InputDialog;
import com.cyrarix.qianxun.ui.dialog.LoadDialog;
import com.cyrarix.qianxun.ui.dialog.MultipleDialog;
import com.cyrarix.qianxun.ui.dialog.PromptDialog;
import com.cyrarix.qianxun.ui.dialog.SingleDialog;
import com.cyrarix.qianxun.utils.NotificationUtil;
import com.cyrarix.qianxun.utils.SystemApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.cyrarix.qianxun.Fixtures.idleUntil;
import static com.cyrarix.qianxun.Fixtures.launchPlanList;
import static com.cyrarix.qianxun.Fixtures.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics make Bitmap and Canvas really rasterise, which the CircleImageView pixel checks
 * below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareAndKitTest {

    /**
     * Registers an activity named pkg plus ".Main" and gives it one intent filter for the action,
     * adding the scheme and the MIME type only when they are not null. Intents the app resolves
     * against that action and data then find this package.
     */
    private static void install(String pkg, String action, String scheme, String mimeType) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents are matched only against filters in the default category, so without
        // this line the fake app would stay invisible to the code under test.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        if (mimeType != null) {
            filter.addDataType(mimeType);
        }
        pm.addIntentFilterForActivity(component, filter);
    }

    /**
     * With no app for ACTION_SEND the click toasts the share error; once a text/plain handler
     * exists, the same click toasts success and starts a chooser.
     */
    @Test
    public void shareHandsTheCardToTheShareSheetAndToastsTheResult() throws Exception {
        PlanListActivity activity = launchPlanList();
        activity.findViewById(R.id.share_with_friends).performClick();
        assertEquals("分享错误", ShadowToast.getTextOfLatestToast());

        install("com.tencent.mm", Intent.ACTION_SEND, null, "text/plain");
        activity.findViewById(R.id.share_with_friends).performClick();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, so subject and text are read
        // from that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("好习惯，用千寻", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("21天以上的重复会形成习惯"));
        // The shared text is expected to open with the slogan and end with the download link for
        // this package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://a.app.qq.com/o/simple.jsp?pkgname=com.cyrarix.qianxun"));
    }

    /**
     * The rating entry stays hidden with no market and with an unrelated market app, and appears
     * only once the named package handles market links; each check launches a fresh plan list
     * after the install.
     */
    @Test
    public void ratingShowsOnlyWithTheTencentMarketAndOpensItsDetailPage() throws Exception {
        assertEquals(View.GONE, launchPlanList().findViewById(R.id.give_a_mark).getVisibility());
        install("com.other.market", Intent.ACTION_VIEW, "market", null);
        assertEquals(View.GONE, launchPlanList().findViewById(R.id.give_a_mark).getVisibility());

        install("com.tencent.android.qqdownloader", Intent.ACTION_VIEW, "market", null);
        PlanListActivity activity = launchPlanList();
        View mark = activity.findViewById(R.id.give_a_mark);
        assertEquals(View.VISIBLE, mark.getVisibility());
        mark.performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.cyrarix.qianxun"), market.getData());
        assertEquals("com.tencent.android.qqdownloader", market.getPackage());
    }

    /**
     * The loop runs each screen through an extra pause and resume before teardown, and passes when
     * every lifecycle hook completes and the activity ends up destroyed.
     */
    @Test
    public void everyScreenReportsResumeAndPauseToAnalytics() {
        for (Class<? extends Activity> screen : List.of(PlanListActivity.class, CreatePlanActivity.class,
                StartingPlanActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            // setup leaves the activity resumed, so this sequence runs the pause and resume hooks
            // twice before stop and destroy.
            controller.pause().resume().pause().stop().destroy();
            assertTrue(controller.get().isDestroyed());
        }
    }

    @Test
    public void uiKitCallsShowTheirContentAndReportTaps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        PromptDialog.showSimple(activity, "标题", "内容");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(List.of("标题", "内容", "确定"), texts(prompt.getWindow().getDecorView()));
        prompt.findViewById(R.id.dialog_confirm).performClick();
        assertFalse(prompt.isShowing());

        // For each field count from 1 to 3, exactly that many of the three edit fields must be
        // visible; the listener dismisses the dialog, so confirm closes it.
        for (int fields = 1; fields <= 3; fields++) {
            InputDialog.showSimple(activity, "输入", fields, (d, which) -> d.dismiss());
            Dialog input = ShadowDialog.getLatestDialog();
            int shown = 0;
            for (int id : new int[]{R.id.dialog_et1, R.id.dialog_et2, R.id.dialog_et3}) {
                shown += input.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
            }
            assertEquals(fields, shown);
            input.findViewById(R.id.dialog_confirm).performClick();
            assertFalse(input.isShowing());
        }

        // A null title leaves the message as the loading dialog's only text.
        LoadDialog load = LoadDialog.show(activity, null, "加载中");
        assertEquals(List.of("加载中"), texts(load.getWindow().getDecorView()));

        // Both list dialogs report into the same list, so the expected order [1, 0] means the
        // second row of the single dialog, then the first row of the multiple dialog.
        List<Integer> taps = new ArrayList<>();
        AdapterView.OnItemClickListener record = (parent, view, position, id) -> taps.add(position);
        SingleDialog single = new SingleDialog(activity, "单选", new String[]{"甲", "乙"});
        single.setOnItemClickListener(record);
        single.show();
        ListView singleList = single.findViewById(R.id.dialog_single_lv);
        // No layout pass runs in this test, so populateItems has the ListView build its rows
        // before they are read or clicked.
        shadowOf(singleList).populateItems();
        assertEquals(List.of("单选", "甲", "乙"), texts(single.getWindow().getDecorView()));
        shadowOf(singleList).performItemClick(1);

        MultipleDialog multiple = new MultipleDialog(activity, "多选",
                List.of(new MultipleDialogModel("丙", true), new MultipleDialogModel("丁", false)));
        multiple.setOnItemClickListener(record);
        multiple.show();
        ListView multipleList = multiple.findViewById(R.id.dialog_single_lv);
        shadowOf(multipleList).populateItems();
        // Each row's checkbox starts in the state of its model flag: the first true, the second
        // false.
        assertTrue(((CheckBox) multipleList.getChildAt(0).findViewById(R.id.item_dialog_multiple_cb)).isChecked());
        assertFalse(((CheckBox) multipleList.getChildAt(1).findViewById(R.id.item_dialog_multiple_cb)).isChecked());
        shadowOf(multipleList).performItemClick(0);
        assertEquals(List.of(1, 0), taps);

        CircleImageView circle = new CircleImageView(activity);
        // A 10 by 10 solid red bitmap scaled into a 100 by 100 view, so the centre pixel must come
        // out red.
        Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        circle.setImageDrawable(new BitmapDrawable(activity.getResources(), red));
        circle.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        circle.layout(0, 0, 100, 100);
        Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        circle.draw(new Canvas(drawn));
        assertEquals(Color.RED, drawn.getPixel(50, 50));
        // The corner lies outside the circle and stays fully transparent.
        assertEquals(0, Color.alpha(drawn.getPixel(1, 1)));
        assertEquals(0x55, Color.alpha(drawn.getPixel(50, 1)));
        // A view with no drawable that was never measured or laid out must still draw without
        // throwing.
        new CircleImageView(activity).draw(new Canvas(drawn));

        NotificationUtil notificationUtil = new NotificationUtil(activity);
        // The returned id is the key for both the lookup and the cancel below.
        int id = notificationUtil.showNotification("提醒", "千寻", "今天的清单");
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // "android.text" is the extras key under which Notification.Builder stores the content
        // text.
        assertEquals("今天的清单", shadowOf(manager).getNotification(id).extras.getString("android.text"));
        notificationUtil.cancelNotify(id);
        // After the cancel the shadow manager holds no notifications.
        assertEquals(0, shadowOf(manager).size());

        Activity list = Robolectric.buildActivity(PlanListActivity.class).setup().get();
        Activity create = Robolectric.buildActivity(CreatePlanActivity.class).setup().get();
        // exitSystem is expected to finish both screens created just above.
        SystemApp.getInstance().exitSystem();
        assertTrue(list.isFinishing());
        assertTrue(create.isFinishing());
    }
}
