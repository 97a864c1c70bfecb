/*
 * Robolectric tests of creating, editing, listing, filtering, paging and deleting plans, plus the
 * statistics drawer and CommonUtils.calcDays. They drive the real activities and check both screen
 * text and row counts in the ORM tables. Data is seeded through Fixtures.seedPlan, so expected
 * step and detail counts follow from its one-step-a-day, one-detail-per-item rule. Each dialog
 * step is found through ShadowDialog.getLatestDialog, so the helpers must click in the same order
 * a user would.
 */
package com.cyrarix.qianxun;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyrarix.qianxun.act.CreatePlanActivity;
import com.cyrarix.qianxun.act.PlanListActivity;
import com.cyrarix.qianxun.act.PlanStepActivity;
import com.cyrarix.qianxun.dao.orm.ORMPlan;
import com.cyrarix.qianxun.dao.orm.ORMPlanCompleteDetail;
import com.cyrarix.qianxun.dao.orm.ORMPlanInventory;
import com.cyrarix.qianxun.dao.orm.ORMPlanStep;
import com.cyrarix.qianxun.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static com.cyrarix.qianxun.Fixtures.chinaDate;
import static com.cyrarix.qianxun.Fixtures.count;
import static com.cyrarix.qianxun.Fixtures.day;
import static com.cyrarix.qianxun.Fixtures.db;
import static com.cyrarix.qianxun.Fixtures.idleUntil;
import static com.cyrarix.qianxun.Fixtures.launchPlanList;
import static com.cyrarix.qianxun.Fixtures.runBackgroundOnly;
import static com.cyrarix.qianxun.Fixtures.seedPlan;
import static com.cyrarix.qianxun.Fixtures.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fixes the screen at 360 by 900 dp, so the layouts and the touch coordinates used below are the
 * same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class PlansTest {

    /**
     * Form fields are TextInputLayout wrappers; the text lives in the EditText inside.
     */
    private static TextView text(View parent, int layoutId) {
        return ((TextInputLayout) parent.findViewById(layoutId)).getEditText();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static RecyclerView.Adapter planAdapter(PlanListActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.plan_recycler_view)).getAdapter();
    }

    private static List<String> listTexts(PlanListActivity activity) {
        return texts(activity.findViewById(R.id.plan_recycler_view));
    }

    /**
     * The picker takes Calendar's 0-based month as is. Idling after OK applies the date listener's
     * effect, either a new field text or a refusal toast, before the caller asserts.
     */
    private static void pickDate(int fieldId, CreatePlanActivity activity, int offset) {
        activity.findViewById(fieldId).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day(offset));
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void addItem(CreatePlanActivity activity, String name, int hour, int minute) {
        activity.findViewById(R.id.plan_add_detailed).performClick();
        Dialog inventory = ShadowDialog.getLatestDialog();
        text(inventory.getWindow().getDecorView(), R.id.plan_inventory_name).setText(name);
        inventory.findViewById(R.id.plan_inventory_start_time_et).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the time picker closes the inventory dialog is shown anew, as
        // inventoryDialogRequiresNameAndStartAndEditsClearsAndDeletesItems checks. Confirm is
        // therefore looked up on the latest dialog rather than on inventory.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void operate(PlanListActivity activity, int row, int operationId) {
        View list = activity.findViewById(R.id.plan_recycler_view);
        ((ListView) ((RecyclerView) list).getChildAt(0)).getChildAt(row).findViewById(R.id.plan_operation).performClick();
        PopupWindow popup = popup();
        popup.getContentView().findViewById(operationId).performClick();
    }

    @Test
    public void createStoresPlanItemsDaysAndDetailsThenOpensSteps() throws Exception {
        CreatePlanActivity activity = Robolectric.buildActivity(CreatePlanActivity.class).setup().get();
        View save = activity.findViewById(R.id.toolbar_right_option1);

        // An empty form is refused for its name, and a named plan without items for its list;
        // nothing is stored either time.
        save.performClick();
        idleUntil(() -> "还未填写计划名称！".equals(ShadowToast.getTextOfLatestToast()));
        text(activity.getWindow().getDecorView(), R.id.plan_name).setText("晨跑");
        save.performClick();
        idleUntil(() -> "还未填写计划清单！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(ORMPlan.class));

        // Added 21:30 first, yet the list sorts by start time. Each row yields its label text and
        // its delete text.
        addItem(activity, "拉伸", 21, 30);
        addItem(activity, "跑步", 7, 5);
        assertEquals(List.of("跑步(07:05~)", "删除", "拉伸(21:30~)", "删除"), texts(activity.findViewById(R.id.plan_inventory_lv)));

        // The default range is today to day 6, so 7 steps are saved, and 2 items × 7 days make 14
        // details. The activity finishes and hands the new plan's id to PlanStepActivity.
        save.performClick();
        idleUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlanStepActivity.class.getName(), next.getComponent().getClassName());
        ORMPlan plan = (ORMPlan) db().getDao(ORMPlan.class).queryForId(next.getStringExtra("planId"));
        assertEquals("晨跑", plan.getName());
        assertEquals(day(0), plan.getStartDate());
        assertEquals(day(6), plan.getEndDate());
        assertEquals(2, count(ORMPlanInventory.class));
        assertEquals(7, count(ORMPlanStep.class));
        assertEquals(14, count(ORMPlanCompleteDetail.class));
    }

    @Test
    public void inventoryDialogRequiresNameAndStartAndEditsClearsAndDeletesItems() {
        CreatePlanActivity activity = Robolectric.buildActivity(CreatePlanActivity.class).setup().get();
        activity.findViewById(R.id.plan_add_detailed).performClick();
        Dialog inventory = ShadowDialog.getLatestDialog();
        // Name is checked before start time. An end time alone does not satisfy the start check.
        inventory.findViewById(R.id.dialog_confirm).performClick();
        assertEquals("清单名称不能为空！", ShadowToast.getTextOfLatestToast());
        text(inventory.getWindow().getDecorView(), R.id.plan_inventory_name).setText("冥想");
        inventory.findViewById(R.id.dialog_confirm).performClick();
        assertEquals("开始时间不能为空！", ShadowToast.getTextOfLatestToast());
        inventory.findViewById(R.id.plan_inventory_end_time_et).performClick();
        TimePickerDialog end = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // While the end time is empty the picker hides its neutral button. Once a time is set,
        // reopening shows it as the clear action.
        assertEquals(View.GONE, end.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        end.updateTime(22, 0);
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking a time brings up a new inventory dialog that keeps the typed name, so each step
        // fetches the latest dialog again.
        Dialog reopened = ShadowDialog.getLatestDialog();
        assertEquals("冥想", text(reopened.getWindow().getDecorView(), R.id.plan_inventory_name).getText().toString());
        assertEquals("22:00", text(reopened.getWindow().getDecorView(), R.id.plan_inventory_end_time).getText().toString());
        reopened.findViewById(R.id.plan_inventory_end_time_et).performClick();
        TimePickerDialog clear = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals("清除", clear.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        clear.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog cleared = ShadowDialog.getLatestDialog();
        assertEquals("", text(cleared.getWindow().getDecorView(), R.id.plan_inventory_end_time).getText().toString());
        cleared.findViewById(R.id.plan_inventory_start_time_et).performClick();
        TimePickerDialog start = (TimePickerDialog) ShadowDialog.getLatestDialog();
        start.updateTime(6, 0);
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 05:30 sorts ahead of the 06:00 item added before it.
        addItem(activity, "跑步", 5, 30);
        View list = activity.findViewById(R.id.plan_inventory_lv);
        assertEquals(List.of("跑步(05:30~)", "删除", "冥想(06:00~)", "删除"), texts(list));

        ((ListView) list).getChildAt(0).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        text(edit.getWindow().getDecorView(), R.id.plan_inventory_name).setText("慢跑");
        edit.findViewById(R.id.plan_inventory_start_time_et).performClick();
        TimePickerDialog later = (TimePickerDialog) ShadowDialog.getLatestDialog();
        later.updateTime(23, 0);
        later.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("冥想(06:00~)", "删除", "慢跑(23:00~)", "删除"), texts(list));

        ((ListView) list).getChildAt(0).performClick();
        // Cancelling an edit leaves the item as it was, and a 19:00 item lands between the other
        // two.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        addItem(activity, "散步", 19, 0);
        assertEquals(List.of("冥想(06:00~)", "删除", "散步(19:00~)", "删除", "慢跑(23:00~)", "删除"), texts(list));

        ((ListView) list).getChildAt(0).findViewById(R.id.item_inventory_delete_fl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("散步(19:00~)", "删除", "慢跑(23:00~)", "删除"), texts(list));
    }

    @Test
    public void datePickersRefuseBadRanges() {
        CreatePlanActivity activity = Robolectric.buildActivity(CreatePlanActivity.class).setup().get();
        TextView start = text(activity.getWindow().getDecorView(), R.id.plan_start_date);
        TextView end = text(activity.getWindow().getDecorView(), R.id.plan_end_date);
        // The form defaults to today through day 6.
        assertEquals(chinaDate(0), start.getText().toString());
        assertEquals(chinaDate(6), end.getText().toString());

        // Yesterday is refused as a start, and as an end because it precedes the start. Day 366 is
        // refused as too long, and a start after the end is refused. After each refusal both
        // fields keep their earlier values.
        pickDate(R.id.plan_start_date_et, activity, -1);
        assertEquals("开始日期不能小于当天日期!", ShadowToast.getTextOfLatestToast());
        pickDate(R.id.plan_end_date_et, activity, -1);
        assertEquals("结束日期不能小于开始日期!", ShadowToast.getTextOfLatestToast());
        pickDate(R.id.plan_end_date_et, activity, 366);
        assertEquals("计划周期最大为366天", ShadowToast.getTextOfLatestToast());
        pickDate(R.id.plan_start_date_et, activity, 7);
        assertEquals("结束日期不能小于开始日期!", ShadowToast.getTextOfLatestToast());
        assertEquals(chinaDate(0), start.getText().toString());
        assertEquals(chinaDate(6), end.getText().toString());

        // Day 365 is accepted where 366 was not, so the longest plan spans start plus 365 days,
        // 366 calendar days counted inclusively.
        pickDate(R.id.plan_end_date_et, activity, 365);
        Calendar last = Calendar.getInstance();
        last.setTime(day(365));
        assertEquals(last.get(Calendar.YEAR) + "年" + (last.get(Calendar.MONTH) + 1) + "月" + last.get(Calendar.DATE) + "日",
                end.getText().toString());
    }

    @Test
    public void listShowsNewestFirstWithStatusFromDatesAndRefreshes() throws Exception {
        // One plan per date case, where a plan ending today still counts as in progress. The last
        // one seeded has the latest creation date and heads the list.
        seedPlan("已结束", -3, -1, false, "08:00");
        seedPlan("今天结束", -2, 0, false, "08:00");
        seedPlan("明天开始", 1, 3, false, "08:00");
        PlanListActivity activity = launchPlanList();

        List<String> rows = listTexts(activity);
        assertEquals("明天开始", rows.get(0));
        assertTrue(rows.contains("周期:" + chinaDate(1) + "~" + chinaDate(3)));
        // The three-day plan has no completed steps.
        assertTrue(rows.contains("详情:一共3天,完成:0天"));
        assertEquals(List.of("状态:未开始", "状态:进行中", "状态:已结束"),
                rows.stream().filter(t -> t.startsWith("状态:")).collect(java.util.stream.Collectors.toList()));
        assertTrue(rows.stream().anyMatch(t -> t.startsWith("创建时间:")));

        seedPlan("今天开始", 0, 2, false, "08:00");
        View swipe = activity.findViewById(R.id.swipe_refresh);
        long now = SystemClock.uptimeMillis();
        // Down at y 20, move to y 300 and up make a pull-to-refresh. With only the background half
        // run, the adapter still holds 3 plans plus the extra row.
        runBackgroundOnly(() -> {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 300, 0));
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 300, 0));
        });
        assertEquals(4, planAdapter(activity).getItemCount());
        // After idling, the result arrives with 4 plans and the one seeded last on top.
        idleUntil(() -> planAdapter(activity).getItemCount() == 5);
        assertEquals("今天开始", listTexts(activity).get(0));
    }

    @Test
    public void moreThanAPageLoadsTheNextThroughTheFooter() throws Exception {
        // Twenty-one one-day plans with no items. The first load holds 20 plans plus the extra
        // row, which makes 21.
        for (int i = 1; i <= 21; i++) {
            seedPlan("计划" + i, 0, 0, false);
        }
        PlanListActivity activity = launchPlanList();
        RecyclerView list = activity.findViewById(R.id.plan_recycler_view);
        assertEquals(21, planAdapter(activity).getItemCount());

        // Scrolling to the last row, position 20, starts the next page. Until its result is
        // delivered the count stays 21.
        runBackgroundOnly(() -> list.scrollToPosition(20));
        assertEquals(21, planAdapter(activity).getItemCount());
        // All 21 plans plus the extra row. Plan 1, the oldest, came with the second page.
        idleUntil(() -> planAdapter(activity).getItemCount() == 22);
        list.scrollToPosition(21);
        idleUntil(() -> listTexts(activity).contains("计划1"));
    }

    @Test
    public void filterReloadsIsRememberedAndSetsTitleAndPrompt() throws Exception {
        // One plan for each status, each named after the status it has.
        seedPlan("已结束", -3, -1, false);
        seedPlan("进行中", 0, 1, false);
        seedPlan("未开始", 1, 1, false);
        PlanListActivity activity = launchPlanList();
        String[] titles = {"计划列表(进行中)", "计划列表(未开始)", "计划列表(已结束)", "计划列表"};
        int[] choices = {R.id.plan_filter_starting, R.id.plan_filter_unstart, R.id.plan_filter_finish, R.id.plan_filter_all};
        for (int i = 0; i < choices.length; i++) {
            activity.findViewById(R.id.toolbar_right_option1).performClick();
            popup().getContentView().findViewById(choices[i]).performClick();
            String title = titles[i];
            idleUntil(() -> title.equals(((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString()));
            List<String> names = listTexts(activity);
            if (i < 3) {
                // Each filter leaves one plan plus the extra row. substring(5, 8) takes the three
                // status characters after the four-character title and its opening parenthesis,
                // which is also the seeded plan's name.
                assertEquals(title, 2, planAdapter(activity).getItemCount());
                assertEquals(titles[i].substring(5, 8), names.get(0));
            } else {
                assertEquals(4, planAdapter(activity).getItemCount());
            }
        }

        activity.findViewById(R.id.toolbar_right_option1).performClick();
        popup().getContentView()
                .findViewById(R.id.plan_filter_unstart).performClick();
        idleUntil(() -> planAdapter(activity).getItemCount() == 2);
        // The filtered plan is deleted straight from the database, so the relaunch finds nothing
        // for the remembered filter.
        db().getDao(ORMPlan.class).delete(db().getDao(ORMPlan.class).queryForEq("name", "未开始"));
        PlanListActivity restarted = launchPlanList();
        // The filter survives a new activity, and the empty prompt names that filter.
        assertEquals("计划列表(未开始)", ((TextView) restarted.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.non_layout).getVisibility());
        assertEquals("没有找到未开始的计划", ((TextView) restarted.findViewById(R.id.non_prompt)).getText().toString());
    }

    @Test
    public void editLoadsANotStartedPlanAndRebuildsItsDays() throws Exception {
        // 跑步 covers days 0 to 3 with one item, 4 steps and 4 details. 读书 covers days 2 to 4 with
        // two items. Newest first puts 读书 in row 0.
        seedPlan("跑步", 0, 3, false, "07:00");
        ORMPlan later = seedPlan("读书", 2, 4, false, "21:00", "06:30");
        PlanListActivity activity = launchPlanList();

        operate(activity, 1, R.id.plan_operation_alter);
        // A plan that has started cannot be edited.
        assertEquals("不能修改进行中计划", ShadowToast.getTextOfLatestToast());

        operate(activity, 0, R.id.plan_operation_alter);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(later.getId(), edit.getStringExtra("planId"));
        // The form is built from the intent the list started, which carries planId.
        ActivityController<CreatePlanActivity> controller = Robolectric.buildActivity(CreatePlanActivity.class, edit);
        // With only the background load run, the form's item list is still empty until the looper
        // is idled.
        runBackgroundOnly(controller::setup);
        CreatePlanActivity form = controller.get();
        assertEquals(0, ((ListView) form.findViewById(R.id.plan_inventory_lv)).getAdapter().getCount());
        View root = form.getWindow().getDecorView();
        idleUntil(() -> "读书".equals(text(root, R.id.plan_name).getText().toString()));
        assertEquals("修改计划", ((TextView) form.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(chinaDate(2), text(root, R.id.plan_start_date).getText().toString());
        assertEquals(chinaDate(4), text(root, R.id.plan_end_date).getText().toString());
        assertEquals("奖励读书", text(root, R.id.plan_complete_award).getText().toString());
        List<String> items = texts(form.findViewById(R.id.plan_inventory_lv));
        // Items sort by start time. Index 2 is the second row's label because each row also yields
        // a delete text.
        assertEquals("清单06:30(06:30~)", items.get(0));
        assertEquals("清单21:00(21:00~)", items.get(2));

        // Setting the end date text directly shortens the plan to days 2 and 3. Saving rebuilds
        // its steps as 2 and keeps its 2 items.
        text(root, R.id.plan_end_date).setText(chinaDate(3));
        form.findViewById(R.id.toolbar_right_option1).performClick();
        idleUntil(form::isFinishing);
        assertEquals(2, db().getDao(ORMPlanStep.class).queryForEq("planId", later.getId()).size());
        // The untouched plan's 4 steps plus 2. Items are not duplicated, and the details are 4 × 1
        // plus 2 days × 2 items.
        assertEquals(4 + 2, count(ORMPlanStep.class));
        assertEquals(1 + 2, count(ORMPlanInventory.class));
        assertEquals(4 + 2 * 2, count(ORMPlanCompleteDetail.class));
    }

    @Test
    public void deleteAsksThenRemovesPlanWithAllItsRows() throws Exception {
        seedPlan("保留", 0, 1, false, "07:00");
        // Seeded second, so it is newest and sits in row 0. It owns 2 items, 3 steps and 6
        // details.
        seedPlan("删除我", 0, 2, false, "07:00", "08:00");
        PlanListActivity activity = launchPlanList();

        operate(activity, 0, R.id.plan_operation_delete);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("要删除该计划吗？"));
        prompt.findViewById(R.id.dialog_confirm).performClick();
        idleUntil(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));

        // Only the kept plan's rows remain: 1 plan, 1 item, 2 steps and 2 details. The list shows
        // 1 plan plus the extra row.
        assertEquals(1, count(ORMPlan.class));
        assertEquals(1, count(ORMPlanInventory.class));
        assertEquals(2, count(ORMPlanStep.class));
        assertEquals(2, count(ORMPlanCompleteDetail.class));
        idleUntil(() -> planAdapter(activity).getItemCount() == 2);
        assertFalse(listTexts(activity).contains("删除我"));
    }

    @Test
    public void drawerCountsPlansOnEachOpenAndShowsVersion() throws Exception {
        // Two ended plans, one with every step done and one with none, plus one plan in progress.
        seedPlan("完成", -3, -1, true, "07:00");
        seedPlan("未完成", -3, -1, false, "07:00");
        seedPlan("进行中", 0, 1, false, "07:00");
        PlanListActivity activity = launchPlanList();
        View drawer = activity.findViewById(R.id.statistics_total_count);

        activity.findViewById(R.id.toolbar_left_option).performClick();
        idleUntil(() -> "总个数:3个".equals(((TextView) drawer).getText().toString()));
        // Index 0 is another text in the same parent, so the five counts start at index 1.
        assertEquals(List.of("总个数:3个", "已完成:1个", "未完成:1个", "进行中:1个", "未开始:0个"),
                texts((View) drawer.getParent()).subList(1, 6));
        assertTrue(texts((View) drawer.getParent()).contains("当前版本v1.0"));

        seedPlan("未开始", 2, 3, false, "07:00");
        long now = SystemClock.uptimeMillis();
        // A touch at x 340, outside the open drawer, closes it.
        activity.findViewById(R.id.drawer_layout).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 340, 300, 0));
        assertEquals(View.GONE, ((View) drawer.getParent().getParent()).getVisibility());
        activity.findViewById(R.id.toolbar_left_option).performClick();
        // The seed made after the first open shows up, so the counts are recomputed on each open.
        idleUntil(() -> "总个数:4个".equals(((TextView) drawer).getText().toString()));
        assertTrue(texts((View) drawer.getParent()).contains("未开始:1个"));
    }

    @Test
    public void calcDaysCountsCalendarDaysNotHours() {
        // Two minutes across midnight count as 1 day. GregorianCalendar months are 0-based, so 1
        // is February.
        assertEquals(1, CommonUtils.calcDays(new GregorianCalendar(2024, 0, 31, 23, 59).getTime(),
                new GregorianCalendar(2024, 1, 1, 0, 1).getTime()));
        assertEquals(0, CommonUtils.calcDays(new GregorianCalendar(2024, 1, 29, 0, 0).getTime(),
                new GregorianCalendar(2024, 1, 29, 23, 59).getTime()));
        assertEquals(1, CommonUtils.calcDays(new GregorianCalendar(2023, 1, 28, 12, 0).getTime(),
                new GregorianCalendar(2023, 2, 1, 0, 0).getTime()));
        // Dates in reverse order give a negative count.
        assertEquals(-1, CommonUtils.calcDays(new GregorianCalendar(2025, 0, 1, 0, 0).getTime(),
                new GregorianCalendar(2024, 11, 31, 23, 59).getTime()));
        // 2024 is a leap year, so 366 calendar days pass even though the span is an hour short of
        // 366 × 24 hours.
        assertEquals(366, CommonUtils.calcDays(new GregorianCalendar(2024, 0, 1, 8, 0).getTime(),
                new GregorianCalendar(2025, 0, 1, 7, 0).getTime()));
    }
}
