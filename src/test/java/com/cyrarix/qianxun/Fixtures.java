/*
 * Helpers shared by the Robolectric tests. They seed plans, inventory items, daily steps and
 * completion details into the app's database through DatabaseHelper DAOs, and they run the paused
 * main looper until a condition holds. They also read texts and rows back out of views. idleUntil
 * is the wait that launchPlanList and most tests build on, and runBackgroundOnly lets a test look
 * at the screen after an AsyncTask's background half has finished but before its result is
 * delivered. seedPlan takes creation times from one static counter, so each plan seeded later in
 * the run gets a later creation date.
 */
package com.cyrarix.qianxun;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrarix.qianxun.act.PlanListActivity;
import com.cyrarix.qianxun.dao.DatabaseHelper;
import com.cyrarix.qianxun.dao.orm.ORMPlan;
import com.cyrarix.qianxun.dao.orm.ORMPlanCompleteDetail;
import com.cyrarix.qianxun.dao.orm.ORMPlanInventory;
import com.cyrarix.qianxun.dao.orm.ORMPlanStep;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test data in the app's database, and waiting for and reading the screens. */
public final class Fixtures {
    /**
     * Starts at the wall clock when the class loads and is moved forward 60 s by each seedPlan
     * call before use. Two plans seeded back to back therefore never share a creation date, and
     * newest-first ordering in the list is deterministic.
     */
    private static long sCreated = System.currentTimeMillis();

    private Fixtures() {
    }

    /** Runs the main looper while background work (AsyncTask, HTTP) finishes. */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline is 20 × 10^9 ns. It is measured with nanoTime, so changes to the wall clock
        // cannot stretch or shorten it.
        long end = System.nanoTime() + 20_000_000_000L;
        while (true) {
            // Runs every main-looper task that is due, which delivers posted AsyncTask results and
            // callbacks before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked only after the condition, so a condition that turns true on the last idle
            // still passes. fail throws AssertionError, which ends the loop.
            if (System.nanoTime() > end) {
                fail("condition not met in 20 s");
            }
            try {
                // Real background threads, such as HTTP calls, need wall time to post their
                // results before the next idle can run them.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure instead of being swallowed and looping
                // on.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Does action, then runs only the background half of the AsyncTasks it starts: their results
     * wait on the main looper until the caller idles it.
     */
    public static void runBackgroundOnly(Runnable action) {
        // Tasks submitted here are held until runAll. Overriding the AsyncTask executor routes
        // every doInBackground started by the action into this queue.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        try {
            action.run();
            // The action may only post the execute call to the main thread, so the looper is idled
            // until a task is really queued. If none is ever queued, the test fails after 20 s.
            idleUntil(background::hasQueuedTasks);
            // Runs the held background work on this thread. The onPostExecute calls it posts stay
            // queued on the main looper.
            background.runAll();
        } finally {
            // Restores the default executor even when the action or the wait throws, so later
            // AsyncTasks in the same test run normally.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    /** The first row a RecyclerView would show if it bound that row now. */
    public static View boundNow(View recyclerView) {
        // Asks the adapter for position 0 with no recycled view, so the result reflects the
        // adapter's data at this moment rather than the last layout pass.
        ListView list = (ListView) ((ViewGroup) recyclerView).getChildAt(0);
        return list.getAdapter().getView(0, null, list);
    }

    /** The launcher screen, once its first load has shown plans or the empty prompt. */
    public static PlanListActivity launchPlanList() {
        // setup takes the activity through create, start and resume.
        PlanListActivity activity = Robolectric.buildActivity(PlanListActivity.class).setup().get();
        RecyclerView plans = activity.findViewById(R.id.plan_recycler_view);
        // The adapter count includes one row beyond the plans (PlansTest seeds three plans and
        // sees 4), so a count above 1 means at least one plan row has loaded.
        idleUntil(() -> plans.getAdapter().getItemCount() > 1
                || activity.findViewById(R.id.non_layout).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Every shown text under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // A view that is INVISIBLE or GONE contributes nothing, and neither does any of its
        // children.
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // EditText and Button extend TextView, so their texts are collected too. A parent's own
        // text comes before its children's, in depth-first order.
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The item views a RecyclerView shows, row by row. */
    public static List<View> items(View recyclerView) {
        List<View> items = new ArrayList<>();
        // The first child is treated as the row container, and each row's children as the items.
        // The result flattens rows in order, then children within each row.
        ViewGroup list = (ViewGroup) ((ViewGroup) recyclerView).getChildAt(0);
        for (int r = 0; r < list.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) list.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                items.add(row.getChildAt(i));
            }
        }
        return items;
    }

    /** Midnight of today plus offset days. */
    public static Date day(int offset) {
        // Clearing the time fields before add yields local midnight in the default time zone. For
        // example, offset -1 gives yesterday at 00:00:00.000, and add rolls across month and year
        // ends.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, offset);
        return calendar.getTime();
    }

    /**
     * Formats day(offset) with zero-padded month and day, matching the date fields on the
     * create-plan form.
     */
    public static String chinaDate(int offset) {
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(day(offset));
    }

    /**
     * Every seed, count and query in the tests goes through this helper, built from the
     * Robolectric application context.
     */
    public static DatabaseHelper db() {
        return DatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * A plan as CreatePlanActivity stores it: one step a day from start to end, one detail per
     * item a day; done marks every step and detail completed.
     */
    public static ORMPlan seedPlan(String name, int startOffset, int endOffset, boolean done, String... itemStarts)
            throws SQLException {
        ORMPlan plan = new ORMPlan();
        plan.setName(name);
        // The counter is incremented before use, so the first seeded plan is dated 60 s after
        // class load.
        plan.setCreateDate(new Date(sCreated += 60_000));
        plan.setStartDate(day(startOffset));
        plan.setEndDate(day(endOffset));
        plan.setCompleteAward("奖励" + name);
        plan.setUncompletedPunish("惩罚" + name);
        // The plan row is written before the items and steps that point at it through setOrmPlan.
        db().getDao(ORMPlan.class).create(plan);
        List<ORMPlanInventory> items = new ArrayList<>();
        for (String start : itemStarts) {
            ORMPlanInventory item = new ORMPlanInventory();
            item.setName("清单" + start);
            // Item starts are "HH:mm". For example, "06:30" splits into hour 6 and minute 30.
            // Input without a colon throws ArrayIndexOutOfBoundsException, and non-digits throw
            // NumberFormatException.
            String[] hm = start.split(":");
            // The deprecated constructor takes years since 1900 and a 0-based month, so this is 1
            // January 1900. Only the time of day carries meaning.
            item.setStartTime(new Date(0, 0, 1, Integer.parseInt(hm[0]), Integer.parseInt(hm[1])));
            item.setOrmPlan(plan);
            db().getDao(ORMPlanInventory.class).create(item);
            items.add(item);
        }
        // Both ends are inclusive. For example, offsets 0 to 6 give 7 steps, and with 2 items that
        // makes 14 details, the counts CreatePlanActivity's save is checked against.
        for (int d = startOffset; d <= endOffset; d++) {
            ORMPlanStep step = new ORMPlanStep();
            step.setName("第" + (d - startOffset + 1) + "天");
            step.setStartDate(day(d));
            // Each step runs from one local midnight to the next.
            step.setEndDate(day(d + 1));
            step.setIsCompleted(done);
            step.setOrmPlan(plan);
            db().getDao(ORMPlanStep.class).create(step);
            for (ORMPlanInventory item : items) {
                ORMPlanCompleteDetail detail = new ORMPlanCompleteDetail();
                detail.setOrmPlanStep(step);
                detail.setOrmPlanInventory(item);
                // An unfinished detail is stored as null, not FALSE. With no item starts, steps
                // are still created but no details.
                detail.setIsComplete(done ? Boolean.TRUE : null);
                db().getDao(ORMPlanCompleteDetail.class).create(detail);
            }
        }
        return plan;
    }

    /**
     * Counts every row in the table that the given ORM class maps to.
     */
    public static long count(Class<?> table) throws SQLException {
        return db().getDao(table).countOf();
    }
}
