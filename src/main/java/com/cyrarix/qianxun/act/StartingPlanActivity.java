/*
 * Lists the plans whose start and end dates bracket today's date, newest created first, twenty at
 * a time, and opens the day-detail screen for a tapped plan's step for now. onCreate builds the
 * toolbar and wires the views, then initData starts refreshPlan, which counts all matching plans
 * in a background task and fetches the first page through getPlans. loadMorePlan appends the next
 * page from an offset equal to the rows already held. Both tasks change mCurrentPlans, which the
 * adapter shares, only in onPostExecute on the UI thread. A refresh that yields exactly one plan
 * jumps straight to its detail and finishes; one that yields none shows an empty view leading to
 * the plan list.
 */
package com.cyrarix.qianxun.act;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.cyrarix.qianxun.R;
import com.cyrarix.qianxun.act.base.ToolbarBaseActivity;
import com.cyrarix.qianxun.act.base.ToolbarOption;
import com.cyrarix.qianxun.adapter.CurrentPlanAdapter;
import com.cyrarix.qianxun.adapter.listener.LoadMoreListener;
import com.cyrarix.qianxun.adapter.listener.MyItemClickListener;
import com.cyrarix.qianxun.constants.PlanStatus;
import com.cyrarix.qianxun.dao.DatabaseHelper;
import com.cyrarix.qianxun.dao.orm.ORMPlan;
import com.cyrarix.qianxun.dao.orm.ORMPlanStep;
import com.cyrarix.qianxun.entity.CurrentPlan;
import com.cyrarix.qianxun.entity.PlanStep;
import com.cyrarix.qianxun.ui.dialog.LoadDialog;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 正在进行中的计划
 * 
 * 该计划特点是：1.必须是执行中的计划，即（StartDate <= ToDate <= EndDate）;
 *                   2.单击Item直接跳转到 DayDetail.
 *                   
 * 呈现方式：如果只有一条Item（itemCount == 1）则直接跳转到 DayDetail，并结束该功能；
 *               如果多于一条Item（itemCount > 1）则只列出所有的Item.
 */
public class StartingPlanActivity extends ToolbarBaseActivity implements View.OnClickListener {

    /**
     * 正在进行中的计划
     */
    private List<CurrentPlan> mCurrentPlans;

    /**
     * Holds the same mCurrentPlans list instance, so every change to that list must be followed by
     * notifyDataSetChanged on the UI thread.
     */
    private CurrentPlanAdapter mAdapter;

    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView mRecyclerView;
    /**
     * Shown only when a refresh finds no plans; tapping it opens the plan list and closes this
     * screen.
     */
    private View mNonLayout;
    private TextView mNonPromptTv;
    /**
     * Assigned only on the first refresh; onPostExecute and onDestroy check isShowing before
     * dismissing, so a stale reference does no harm.
     */
    private LoadDialog mLoadDialog;

    private DatabaseHelper mHelper = null;

    /**
     * Written by refreshPlan's background task and read in both onPostExecute methods;
     * loadMorePlan never recounts, so it stays at the last refresh's value.
     */
    private long mTotalCount /* 总条数 */= 0l;
    /**
     * Page size used as the query limit; e.g. with 45 active plans a refresh shows 20, two
     * load-more calls bring it to 40 then 45, and load-more then turns off.
     */
    private long mSelectCount /* 每次需要查询的条数 */= 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starting_plan);

        // Must follow setContentView, because initToolbar looks up R.id.toolbar in the inflated
        // layout.
        setToolbar();

        // initView must run before initData, which configures the views found here.
        initView();
        initData();
    }

    private void setToolbar() {
        initToolbar();
        // The title is today's date formatted with the date_format string resource.
        setToolbarTitle(/* 获取当前日期 */DateFormat.format(getString(R.string.date_format),
                new Date()).toString());
        // This activity is the listener; onClick matches the click by R.id.toolbar_left_option and
        // finishes.
        setOptionOnListener(R.string.back_icon, ToolbarOption.LEFT_OPTION, this);
    }

    private void initView() {
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.current_plan_recycler_view);

        mNonLayout = findViewById(R.id.non_layout);
        mNonPromptTv = (TextView) findViewById(R.id.non_prompt);

        mNonLayout.setOnClickListener(this);
    }

    private void initData() {
        mHelper = DatabaseHelper.getHelper(mContext);

        // The same list object is handed to the adapter next, so later loads clear and refill it
        // instead of replacing it.
        mCurrentPlans = new ArrayList<CurrentPlan>();

        // 初始化适配器
        mAdapter = new CurrentPlanAdapter(mContext, mCurrentPlans);

        // 设置下拉刷新
        mSwipeRefresh.setColorSchemeResources(R.color.swipe_refresh_color1,
                R.color.swipe_refresh_color2, R.color.swipe_refresh_color3,
                R.color.swipe_refresh_color4);
        // 设置Loader内容在距top 24dp 处出现
        mSwipeRefresh
                .setProgressViewOffset(
                        false,
                        0,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                                getResources().getDisplayMetrics()));
        // Pull-to-refresh reloads from the first page without the load dialog.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshPlan(false);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new MyItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // getCurrentPlanStep is null when the plan has no step covering the current
                // moment; it is passed on even then.
                gotoDayDetailActivity(mCurrentPlans.get(position).getCurrentPlanStep());
            }
        });

        mAdapter.setOnLoadMoreListener(new LoadMoreListener() {

            @Override
            public void loadMore() {
                loadMorePlan();
            }
        });

        // The initial load is the only one that shows the blocking load dialog.
        refreshPlan(true);
    }

    /**
     * 进入某一天的计划详情
     * 
     * @param planStep
     */
    private void gotoDayDetailActivity(PlanStep planStep) {
        Intent intent = new Intent(mContext, DayDetailActivity.class);
        // Sent under the key "planStep", so the receiving screen must read that same key.
        intent.putExtra("planStep", planStep);
        startActivity(intent);
    }

    /** 刷新计划 */
    private void refreshPlan(final boolean isFirstGet) {
        new AsyncTask<Void, Void, Void>() {
            // Starts empty so a failed query leaves an empty list rather than null, and
            // onPostExecute then shows the empty view.
            private List<CurrentPlan> plans = new ArrayList<CurrentPlan>();

            @Override
            protected void onPreExecute() {
                if (isFirstGet) {
                    mLoadDialog = LoadDialog.show(mContext, null, "加载数据...");
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Runs off the UI thread; the adapter's list and its load-more flag change in
                    // onPostExecute, right before notifyDataSetChanged.
                    Dao<ORMPlan, Integer> planDao = mHelper.getDao(ORMPlan.class);

                    QueryBuilder<ORMPlan, Integer> queryBuilder = planDao.queryBuilder();

                    // Today's local midnight is the comparison point for both date bounds.
                    Date currentDate = getCurrentDate();
                    queryBuilder.where().le("startDate", currentDate).and()
                            .ge("endDate", currentDate);

                    // Counts every plan active today, not just the first page; onPostExecute
                    // compares it with the rows shown to decide whether load-more is on.
                    mTotalCount = queryBuilder.countOf();

                    // Offset 0 fetches the first page; getPlans applies the same starting filter
                    // as the count above.
                    plans = getPlans(0, mSelectCount, PlanStatus.starting);
                } catch (Exception e) {
                    // Errors are only printed; onPostExecute then shows whatever plans holds.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Clearing and refilling keeps the adapter's list reference valid.
                mCurrentPlans.clear();
                mCurrentPlans.addAll(plans);

                // e.g. a total of 20 with 20 shown turns load-more off; a total of 21 turns it on.
                if (mTotalCount <= mCurrentPlans.size()) {
                    mAdapter.setIsLoadMore(false);
                } else {
                    mAdapter.setIsLoadMore(true);
                }

                if (mCurrentPlans.size() <= 0) {
                    mNonLayout.setVisibility(View.VISIBLE);
                    mNonPromptTv.setText("没有找到正在进行中的计划\n点击屏幕返回首页");
                } else {
                    mNonLayout.setVisibility(View.GONE);
                }

                mAdapter.notifyDataSetChanged();
                // Stops the pull-down spinner whichever way this refresh started.
                mSwipeRefresh.setRefreshing(false);
                if (mLoadDialog != null && mLoadDialog.isShowing()) {
                    mLoadDialog.dismiss();
                }

                // With exactly one active plan the list is skipped; this also fires on refreshes
                // from onRestart or pull-down, not only the first.
                if (mCurrentPlans.size() == 1) {
                    gotoDayDetailActivity(mCurrentPlans.get(0).getCurrentPlanStep());
                    finish();
                }
            }
        }.execute();
    }

    /** 加载下一页，规则与 refreshPlan 相同 */
    private void loadMorePlan() {
        new AsyncTask<Void, Void, Void>() {
            private List<CurrentPlan> plans = new ArrayList<CurrentPlan>();

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The offset is the number of rows already held, e.g. 20 after the first page,
                    // so this query returns rows 21 to 40 in createDate order.
                    plans = getPlans(mCurrentPlans.size(), mSelectCount, PlanStatus.starting);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Appends to the shared list; the empty view and single-plan jump are not
                // rechecked here.
                mCurrentPlans.addAll(plans);
                // Compares with the count from the last refresh, e.g. 45 total and 40 shown keeps
                // load-more on.
                mAdapter.setIsLoadMore(mTotalCount > mCurrentPlans.size());
                mAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Drops the time of day using the deprecated Date(year, month, day) constructor, which works
     * in the default time zone, giving today's local midnight.
     */
    private Date getCurrentDate() {
        Date date = new Date();
        return new Date(date.getYear(), date.getMonth(), date.getDate());
    }

    /**
     * 获取计划
     * 
     * @param startIndex
     * @param selectCount
     * @param planStatus
     *            计划状态
     * @return
     * @throws SQLException
     */
    private List<CurrentPlan> getPlans(long startIndex, long selectCount, PlanStatus planStatus)
            throws SQLException {
        List<CurrentPlan> plans = new ArrayList<CurrentPlan>();

        Dao<ORMPlan, Integer> planDao = mHelper.getDao(ORMPlan.class);
        Dao<ORMPlanStep, Integer> planStepDao = mHelper.getDao(ORMPlanStep.class);

        QueryBuilder<ORMPlan, Integer> queryBuilder = planDao.queryBuilder();

        Date currentDate = getCurrentDate();

        /*
         * planStatus == unstart （计划还未开始） -> startDate > ToDate
         * planStatus == starting （计划在进行中） -> startDate <= ToDate <= endDate
         * planStatus == ended （计划已经结束） -> endDate < ToDate
         */
        if (planStatus == PlanStatus.starting) {
            // Same condition as the count in refreshPlan; the unstart and ended branches serve
            // other statuses, and any other status leaves the query unfiltered.
            queryBuilder.where().le("startDate", currentDate).and()
                    .ge("endDate", currentDate);
        } else if (planStatus == PlanStatus.unstart) {
            queryBuilder.where().gt("startDate", currentDate);
        } else if (planStatus == PlanStatus.ended) {
            queryBuilder.where().lt("endDate", currentDate);
        }

        // Newest plans first by createDate; offset and limit cut one page of that order, so paging
        // relies on the order staying the same between calls.
        List<ORMPlan> ormPlans = queryBuilder.orderBy("createDate", false)
                .offset(startIndex).limit(selectCount).query();

        for (ORMPlan ormPlan : ormPlans) {
            CurrentPlan plan = new CurrentPlan();
            plan.setId(ormPlan.getId());
            plan.setName(ormPlan.getName());
            // 设置起始日期
            plan.setStartDate(DateFormat.format(getString(R.string.date_format),
                    ormPlan.getStartDate()).toString());
            // 设置结束日期
            plan.setEndDate(DateFormat.format(getString(R.string.date_format),
                    ormPlan.getEndDate()).toString());
            // 设置创建日期
            plan.setCreateTime(DateFormat.format(getString(R.string.timestamp_format),
                    ormPlan.getCreateDate()).toString());

            // 获取当前计划步骤
            ORMPlanStep todayORMPlanStep = getTodayORMPlanStep(ormPlan, planStepDao);
            // A plan with no step covering the current moment keeps a null current step.
            if (todayORMPlanStep != null) {
                PlanStep planStep = new PlanStep();
                planStep.setId(todayORMPlanStep.getId());
                planStep.setDate(DateFormat.format(getString(R.string.date_format),
                        todayORMPlanStep.getStartDate()).toString());
                planStep.setName(todayORMPlanStep.getName());

                // The status text comes only from the step's completed flag.
                if (todayORMPlanStep.isCompleted()) {
                    planStep.setStatus("已完成");
                } else {
                    planStep.setStatus("进行中");
                }

                plan.setCurrentPlanStep(planStep);
            }

            plans.add(plan);
        }

        return plans;
    }

    /**
     * 获取当前的计划步骤（查找符合 startDate <= 当前时间 <= endDate 的计划步骤）
     * 
     * @param ormPlan
     * @param planStepDao
     * @return
     * @throws SQLException
     */
    private ORMPlanStep getTodayORMPlanStep(ORMPlan ormPlan, Dao<ORMPlanStep, Integer> planStepDao)
            throws SQLException {
        // Unlike the plan query, this compares against the current moment including time of day,
        // not midnight, and takes the first row if several steps match.
        QueryBuilder<ORMPlanStep, Integer> queryBuilder = planStepDao.queryBuilder();
        queryBuilder.where().le("startDate", new Date()).and()
                .ge("endDate", new Date()).and()
                .eq("planId", ormPlan.getId());

        // ORMLite's queryForFirst returns null when no row matches.
        ORMPlanStep ormPlanStep = queryBuilder.queryForFirst();
        return ormPlanStep;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // The empty view replaces this screen with the plan list.
            case R.id.non_layout:
                intent = new Intent(mContext, PlanListActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.toolbar_left_option:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Returning to this screen reloads without the dialog; if exactly one plan is active, the
        // jump to its detail happens again.
        refreshPlan(false);
    }

    @Override
    protected void onDestroy() {
        // A load still running when the screen goes would leave its dialog on a dead window.
        if (mLoadDialog != null && mLoadDialog.isShowing()) {
            mLoadDialog.dismiss();
        }
        super.onDestroy();
    }
}
