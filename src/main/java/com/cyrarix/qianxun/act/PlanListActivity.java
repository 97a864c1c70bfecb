/*
 * Shows the user's saved plans as a paged, filterable list, with a side drawer that holds
 * statistics, feedback, update checks, sharing and a market rating link. Plans are read from the
 * ORMLite database on AsyncTask threads; getPlans turns rows into display Plan objects,
 * refreshPlan replaces the list from the first page and loadMorePlan appends later pages. The
 * shared mPlans list, the last counted total mTotalCount and the filter saved under
 * "filterCondition" in SPUtil tie these paths together. Row pop-ups edit or delete a plan, and
 * deletion removes child rows before the plan itself. The filter pop-up reloads the list under a
 * new status.
 */
package com.cyrarix.qianxun.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyrarix.qianxun.MyApplication;
import com.cyrarix.qianxun.R;
import com.cyrarix.qianxun.act.base.ToolbarBaseActivity;
import com.cyrarix.qianxun.act.base.ToolbarOption;
import com.cyrarix.qianxun.adapter.PlanAdapter;
import com.cyrarix.qianxun.adapter.listener.LoadMoreListener;
import com.cyrarix.qianxun.adapter.listener.MyItemClickListener;
import com.cyrarix.qianxun.constants.PlanStatus;
import com.cyrarix.qianxun.dao.DatabaseHelper;
import com.cyrarix.qianxun.dao.orm.ORMPlan;
import com.cyrarix.qianxun.dao.orm.ORMPlanCompleteDetail;
import com.cyrarix.qianxun.dao.orm.ORMPlanInventory;
import com.cyrarix.qianxun.dao.orm.ORMPlanStep;
import com.cyrarix.qianxun.entity.Plan;
import com.cyrarix.qianxun.entity.StatisticsPlan;
import com.cyrarix.qianxun.http.HttpRequest;
import com.cyrarix.qianxun.http.callback.DialogCallback;
import com.cyrarix.qianxun.http.callback.JsonCallback;
import com.cyrarix.qianxun.http.response.Feedback;
import com.cyrarix.qianxun.http.response.SoftVersion;
import com.cyrarix.qianxun.service.VersionUpdateService;
import com.cyrarix.qianxun.ui.dialog.InputDialog;
import com.cyrarix.qianxun.ui.dialog.LoadDialog;
import com.cyrarix.qianxun.ui.dialog.PromptDialog;
import com.cyrarix.qianxun.utils.ApkUtils;
import com.cyrarix.qianxun.utils.AppMarketUtils;
import com.cyrarix.qianxun.utils.CommonUtils;
import com.cyrarix.qianxun.utils.MyToast;
import com.cyrarix.qianxun.utils.SPUtil;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lzy.okhttputils.request.BaseRequest;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Takes click events for the drawer entries and the toolbar options itself (see onClick); the
 * floating button and list rows use their own listeners.
 */
public class PlanListActivity extends ToolbarBaseActivity implements View.OnClickListener {

    private DatabaseHelper mHelper = null;
    /**
     * The list the adapter is built with. refreshPlan clears and refills it, loadMorePlan appends
     * to it and deletePlan removes single rows, all in onPostExecute. Its size is the offset for
     * the next page.
     */
    private List<Plan> mPlans = null;
    private PlanAdapter mAdapter = null;
    /**
     * Holds whichever pop-up was shown last, either a row's operation menu or the filter menu.
     * alertPlan, deletePlan and the filter items dismiss it through this field.
     */
    private PopupWindow mPopupWindow = null;
    /**
     * Page size for each query. refreshPlan loads rows 0 to 19, and each load-more asks for 20
     * more, starting at the current list size.
     */
    private long mSelectCount = 20;
    /**
     * Number of rows that match the current filter, counted by refreshPlan. loadMorePlan compares
     * against it to decide whether the adapter should still offer another page.
     */
    private long mTotalCount = 0;
    private SwipeRefreshLayout mSwipeRefresh = null;

    /**
     * Empty-state view. It is shown whenever mPlans ends up with no rows after a refresh or a
     * delete.
     */
    private View mNonLayout = null;
    private TextView mNonPromptTv = null;

    private DrawerLayout mDrawerLayout = null;
    private TextView mTotalCountTv = null;
    private TextView mCompletedCountTv = null;
    private TextView mUncompletedCountTv = null;
    private TextView mStartingCountTv = null;
    private TextView mUnstartCountTv = null;

    /**
     * Preferences wrapper holding the "isCheckVersionUpdate" flag. The filter is saved and read
     * through a fresh SPUtil instance instead.
     */
    private SPUtil mSPUtil = null;
    /**
     * Loading dialog shared by the update check, refreshPlan and deletePlan. Each one dismisses it
     * only if it is still showing, and a later show replaces the reference.
     */
    private LoadDialog mLoadDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views are found before initData, which must create mHelper and mPlans
        // before setPlanList builds the adapter and starts the first refresh.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_list);
        mSPUtil = SPUtil.getSharedPreferences(mContext);
        // Defaults to true, so the automatic check runs until the user ticks the "don't remind"
        // box in the update dialog.
        boolean isCheckVersionUpdate = mSPUtil.getBoolean("isCheckVersionUpdate", true);
        if (isCheckVersionUpdate) {
            // Passing false means no loading dialog, no "already latest" toast and no drawer
            // closing, so this silent check never touches the drawer.
            checkUpdate(false);
        }

        mNonLayout = findViewById(R.id.non_layout);
        mNonPromptTv = (TextView) findViewById(R.id.non_prompt);
        initData();
        setToolBar();
        setFab();
        setPlanList();
    }

    /**
     * isShowProgress separates a user-started check from the drawer (true) from the silent one in
     * onCreate (false). It controls the loading dialog, the toast for no update, the opt-out
     * checkbox and closing the drawer.
     */
    private void checkUpdate(final boolean isShowProgress) {
        // The anonymous subclass captures the generic type List<SoftVersion>, so JsonCallback can
        // parse the response as a list and not as a raw collection.
        Type type = new TypeToken<List<SoftVersion>>() {
        }.getType();
        HttpRequest.checkVersion(ApkUtils.getVersionCode(mContext), this, new JsonCallback<List<SoftVersion>>(type) {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if (isShowProgress) {
                    mLoadDialog = LoadDialog.show(mContext, null, "获取最新信息...");
                }
            }

            @Override
            public void onAfter(boolean isFromCache, @Nullable List<SoftVersion> softVersions, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onAfter(isFromCache, softVersions, call, response, e);
                // Runs after both success and error, so a dialog opened in onBefore is closed on
                // either path.
                if (mLoadDialog != null && mLoadDialog.isShowing()) {
                    mLoadDialog.dismiss();
                }
            }

            @Override
            public void onResponse(boolean b, List<SoftVersion> softVersions, Request request, @Nullable Response response) {
                // An empty or missing list means no newer version. Only a user-started check
                // reports this, so the automatic check stays silent.
                if (softVersions == null || softVersions.size() == 0) {
                    if (isShowProgress) {
                        MyToast.showLong(mContext, "当前是最新版本");
                    }
                } else {

                    // Only the first entry is used. It is stored on MyApplication, and its name
                    // and change notes fill the prompt.
                    MyApplication.mSoftVersion = softVersions.get(0);
                    PromptDialog promptDialog = new PromptDialog(mContext,
                            "有新的版本v" + MyApplication.mSoftVersion.getVersionName(), MyApplication.mSoftVersion.getChanges());
                    // The opt-out checkbox only appears on the automatic check. Ticking it stores
                    // false, so the next onCreate skips checkUpdate, and unticking it stores true
                    // again.
                    if (!isShowProgress) {
                        promptDialog.setOnCheckBoxListener("不再提示更新!", new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                mSPUtil.putBoolean("isCheckVersionUpdate", !isChecked);
                            }
                        });
                    }

                    promptDialog.setOnPositiveListener("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent service = new Intent(mContext, VersionUpdateService.class);
                            // Starts VersionUpdateService with no extras, after
                            // MyApplication.mSoftVersion has been set above.
                            startService(service);
                            dialog.dismiss();
                        }
                    });
                    promptDialog.setOnCancelListener("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    promptDialog.show();
                    if (isShowProgress) {
                        // A user-started check comes from the drawer, so the drawer is closed here
                        // to leave the prompt in view.
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                    }
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
            }
        });
    }

    /**
     * The helper is obtained once and shared by every query and delete below, including those on
     * background threads.
     */
    private void initData() {
        mHelper = DatabaseHelper.getHelper(mContext);
        mPlans = new ArrayList<>();
    }

    private void setToolBar() {
        initToolbar();
        setToolbarTitle("计划列表");
        // Both toolbar options send clicks to this activity's onClick. There they open the drawer
        // or the filter pop-up.
        setOptionOnListener(R.string.menu_icon, ToolbarOption.LEFT_OPTION, this);
        setOptionOnListener(R.string.filter_icon, ToolbarOption.RIGHT_OPTION_1, this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this,
                mDrawerLayout, R.string.open, R.string.close) {

            // The statistics are counted again on every drawer opening, so changes made since the
            // last look appear.
            @Override
            public void onDrawerOpened(View drawerView) {
                statisticsPlan();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

        };
        // The setting and relogin entries only show a toast in onClick.
        mDrawerLayout.findViewById(R.id.sideslip_setting).setOnClickListener(this);
        mDrawerLayout.findViewById(R.id.sideslip_relogin).setOnClickListener(this);

        mTotalCountTv = (TextView) mDrawerLayout.findViewById(R.id.statistics_total_count);
        mCompletedCountTv = (TextView) mDrawerLayout.findViewById(R.id.statistics_compelete_count);
        mUncompletedCountTv = (TextView) mDrawerLayout.findViewById(R.id.statistics_uncompelete_count);
        mStartingCountTv = (TextView) mDrawerLayout.findViewById(R.id.statistics_starting_count);
        mUnstartCountTv = (TextView) mDrawerLayout.findViewById(R.id.statistics_unstart_count);

        TextView currentVersionTv = (TextView) mDrawerLayout.findViewById(R.id.current_version);
        currentVersionTv.setText("当前版本v" + ApkUtils.getVersionName(mContext));

        mDrawerLayout.findViewById(R.id.feedback).setOnClickListener(this);
        mDrawerLayout.findViewById(R.id.check_update).setOnClickListener(this);
        mDrawerLayout.findViewById(R.id.share_with_friends).setOnClickListener(this);
        View giveAMark = mDrawerLayout.findViewById(R.id.give_a_mark);
        giveAMark.setOnClickListener(this);

        // 应用宝不是一定要安装的，对于没安装腾讯应用宝市场，则隐藏给好评功能。
        ArrayList<String> pkgs = AppMarketUtils.queryInstalledMarketPkgs(mContext);
        // The rating entry opens the same market package in onClick, so it is hidden when
        // queryInstalledMarketPkgs returns null or lacks that package.
        if (pkgs != null && pkgs.contains("com.tencent.android.qqdownloader")) {
            giveAMark.setVisibility(View.VISIBLE);
        } else {
            giveAMark.setVisibility(View.GONE);
        }

        mDrawerLayout.addDrawerListener(mDrawerToggle);

    }

    /**
     * Builds a two-field dialog: field 1 holds an optional email and field 2 the feedback text,
     * limited to 3 lines and 120 characters.
     */
    private void showFeedbackDialog() {

        final InputDialog inputDialog = new InputDialog(mContext, "意见反馈", 2);
        inputDialog.getInputEditText(1).setHint("请输入邮箱");
        EditText feedbackEt = inputDialog.getInputEditText(2);
        feedbackEt.setHint("请输入您的反馈");
        feedbackEt.setLines(3);
        feedbackEt.setMaxLines(3);
        feedbackEt.setSingleLine(false);
        feedbackEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(120)});// 不让超过120个字数
        feedbackEt.setGravity(Gravity.LEFT | Gravity.BOTTOM);

        inputDialog.setOnPositiveListener("发送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String email = inputDialog.getInputEditText(1).getText().toString();
                // The email may be left blank. Only a non-empty value must pass
                // CommonUtils.isEmail.
                if (!TextUtils.isEmpty(email)) {
                    if (!CommonUtils.isEmail(email)) {
                        MyToast.showLong(mContext, "请输入正确的邮箱！");
                        return;
                    }
                }
                String feedback = inputDialog.getInputEditText(2).getText().toString();
                if (TextUtils.isEmpty(feedback)) {
                    MyToast.showLong(mContext, "请输入反馈意见！");
                    return;
                } else if (feedback.length() < 5) {
                    MyToast.showLong(mContext, "反馈意见不能少于5个字！");
                    return;
                }

                dialog.dismiss();
                sendFeedback(email, feedback);
            }
        });
        inputDialog.setOnCancelListener("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        inputDialog.show();
    }

    /**
     * DialogCallback shows a progress dialog with the given message while the request runs and
     * parses the reply as Feedback.
     */
    private void sendFeedback(String email, String feedback) {
        HttpRequest.sendFeedback(email, feedback, this, new DialogCallback<Feedback>(this, "发送意见反馈...", Feedback.class) {
            @Override
            public void onResponse(boolean b, Feedback feedback, Request request, @Nullable Response response) {
                PromptDialog.showSimple(mContext, "发送成功", "已收到您的意见反馈,感谢你的支持！");
                MyToast.showLong(mContext, "发送成功...");
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                // An UnknownHostException, raised when the host name cannot be resolved, is
                // reported as a network error. Any other failure gets the generic send-failed
                // toast.
                if (e != null && (e instanceof UnknownHostException)) {
                    MyToast.showLong(mContext, "网络错误...");
                } else {
                    MyToast.showLong(mContext, "发送失败...");
                }
            }
        });
    }

    /**
     * Loads every plan in the background and sorts each into exactly one of starting, unstart or
     * ended by getPlanStatus. Ended plans are split further by their steps. The counts are written
     * to the drawer TextViews on the UI thread.
     */
    private void statisticsPlan() {
        new AsyncTask<Void, Void, StatisticsPlan>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected StatisticsPlan doInBackground(Void... params) {
                StatisticsPlan statisticsPlan = new StatisticsPlan();
                try {
                    // The filter is ignored here: every stored plan is counted, whatever the list
                    // currently shows.
                    List<ORMPlan> ormPlans = mHelper.getDao(ORMPlan.class).queryForAll();
                    statisticsPlan.setTotalPlanCount(ormPlans.size());

                    for (ORMPlan ormPlan : ormPlans) {
                        String status = getPlanStatus(ormPlan.getStartDate(), ormPlan.getEndDate());
                        if (status.equals(PlanStatus.starting.getStatus())) {
                            statisticsPlan.setStartingPlanCount(statisticsPlan.getStartingPlanCount() + 1);
                        } else if (status.equals(PlanStatus.unstart.getStatus())) {
                            statisticsPlan.setUnstartPlanCount(statisticsPlan.getUnstartPlanCount() + 1);
                        } else if (status.equals(PlanStatus.ended.getStatus())) {
                            Collection<ORMPlanStep> ormPlanSteps = ormPlan.getOrmPlanSteps();
                            // Starts true, so an ended plan with no steps is counted as completed.
                            // One unfinished step makes it uncompleted.
                            boolean isCompleted = true;
                            for (ORMPlanStep step : ormPlanSteps) {
                                if (!step.isCompleted()) {
                                    isCompleted = false;
                                    break;
                                }
                            }

                            if (isCompleted) {
                                statisticsPlan.setCompletedPlanCount(statisticsPlan.getCompletedPlanCount() + 1);
                            } else {
                                statisticsPlan.setUncompletedPlanCount(statisticsPlan.getUncompletedPlanCount() + 1);
                            }
                        }
                    }

                } catch (SQLException e) {
                    // On a database error, the counts gathered up to that point are still returned
                    // and shown.
                    e.printStackTrace();
                }
                return statisticsPlan;
            }

            @Override
            protected void onPostExecute(StatisticsPlan statisticsPlan) {
                mTotalCountTv.setText("总个数:" + statisticsPlan.getTotalPlanCount() + "个");
                mCompletedCountTv.setText("已完成:" + statisticsPlan.getCompletedPlanCount() + "个");
                mUncompletedCountTv.setText("未完成:" + statisticsPlan.getUncompletedPlanCount() + "个");
                mStartingCountTv.setText("进行中:" + statisticsPlan.getStartingPlanCount() + "个");
                mUnstartCountTv.setText("未开始:" + statisticsPlan.getUnstartPlanCount() + "个");
            }
        }.execute();
    }

    /**
     * The button opens CreatePlanActivity; the list reloads on return through onRestart.
     */
    public void setFab() {
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CreatePlanActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 获取计划列表
     *
     * @param startIndex 开始索引
     * @param selectCount 查询个数
     * @param planStatus 筛选的计划状态
     */
    private List<Plan> getPlans(long startIndex, long selectCount, PlanStatus planStatus) throws SQLException {
        List<Plan> plans = new ArrayList<>();
        // The where clause here must stay the same as the one in refreshPlan, because mTotalCount
        // is counted there and compared with pages fetched here.
        Dao<ORMPlan, Integer> dao = mHelper.getDao(ORMPlan.class);
        QueryBuilder<ORMPlan, Integer> builder = dao.queryBuilder();

        // 更具条件的查询，比如非全部
        Date currentDate = getCurrentDate();
        // PlanStatus.all adds no where clause, so every plan matches.
        if (planStatus == PlanStatus.starting) {
            // start date <= currentTimestamp and end date >= currentTimestamp
            builder.where().le("startDate", currentDate).and().ge("endDate", currentDate);
        } else if (planStatus == PlanStatus.unstart) {
            // start date > currentTimestamp
            builder.where().gt("startDate", currentDate);
        } else if (planStatus == PlanStatus.ended) {
            // end date < currentTimestamp
            builder.where().lt("endDate", currentDate);
        }

        // orderBy with false sorts by createDate descending, newest first, and then skips
        // startIndex rows and takes up to selectCount. For example, startIndex 20 and selectCount
        // 20 return the 21st to the 40th newest matching plans.
        List<ORMPlan> ormPlans = builder.orderBy("createDate", false).offset(startIndex).limit(selectCount).query();

        for (ORMPlan ormPlan : ormPlans) {
            Plan plan = new Plan();
            plan.setId(ormPlan.getId());
            plan.setName(ormPlan.getName());
            // Start and end dates are shown as Chinese year-month-day text, and the creation time
            // as minute-precision text.
            plan.setStartDate(DateFormat.format("yyyy年MM月dd日", ormPlan.getStartDate()).toString());
            plan.setEndDate(DateFormat.format("yyyy年MM月dd日", ormPlan.getEndDate()).toString());
            plan.setCreateTime(DateFormat.format("yyyy-MM-dd HH:mm", ormPlan.getCreateDate()).toString());
            plan.setProgress(getProgress(ormPlan));
            // The status is worked out again from the dates at read time, not stored in the row,
            // so a plan moves between states as days pass.
            plan.setStatus(getPlanStatus(ormPlan.getStartDate(), ormPlan.getEndDate()));

            plans.add(plan);
        }
        return plans;
    }

    /**
     * 获取当天的日期，时分秒为0
     */
    private Date getCurrentDate() {
        // The deprecated Date(year, month, day) constructor builds local midnight. For example,
        // 15:30 on a given day becomes 00:00 of that day, so queries compare whole days.
        Date date = new Date();
        return new Date(date.getYear(), date.getMonth(), date.getDate());
    }

    /**
     * 获取计划的状态，状态分为：未开始、进行中、已结束
     */
    private String getPlanStatus(Date startDate, Date endDate) {
        // Both day counts are measured against the present moment through CommonUtils.calcDays.
        // Only their sign is used to pick the state.
        long startDays = CommonUtils.calcDays(startDate, new Date());
        long endDays = CommonUtils.calcDays(endDate, new Date());

        String status;
        // unstart is checked first, so a plan not yet started is never reported as ended, whatever
        // endDays holds.
        if (startDays < 0) { // 距离开始时间的天数小于0，未开始
            status = PlanStatus.unstart.getStatus();
        } else if (endDays > 0) { // 距结束时间大于0的状态，已结束
            status = PlanStatus.ended.getStatus();
        } else { // 其它的的状态，处于正式中
            status = PlanStatus.starting.getStatus();
        }

        return status;
    }

    /**
     * 根据一个计划的计划项，计算进行度
     */
    private String getProgress(ORMPlan ormPlan) {
        // Each step is treated as one day. For example, 21 steps with 5 completed produce
        // "一共21天,完成:5天".
        Collection<ORMPlanStep> ormPlanSteps = ormPlan.getOrmPlanSteps();
        int completedCount = 0;
        for (ORMPlanStep step : ormPlanSteps) {
            if (step.isCompleted()) {
                ++completedCount;
            }
        }

        StringBuilder progress = new StringBuilder();
        progress.append("一共").append(ormPlanSteps.size()).append("天,");
        progress.append("完成").append(":").append(completedCount).append("天");

        return progress.toString();
    }

    /**
     * 相当于从头开始获取20个或者还剩余的个数，同时总的个数也更新
     *
     * @param isFirstGet 是否是第一次获取
     * @param planStatus 筛选的计划状态
     */
    private void refreshPlan(final boolean isFirstGet, final PlanStatus planStatus) {
        // Runs the count and the first-page query off the UI thread. The new page then replaces
        // mPlans, and the list, title, empty prompt and refresh spinner are updated together on
        // the UI thread.
        new AsyncTask<Void, Void, Void>() {
            private List<Plan> plans = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                // Only first loads and filter changes show the blocking dialog. Pull-to-refresh,
                // onRestart and result refreshes rely on the swipe spinner or nothing.
                if (isFirstGet) {
                    mLoadDialog = LoadDialog.show(mContext, null, "加载数据...");
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // mPlans, which the adapter reads, is only replaced in onPostExecute. If the
                    // count or query throws, the list is emptied and the empty-state view shown.
                    Dao dao = mHelper.getDao(ORMPlan.class);
                    QueryBuilder<ORMPlan, Integer> builder = dao.queryBuilder();

                    Date currentDate = getCurrentDate();
                    if (planStatus == PlanStatus.starting) {
                        // start date <= currentTimestamp and end date >= currentTimestamp
                        builder.where().le("startDate", currentDate).and().ge("endDate", currentDate);
                    } else if (planStatus == PlanStatus.unstart) {
                        // start date > currentTimestamp
                        builder.where().gt("startDate", currentDate);
                    } else if (planStatus == PlanStatus.ended) {
                        // end date < currentTimestamp
                        builder.where().lt("endDate", currentDate);
                    }

                    // Counts matching rows with the same conditions that getPlans applies, so the
                    // total and the pages agree.
                    mTotalCount = builder.countOf();

                    plans = getPlans(0, mSelectCount, planStatus);

                    // Paging stays on only while rows remain. For example, with 45 matches the
                    // first page holds 20 and 45 > 20 turns load-more on; with 12 matches, 12 ≤ 12
                    // turns it off.
                    if (mTotalCount <= plans.size()) {
                        mAdapter.setIsLoadMore(false);
                    } else {
                        mAdapter.setIsLoadMore(true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                mPlans.clear();
                mPlans.addAll(plans);
                if (mPlans.size() <= 0) {
                    mNonLayout.setVisibility(View.VISIBLE);
                } else {
                    mNonLayout.setVisibility(View.GONE);
                }
                mAdapter.notifyDataSetChanged();
                // Saving the filter must come before setNonPrompt, which reads the saved value
                // back. This runs even when the query failed, so the chosen filter is still kept.
                putFilterCondition(planStatus);
                setNonPrompt();
                // Stops the spinner whatever started this refresh; it has no effect when no pull
                // is in progress.
                mSwipeRefresh.setRefreshing(false);
                if (mLoadDialog != null && mLoadDialog.isShowing()) {
                    mLoadDialog.dismiss();
                }
            }
        }.execute();
    }

    private void setNonPrompt() {
        // Matches the saved filter, so the empty-state text always agrees with the title set by
        // putFilterCondition.
        if (getFilterCondition().equals(PlanStatus.all)) {
            mNonPromptTv.setText("你还没有计划，点击右下角按钮创建计划");
        } else if (getFilterCondition().equals(PlanStatus.starting)) {
            mNonPromptTv.setText("没有找到正在进行中的计划");
        } else if (getFilterCondition().equals(PlanStatus.unstart)) {
            mNonPromptTv.setText("没有找到未开始的计划");
        } else if (getFilterCondition().equals(PlanStatus.ended)) {
            mNonPromptTv.setText("没有找到已结束的计划");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from create, edit or step screens reloads with the saved filter, without a
        // blocking dialog.
        refreshPlan(false, getFilterCondition());
    }

    @Override
    protected void onDestroy() {
        // A load still running when the screen goes would leave its dialog on a dead window.
        if (mLoadDialog != null && mLoadDialog.isShowing()) {
            mLoadDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result code of 200 triggers a reload; any other code leaves the list as it is.
        if (resultCode == 200) {
            refreshPlan(false, getFilterCondition());
        }
    }

    private void putFilterCondition(PlanStatus planStatus) {
        SPUtil sp = SPUtil.getSharedPreferences(this);
        // The enum name is stored, for example "starting", and getFilterCondition maps it back by
        // comparing names.
        sp.putString("filterCondition", planStatus.name());

        if (planStatus == PlanStatus.all) {
            setToolbarTitle("计划列表");
        } else if (planStatus == PlanStatus.starting) {
            setToolbarTitle("计划列表(进行中)");
        } else if (planStatus == PlanStatus.unstart) {
            setToolbarTitle("计划列表(未开始)");
        } else if (planStatus == PlanStatus.ended) {
            setToolbarTitle("计划列表(已结束)");
        }
    }

    private PlanStatus getFilterCondition() {
        // A missing key defaults to "all". Any stored text that does not match starting, unstart
        // or ended also falls through to all.
        String condition = SPUtil.getSharedPreferences(this).getString("filterCondition", "all");
        if (condition.equals(PlanStatus.starting.name())) {
            return PlanStatus.starting;
        } else if (condition.equals(PlanStatus.unstart.name())) {
            return PlanStatus.unstart;
        } else if (condition.equals(PlanStatus.ended.name())) {
            return PlanStatus.ended;
        }

        return PlanStatus.all;
    }

    private void setPlanList() {
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mSwipeRefresh.setColorSchemeResources(R.color.swipe_refresh_color1, R.color.swipe_refresh_color2,
                R.color.swipe_refresh_color3, R.color.swipe_refresh_color4);
        // Moves the spinner's end position 24dp down, converted to pixels for the current screen
        // density.
        mSwipeRefresh.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPlan(false, getFilterCondition());
            }
        });


        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.plan_recycler_view);

        LinearLayoutManager layoutMgr = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutMgr);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        mAdapter = new PlanAdapter(mContext, mPlans);
        mAdapter.setOnItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mContext, PlanStepActivity.class);
                // The row position indexes mPlans directly, so it relies on the adapter showing
                // mPlans in the same order.
                intent.putExtra("planId", mPlans.get(position).getId());
                startActivity(intent);
            }
        });
        // The row's operation control opens the edit/delete pop-up anchored to the clicked view.
        mAdapter.setOnClickOperationListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showPopup(view, position);
            }
        });
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void loadMore() {
                loadMorePlan();
            }
        });
        // The first load uses the saved filter, so the list opens with the filter from the last
        // session, and shows the loading dialog.
        refreshPlan(true, getFilterCondition());
    }


    private void loadMorePlan() {
        new AsyncTask<Void, Void, Void>() {
            private List<Plan> plans = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The pause comes before the offset is read, so a page requested while an
                    // earlier one loads starts after that page has joined mPlans.
                    Thread.sleep(5000);
                    // The offset is the number of rows already in the list. For example, after one
                    // page of 20, the next query starts at row 20.
                    plans = getPlans(mPlans.size(), mSelectCount, getFilterCondition());

                    // The same rule as in refreshPlan: more pages are offered only while fewer
                    // rows are loaded than were counted. The page joins mPlans in onPostExecute.
                    if (mTotalCount <= mPlans.size() + plans.size()) {
                        mAdapter.setIsLoadMore(false);
                    } else {
                        mAdapter.setIsLoadMore(true);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The new page is appended on the UI thread, after the adapter's paging flag was
                // set in the background.
                mPlans.addAll(plans);
                mAdapter.notifyDataSetChanged();
            }
        }.execute();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean isHandle = true;
        int id = item.getItemId();

        // The menu's toolbar_complete item opens the same filter pop-up as the right toolbar
        // option, anchored to the item's view.
        if (id == R.id.toolbar_complete) {
            showPlanFilterPopup(findViewById(id));
        } else {
            isHandle = super.onOptionsItemSelected(item);
        }

        return isHandle;
    }

    /**
     * position is captured when the pop-up opens, so both actions act on the row that was tapped
     * at that time.
     */
    public void showPopup(View v, final int position) {
        View popupView;
        popupView = View.inflate(mContext, R.layout.item_plan_operation, null);

        // 设置菜单项点击监听器
        popupView.findViewById(R.id.plan_operation_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePlan(position);
            }
        });
        popupView.findViewById(R.id.plan_operation_alter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertPlan(mPlans.get(position));
            }
        });

        // Focusable plus outside-touchable lets a tap outside or the back key close the pop-up.
        // The background drawable is set alongside them.
        mPopupWindow = new PopupWindow(mContext);
        mPopupWindow.setContentView(popupView);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setHeight((int) getResources().getDimension(R.dimen.plan_operation_popup_height));
        mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.popup_bg));

        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores full window opacity once the pop-up closes, undoing the dimming applied
                // after it is shown.
                WindowManager.LayoutParams att = getWindow().getAttributes();
                att.alpha = 1f;
                getWindow().setAttributes(att);
            }
        });
        mPopupWindow.showAsDropDown(v, 0, 0);
        // The activity window is dimmed to 40% opacity while the row menu is open.
        WindowManager.LayoutParams att = getWindow().getAttributes();
        att.alpha = 0.4f;
        getWindow().setAttributes(att);
    }

    /**
     * Each choice reloads with the blocking dialog and the chosen status. refreshPlan then saves
     * that status and updates the title.
     */
    public void showPlanFilterPopup(View v) {
        View popupView;
        popupView = View.inflate(mContext, R.layout.popup_plan_filter, null);

        // 设置菜单项点击监听器
        popupView.findViewById(R.id.plan_filter_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshPlan(true, PlanStatus.all);
                mPopupWindow.dismiss();
            }
        });
        popupView.findViewById(R.id.plan_filter_starting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshPlan(true, PlanStatus.starting);
                mPopupWindow.dismiss();
            }
        });
        popupView.findViewById(R.id.plan_filter_unstart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshPlan(true, PlanStatus.unstart);
                mPopupWindow.dismiss();
            }
        });
        popupView.findViewById(R.id.plan_filter_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshPlan(true, PlanStatus.ended);
                mPopupWindow.dismiss();
            }
        });

        mPopupWindow = new PopupWindow(mContext);
        mPopupWindow.setContentView(popupView);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.popup_bg));
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.showAsDropDown(v, 0, 0);
    }

    /**
     * Only plans whose status text equals the unstart status open CreatePlanActivity in edit mode
     * with their id. Started or ended plans get a toast that names their status.
     */
    private void alertPlan(Plan plan) {
        mPopupWindow.dismiss();
        if (plan.getStatus().equals(PlanStatus.unstart.getStatus())) {
            Intent intent = new Intent(this, CreatePlanActivity.class);
            intent.putExtra("planId", plan.getId());
            startActivity(intent);
        } else {
            MyToast.showLong(mContext, "不能修改" + plan.getStatus() + "计划");
        }
    }

    /**
     * Asks for confirmation first. The delete then runs in the background, and the row leaves
     * mPlans only after the database delete succeeds.
     */
    private void deletePlan(final int position) {
        mPopupWindow.dismiss();
        PromptDialog promptDialog = new PromptDialog(mContext, mPlans.get(position).getName(), "要删除该计划吗？");
        promptDialog.setOnPositiveListener("删除", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                new AsyncTask<Void, Void, Void>() {

                    private boolean isDeleteSuccess = false;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        mLoadDialog = LoadDialog.show(mContext, null, "删除计划...");
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // mPlans is read here on the background thread, using the position
                            // captured when the row's pop-up opened.
                            deleteORMPlan(mPlans.get(position).getId());
                            isDeleteSuccess = true;
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        if (isDeleteSuccess) {
                            MyToast.showLong(mContext, "删除成功!");
                            mPlans.remove(position);
                            mAdapter.notifyItemRemoved(position);
                            // Besides the removal, the rows after position are rebound so their
                            // stored positions match their new places. For example, deleting row 2
                            // of 5 rebinds the 2 rows that follow.
                            mAdapter.notifyItemRangeChanged(position, mPlans.size() - position);

                            // Deleting the last row brings back the empty-state view without a
                            // full refresh.
                            if (mPlans.size() <= 0) {
                                mNonLayout.setVisibility(View.VISIBLE);
                            } else {
                                mNonLayout.setVisibility(View.GONE);
                            }
                        } else {
                            PromptDialog.showSimple(mContext, "删除计划失败");
                        }
                        if (mLoadDialog != null && mLoadDialog.isShowing()) {
                            mLoadDialog.dismiss();
                        }
                    }
                }.execute();
                dialog.dismiss();
            }
        });
        promptDialog.setOnCancelListener("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        promptDialog.show();
    }

    /**
     * Removes a plan's dependent rows before the plan itself: first the complete-detail rows of
     * each inventory, then the inventories, then the steps with this planId, and last the plan
     * row.
     */
    private void deleteORMPlan(String planId) throws SQLException {
        Dao planDao = mHelper.getDao(ORMPlan.class);
        ORMPlan ormPlan = (ORMPlan) planDao.queryForId(planId);

        Collection<ORMPlanInventory> ormPlanInventories = ormPlan.getOrmPlanInventories();
        Dao completeDetailDao = mHelper.getDao(ORMPlanCompleteDetail.class);
        // Complete details are found through each inventory's id, so they must be deleted before
        // the inventories that hold those ids.
        for (ORMPlanInventory inventory : ormPlanInventories) {
            DeleteBuilder deleteBuilder = completeDetailDao.deleteBuilder();
            deleteBuilder.where().eq("planInventoryId", inventory.getId());
            deleteBuilder.delete();
        }
        mHelper.getDao(ORMPlanInventory.class).delete(ormPlanInventories);

        Dao planStepDao = mHelper.getDao(ORMPlanStep.class);
        DeleteBuilder stepDeleteBuilder = planStepDao.deleteBuilder();
        stepDeleteBuilder.where().eq("planId", ormPlan.getId());
        stepDeleteBuilder.delete();

        planDao.delete(ormPlan);
    }

    @Override
    public void onClick(View v) {
        // Drawer entries and both toolbar options arrive here; views without a case are ignored.
        switch (v.getId()) {
            case R.id.feedback:
                showFeedbackDialog();
                break;
            case R.id.check_update:
                checkUpdate(true);
                break;
            case R.id.share_with_friends:
                umengShare();
                break;
            case R.id.give_a_mark:
                // Opens this app's own details page inside the market package whose presence
                // controls this entry's visibility in setToolBar.
                AppMarketUtils.launchAppDetail(mContext, ApkUtils.getPackagenName(mContext), "com.tencent.android.qqdownloader");
                break;
            case R.id.sideslip_setting:
                MyToast.showLong(mContext, "设置");
                break;
            case R.id.sideslip_relogin:
                MyToast.showLong(mContext, "帐号切换");
                break;
            case R.id.toolbar_left_option:
                mDrawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.toolbar_right_option1:
                showPlanFilterPopup(v);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the Umeng share panel with four targets, the app logo, a fixed title, text and a
     * target link. The callback reports success, error or cancel by toast.
     */
    private void umengShare() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qianxun_logo);
        UMImage image = new UMImage(mContext, bitmap);
        String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.cyrarix.qianxun";

        new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .withTitle("好习惯，用千寻")
                .withText("21天以上的重复会形成习惯;90天的重复,会形成稳定的习惯。千寻软件就是这样一款每天督促和记录你一天完成计划的软件，赶紧点击下载使用吧！")
                .withMedia(image)
                .withTargetUrl(url)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        MyToast.showLong(mContext, "分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        MyToast.showLong(mContext, "分享错误");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        MyToast.showLong(mContext, "取消分享");
                    }
                }).open();
    }


}
