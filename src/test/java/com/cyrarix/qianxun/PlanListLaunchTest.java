/*
 * Checks that PlanListActivity on an empty database shows the plan-list title and, once its first
 * load ends, the empty-list prompt.
 */
package com.cyrarix.qianxun;

import android.view.View;
import android.widget.TextView;

import com.cyrarix.qianxun.act.PlanListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.cyrarix.qianxun.Fixtures.idleUntil;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlanListLaunchTest {

    @Test
    public void launcherShowsPlanListAndEmptyPrompt() {
        // Launched directly instead of through launchPlanList, because with no plans only the
        // empty-prompt condition can come true.
        PlanListActivity activity = Robolectric.buildActivity(PlanListActivity.class).setup().get();
        View nonLayout = activity.findViewById(R.id.non_layout);
        idleUntil(() -> nonLayout.getVisibility() == View.VISIBLE);

        assertEquals("计划列表", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("你还没有计划，点击右下角按钮创建计划",
                ((TextView) activity.findViewById(R.id.non_prompt)).getText().toString());
    }
}
