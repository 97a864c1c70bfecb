/*
 * Robolectric tests for the day-level screens: a plan's grid of days, a single day's checklist,
 * the home-screen shortcut and the list of plans running today. Each test seeds plans through
 * Fixtures with start and end offsets in days from today. It then opens the activity with the same
 * intent the app builds and waits with idleUntil for asynchronous loads. Assertions check texts,
 * icons and rows read back from the database. runBackgroundOnly lets a test look at the screen
 * after background work but before its main-thread results arrive.
 */
package com.cyrarix.qianxun;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.cyrarix.qianxun.act.DayDetailActivity;
import com.cyrarix.qianxun.act.PlanListActivity;
import com.cyrarix.qianxun.act.PlanStepActivity;
import com.cyrarix.qianxun.act.StartingPlanActivity;
import com.cyrarix.qianxun.dao.orm.ORMPlan;
import com.cyrarix.qianxun.dao.orm.ORMPlanCompleteDetail;
import com.cyrarix.qianxun.dao.orm.ORMPlanStep;
import com.cyrarix.qianxun.entity.PlanStep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.cyrarix.qianxun.Fixtures.boundNow;
import static com.cyrarix.qianxun.Fixtures.chinaDate;
import static com.cyrarix.qianxun.Fixtures.db;
import static com.cyrarix.qianxun.Fixtures.idleUntil;
import static com.cyrarix.qianxun.Fixtures.items;
import static com.cyrarix.qianxun.Fixtures.runBackgroundOnly;
import static com.cyrarix.qianxun.Fixtures.seedPlan;
import static com.cyrarix.qianxun.Fixtures.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class DaysTest {

    /**
     * Starts the per-day screen for a plan by its id, then waits until the statistics line has
     * text, which shows the data has loaded.
     */
    private static ActivityController<PlanStepActivity> openSteps(ORMPlan plan) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanStepActivity.class).putExtra("planId", plan.getId());
        ActivityController<PlanStepActivity> controller = Robolectric.buildActivity(PlanStepActivity.class, intent).setup();
        idleUntil(() -> ((TextView) controller.get().findViewById(R.id.complete_detail_statistics_tv)).length() > 0);
        return controller;
    }

    private static View card(Activity activity, int recyclerId, String text) {
        for (View item : items(activity.findViewById(recyclerId))) {
            // Exact text is tried first. The prefix match lets "清单21:00" find a card whose text is
            // "清单21:00\n21:00~", while "第1天" does not match "第10天" because 天 must follow directly.
            if (texts(item).contains(text) || texts(item).stream().anyMatch(t -> t.startsWith(text))) {
                return item;
            }
        }
        // Throwing an AssertionError instead of returning null makes a missing card fail at the
        // lookup.
        throw new AssertionError("no card " + text);
    }

    private static Integer icon(View card) {
        ImageView status = card.findViewById(R.id.item_status);
        // Gives the resource id the status image was made from, or null when the image is hidden.
        return status.getVisibility() == View.VISIBLE ? shadowOf(status.getDrawable()).getCreatedFromResId() : null;
    }

    private static DayDetailActivity openDay(Intent intent, int itemCount) {
        DayDetailActivity activity = Robolectric.buildActivity(DayDetailActivity.class, intent).setup().get();
        // Waits until the day's list holds the expected number of item cards, so checks never run
        // on a half-filled list.
        idleUntil(() -> items(activity.findViewById(R.id.plan_day_detail_rv)).size() == itemCount);
        return activity;
    }

    /** Taps the item's button (none when 0) once the day has settled, then tells which icon it shows. */
    private static String tap(DayDetailActivity day, String item, int buttonId) {
        // At least one dialog must have been shown on this day screen, because getLatestDialog
        // returns null otherwise. Waiting for that dialog to close means the previous change has
        // finished.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        if (buttonId != 0) {
            card(day, R.id.plan_day_detail_rv, item).findViewById(buttonId).performClick();
            idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        View card = card(day, R.id.plan_day_detail_rv, item);
        boolean completed = card.findViewById(R.id.item_day_completed_iv).getVisibility() == View.VISIBLE;
        boolean uncompleted = card.findViewById(R.id.item_day_uncompleted_iv).getVisibility() == View.VISIBLE;
        // "both" is reported too, so a card showing both icons fails the comparisons instead of
        // passing as one state.
        return completed ? (uncompleted ? "both" : "completed") : (uncompleted ? "uncompleted" : "none");
    }

    @Test
    public void planStepsShowDaysIconsCountsAndScrollToToday() throws Exception {
        // The plan runs from 29 days ago to 5 days ahead: 35 days, with today as day 30.
        ORMPlan plan = seedPlan("跑步", -29, 5, false, "07:00");
        // The raw Dao from DatabaseHelper lets the result be cast; day 1 is marked completed
        // before the screen opens.
        ORMPlanStep first = (ORMPlanStep) db().getDao(ORMPlanStep.class).queryForEq("name", "第1天").get(0);
        first.setIsCompleted(true);
        db().getDao(ORMPlanStep.class).update(first);
        PlanStepActivity activity = openSteps(plan).get();

        assertEquals("完成奖励:奖励跑步\n失败惩罚:惩罚跑步",
                ((TextView) activity.findViewById(R.id.complete_and_uncomplete_tv)).getText().toString());
        // Worked numbers: 1 completed (day 1), 29 uncompleted (days 2 to 30, today included), 5
        // not started (days 31 to 35), 35 in all.
        assertEquals("正在进行：第30天\n已完成:1,未完成:29,一共:35,未开始:5",
                ((TextView) activity.findViewById(R.id.complete_detail_statistics_tv)).getText().toString());
        ListView grid = (ListView) ((android.view.ViewGroup) activity.findViewById(R.id.plan_everday_detail_rv)).getChildAt(0);
        // Each row holds two day cards, so 35 days make ceil(35/2) = 18 rows.
        assertEquals(18, grid.getCount());
        // The list has scrolled away from the top to bring today's row into view.
        assertTrue(grid.getFirstVisiblePosition() > 0);
        View today = card(activity, R.id.plan_everday_detail_rv, "第30天");
        assertEquals(List.of("第30天", chinaDate(0)), texts(today));
        // Today carries no status icon, even though the statistics count it as uncompleted.
        assertNull(icon(today));
        assertEquals(Integer.valueOf(R.drawable.uncompleted3), icon(card(activity, R.id.plan_everday_detail_rv, "第29天")));
        assertNull(icon(card(activity, R.id.plan_everday_detail_rv, "第31天")));
        // Confirms the two-card row that the count of 18 relies on.
        assertEquals(2, ((android.view.ViewGroup) today.getParent()).getChildCount());

        grid.setSelection(0);
        // Scrolling back to the top binds the first row again before its icon is checked.
        idleUntil(() -> texts(activity.findViewById(R.id.plan_everday_detail_rv)).contains("第1天"));
        assertEquals(Integer.valueOf(R.drawable.completed3), icon(card(activity, R.id.plan_everday_detail_rv, "第1天")));

        activity.findViewById(R.id.toolbar_left_option).performClick();
        // The left toolbar button closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dayDetailTogglesItemsAndCompletesTheDay() throws Exception {
        // The plan runs from yesterday to 2 days ahead with two daily items, so day 2 is today and
        // day 4 is two days away.
        ORMPlan plan = seedPlan("读书", -1, 2, false, "21:00", "06:30");
        ActivityController<PlanStepActivity> steps = openSteps(plan);
        card(steps.get(), R.id.plan_everday_detail_rv, "第2天").performClick();
        // Tapping a day starts the day screen, with the day passed as a serialized PlanStep under
        // "planStep".
        Intent dayIntent = shadowOf(steps.get()).getNextStartedActivity();
        PlanStep step = (PlanStep) dayIntent.getSerializableExtra("planStep");
        assertEquals(chinaDate(0), step.getDate());
        DayDetailActivity day = openDay(dayIntent, 2);
        assertEquals("第2天", ((TextView) day.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(chinaDate(0), ((TextView) day.findViewById(R.id.toolbar_sub_title)).getText().toString());

        // Before any tap, neither icon shows.
        assertEquals("none", tap(day, "清单21:00", 0));
        // Only background work runs, so a fresh binding still lacks the completed icon. The icon
        // appears once the next tap lets the main thread idle.
        runBackgroundOnly(() -> card(day, R.id.plan_day_detail_rv, "清单21:00").findViewById(R.id.item_completed_fl).performClick());
        View bound = boundNow(day.findViewById(R.id.plan_day_detail_rv));
        // With no end time, the time text ends in "~".
        assertEquals("清单21:00\n21:00~", texts(bound).get(0));
        assertEquals(View.GONE, bound.findViewById(R.id.item_day_completed_iv).getVisibility());
        assertEquals("completed", tap(day, "清单21:00", 0));
        // Each button toggles. Tapping the state already shown clears it, and tapping the other
        // button switches to that state.
        assertEquals("none", tap(day, "清单21:00", R.id.item_completed_fl));
        assertEquals("uncompleted", tap(day, "清单21:00", R.id.item_uncompleted_fl));
        assertEquals("none", tap(day, "清单21:00", R.id.item_uncompleted_fl));
        assertEquals("completed", tap(day, "清单21:00", R.id.item_completed_fl));
        // With only one of the two items done, the day stays incomplete.
        assertFalse(((ORMPlanStep) db().getDao(ORMPlanStep.class).queryForId(step.getId())).isCompleted());
        assertEquals("completed", tap(day, "清单06:30", R.id.item_completed_fl));
        // Completing the second item stores the day as completed.
        assertTrue(((ORMPlanStep) db().getDao(ORMPlanStep.class).queryForId(step.getId())).isCompleted());
        List<ORMPlanCompleteDetail> details = db().getDao(ORMPlanCompleteDetail.class).queryForEq("planStepId", step.getId());
        assertTrue(details.get(0).getIsComplete() && details.get(1).getIsComplete());

        // The test leaves and returns to the steps screen with only background work run, and the
        // second child of the fresh binding still shows no icon. After idling, the statistics
        // count today and the day 2 card switches to the completed icon.
        runBackgroundOnly(() -> steps.pause().stop().restart().start().resume());
        assertNull(icon(((android.view.ViewGroup) boundNow(steps.get().findViewById(R.id.plan_everday_detail_rv))).getChildAt(1)));
        idleUntil(() -> ((TextView) steps.get().findViewById(R.id.complete_detail_statistics_tv)).getText().toString()
                .contains("已完成:1,"));
        idleUntil(() -> Integer.valueOf(R.drawable.completed3).equals(icon(card(steps.get(), R.id.plan_everday_detail_rv, "第2天"))));

        card(steps.get(), R.id.plan_everday_detail_rv, "第4天").performClick();
        DayDetailActivity future = openDay(shadowOf(steps.get()).getNextStartedActivity(), 2);
        // Day 4 lies ahead, so changing its item is refused with a dialog; the 2 in the message is
        // the number of days from today to that day.
        card(future, R.id.plan_day_detail_rv, "清单06:30").findViewById(R.id.item_completed_fl).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("不能修改未开始的清单，距离该天还有2天"));
    }

    @Test
    public void shortcutIsBroadcastAndOpensTodaysRunningPlans() throws Exception {
        // One plan starts today, so day 1 is today's step.
        ORMPlan plan = seedPlan("读书", 0, 2, false, "21:00");
        ActivityController<PlanStepActivity> steps = openSteps(plan);
        card(steps.get(), R.id.plan_everday_detail_rv, "第1天").performClick();
        DayDetailActivity day = openDay(shadowOf(steps.get()).getNextStartedActivity(), 1);

        // The right toolbar button asks for confirmation before adding a home-screen shortcut.
        day.findViewById(R.id.toolbar_right_option1).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.dialog_confirm).performClick();
        assertEquals("已创建快捷方式", ShadowToast.getTextOfLatestToast());
        // The shortcut is sent as the launcher's INSTALL_SHORTCUT broadcast, named 清单列表.
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcast.getAction());
        assertEquals("清单列表", broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

        // The shortcut intent must resolve to the running-plans screen.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(shortcut, 0);
        assertEquals(StartingPlanActivity.class.getName(), target.activityInfo.name);
        StartingPlanActivity running = Robolectric.buildActivity(StartingPlanActivity.class, shortcut).setup().get();
        // With one running plan, that screen opens today's day directly and finishes.
        idleUntil(running::isFinishing);
        Intent next = shadowOf(running).getNextStartedActivity();
        assertEquals(DayDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("第1天", ((PlanStep) next.getSerializableExtra("planStep")).getName());
    }

    @Test
    public void runningPlansListShowsTodaysStepsAndPages() throws Exception {
        // With no plans, the screen shows the empty prompt and today's date as its title, and a
        // tap on it returns to the plan list.
        StartingPlanActivity none = Robolectric.buildActivity(StartingPlanActivity.class).setup().get();
        idleUntil(() -> none.findViewById(R.id.non_layout).getVisibility() == View.VISIBLE);
        assertEquals("没有找到正在进行中的计划\n点击屏幕返回首页", ((TextView) none.findViewById(R.id.non_prompt)).getText().toString());
        assertEquals(chinaDate(0), ((TextView) none.findViewById(R.id.toolbar_title)).getText().toString());
        none.findViewById(R.id.non_layout).performClick();
        assertEquals(PlanListActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
        assertTrue(none.isFinishing());

        // This plan runs from yesterday to tomorrow with the flag set to true. It still runs
        // today, as day 2, and gets the complete-style background.
        seedPlan("已完成", -1, 1, true);
        // It starts tomorrow, so it is not listed.
        seedPlan("未开始", 1, 2, false);
        // Plan i starts i days ago and ends today, so it is on day i+1; with the completed plan
        // above, 21 plans run today.
        for (int i = 1; i <= 20; i++) {
            seedPlan("计划" + i, -i, 0, false);
        }
        ActivityController<StartingPlanActivity> controller = Robolectric.buildActivity(StartingPlanActivity.class);
        // Setup runs only background work, so the adapter is filled later, when the main thread
        // idles.
        runBackgroundOnly(controller::setup);
        StartingPlanActivity list = controller.get();
        RecyclerView recycler = list.findViewById(R.id.current_plan_recycler_view);
        // The footer bound before the first page shows loads no page, so no card shows twice.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        boundNow(recycler);
        ShadowPausedAsyncTask.overrideExecutor(null);
        idleUntil(() -> recycler.getAdapter().getItemCount() > 1);
        // The count is 20 plan cards plus the footer. The first card is the plan that started 20
        // days ago, now on day 21.
        assertEquals(21, recycler.getAdapter().getItemCount());
        assertEquals("计划20(第21天)", texts(items(recycler).get(0)).get(0));
        assertEquals(Integer.valueOf(R.drawable.plan_card_6),
                (Integer) shadowOf(items(recycler).get(0).findViewById(R.id.item_card).getBackground()).getCreatedFromResId());

        recycler.scrollToPosition(20);
        // Reaching the footer loads the next page, which holds the one remaining plan, so the
        // count becomes 22.
        idleUntil(() -> recycler.getAdapter().getItemCount() == 22);
        recycler.scrollToPosition(21);
        idleUntil(() -> texts(recycler).contains("已完成(第2天)"));
        View done = card(list, R.id.current_plan_recycler_view, "已完成(第2天)");
        assertEquals(Integer.valueOf(R.drawable.plan_card_complete_bg_6),
                (Integer) shadowOf(done.findViewById(R.id.item_card).getBackground()).getCreatedFromResId());
        done.findViewById(R.id.item_card).performClick();
        // Tapping a card opens that plan's day for today.
        assertEquals("第2天", ((PlanStep) shadowOf(list).getNextStartedActivity().getSerializableExtra("planStep")).getName());
    }

}
