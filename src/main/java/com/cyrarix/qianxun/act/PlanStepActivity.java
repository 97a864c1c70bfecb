/*
 * Lists every day (ORMPlanStep) of one plan in a two-column grid, along with the plan's reward and
 * punishment text and counts of completed, uncompleted and not-started days. The plan is looked up
 * from the "planId" extra. Its steps are queried in start-date order and classified against today
 * inside an AsyncTask, which runs on create, on swipe-to-refresh and on restart. The task's
 * onPostExecute then refreshes the grid and the statistics. Tapping a day opens DayDetailActivity
 * with that day's PlanStep.
 */
package com.cyrarix.qianxun.act;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.cyrarix.qianxun.R;
import com.cyrarix.qianxun.act.base.ToolbarBaseActivity;
import com.cyrarix.qianxun.act.base.ToolbarOption;
import com.cyrarix.qianxun.adapter.PlanStepAdapter;
import com.cyrarix.qianxun.adapter.listener.MyItemClickListener;
import com.cyrarix.qianxun.dao.DatabaseHelper;
import com.cyrarix.qianxun.dao.orm.ORMPlan;
import com.cyrarix.qianxun.dao.orm.ORMPlanStep;
import com.cyrarix.qianxun.entity.PlanStep;
import com.cyrarix.qianxun.utils.CommonUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlanStepActivity extends ToolbarBaseActivity implements View.OnClickListener
{

	private RecyclerView mRecyclerView = null;
	private List<PlanStep> mPlanSteps;
	private ProgressDialog mProgressDialog;
	private SwipeRefreshLayout mSwipeRefresh;
	private TextView mCompleteAndUnCompleteTv;
	private TextView mCompleteDetailStatisticsTv;
	/**
	 * Points to the step whose start date is today. It is reset at the start of each load and
	 * stays null when today is outside the plan.
	 */
	private ORMPlanStep mCurrentORMPlanStep;//当前计划中的一天
	/**
	 * Kept as the same instance that is added to the list, so indexOf can find its position for
	 * scrolling.
	 */
	private PlanStep mCurrentPlanStep;
	private PlanStepAdapter mAdapter;
	private DatabaseHelper mHelper;

	private ORMPlan mORMPlan;

	/**
	 * Reset by initCompleteDetail, filled by getPlanSteps on the background thread, and read by
	 * setStatisticsDetail on the UI thread once the load finishes.
	 */
	private int totalDays = 0;
	private int unstartDays = 0;
	private int completedDays = 0;
	private int uncompletedDays = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_everday_detail);

		mHelper = DatabaseHelper.getHelper(mContext);
		String planId = getIntent().getStringExtra("planId");
		try
		{
			mORMPlan = (ORMPlan) mHelper.getDao(ORMPlan.class).queryForId(planId);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		initToolbar();
		setToolbarTitle(R.string.title_activity_everday_detail);
		setOptionOnListener(R.string.back_icon, ToolbarOption.LEFT_OPTION, this);

		mCompleteAndUnCompleteTv = (TextView) findViewById(R.id.complete_and_uncomplete_tv);
		StringBuilder sb = new StringBuilder();
		// A null reward prints as empty text.
		sb.append("完成奖励:").append(mORMPlan.getCompleteAward() == null ? "" : mORMPlan.getCompleteAward()).append("\n");
		sb.append("失败惩罚:").append(mORMPlan.getUncompletedPunish());
		mCompleteAndUnCompleteTv.setText(sb.toString());

		mCompleteDetailStatisticsTv = (TextView) findViewById(R.id.complete_detail_statistics_tv);

		setPlanSteps();
	}


	private void setStatisticsDetail()
	{
		StringBuilder sb = new StringBuilder();
		// The "in progress" line appears only when one of the plan's days is today.
		if (mCurrentORMPlanStep != null)
		{
			sb.append("正在进行：").append(mCurrentORMPlanStep.getName()).append("\n");
		}
		sb.append("已完成:").append(completedDays).append(",");

		sb.append("未完成:").append(uncompletedDays).append(",");

		sb.append("一共:").append(totalDays).append(",");

		sb.append("未开始:").append(unstartDays);
		mCompleteDetailStatisticsTv.setText(sb.toString());

	}


	private void initCompleteDetail()
	{
		// Cleared before every load so the counts do not pile up across refreshes.
		totalDays = 0;
		unstartDays = 0;
		completedDays = 0;
		uncompletedDays = 0;
		mCurrentORMPlanStep = null;
	}


	private List<PlanStep> getPlanSteps() throws SQLException
	{
		initCompleteDetail();
		Dao<ORMPlanStep, Integer> ormPlanStepDao = mHelper.getDao(ORMPlanStep.class);
		QueryBuilder<ORMPlanStep, Integer> builder = ormPlanStepDao.queryBuilder();
		builder.where().eq("planId", mORMPlan.getId());
		// Ascending start date keeps the grid in calendar order.
		builder.orderBy("startDate", true);

		List<ORMPlanStep> ormPlanSteps = builder.query();
		List<PlanStep> planSteps = new ArrayList<>();
		totalDays = ormPlanSteps.size();
		for (ORMPlanStep ormPlanStep : ormPlanSteps)
		{
			PlanStep planStep = new PlanStep();
			planStep.setName(ormPlanStep.getName());
			planStep.setId(ormPlanStep.getId());
			planStep.setDate(DateFormat.format("yyyy年MM月dd日", ormPlanStep.getStartDate()).toString());

			// Zero marks today, a positive value a past day and a negative value a future day.
			// Today counts as uncompleted until it is marked done. Example: in a 5-day plan on its
			// third day with the first two completed, the counts are 2 completed, 1 uncompleted, 2
			// not started, total 5. Each step takes exactly one branch, so the three counts always
			// add up to totalDays.
			long days = CommonUtils.calcDays(ormPlanStep.getStartDate(), new Date());
			if (days == 0)
			{
				mCurrentORMPlanStep = ormPlanStep;
				mCurrentPlanStep = planStep;
				if (ormPlanStep.isCompleted())
				{
					planStep.setStatus("已完成");
					completedDays++;
				}
				else
				{
					uncompletedDays++;
					planStep.setStatus("进行中");
				}
			}
			else if (days > 0)
			{
				if (ormPlanStep.isCompleted())
				{
					planStep.setStatus("已完成");
					completedDays++;
				}
				else
				{
					planStep.setStatus("未完成");
					uncompletedDays++;
				}
			}
			else
			{
				planStep.setStatus("未开始");
				unstartDays++;
			}

			planSteps.add(planStep);
		}

		return planSteps;
	}


	private void setPlanSteps()
	{
		mPlanSteps = new ArrayList<>();
		mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		mSwipeRefresh.setColorSchemeResources(R.color.swipe_refresh_color1, R.color.swipe_refresh_color2, R.color.swipe_refresh_color3, R.color.swipe_refresh_color4);
		mSwipeRefresh.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
		mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Passes false, so no progress dialog is shown; the swipe spinner serves as the
				// indicator.
				refreshPlanStep(false);
			}
		});

		mRecyclerView = (RecyclerView) findViewById(R.id.plan_everday_detail_rv);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
		mRecyclerView.setLayoutManager(gridLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setHasFixedSize(true);
		mAdapter = new PlanStepAdapter(mContext, mPlanSteps);
		mAdapter.setOnItemClickListener(new MyItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				Intent intent = new Intent(mContext, DayDetailActivity.class);
				// Sent under the "planStep" key that DayDetailActivity reads.
				intent.putExtra("planStep", mPlanSteps.get(position));
				startActivity(intent);
			}
		});
		mRecyclerView.setAdapter(mAdapter);
		refreshPlanStep(true);
	}


	/**
	 * isFirstGet decides whether the blocking dialog is shown. Because the scroll to today sits
	 * inside the dialog check, only the first load jumps to today's item.
	 */
	private void refreshPlanStep(final boolean isFirstGet)
	{
		new AsyncTask<Void, Void, Void>()
		{
			private List<PlanStep> planSteps = new ArrayList<>();

			@Override
			protected void onPreExecute()
			{
				if (isFirstGet)
				{
					mProgressDialog = ProgressDialog.show(mContext, null, "加载数据...");
				}
			}


			@Override
			protected Void doInBackground(Void... params)
			{
				try
				{
					planSteps = getPlanSteps();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				return null;
			}


			@Override
			protected void onPostExecute(Void aVoid)
			{
				super.onPostExecute(aVoid);
				// The adapter's list changes only here on the UI thread, together with the notify.
				mPlanSteps.clear();
				// Adapter list is changed in place, since the adapter holds this same instance.
				mPlanSteps.addAll(planSteps);
				mAdapter.notifyDataSetChanged();
				setStatisticsDetail();
				// Stops the swipe spinner after any load, including one that was not started by a
				// swipe.
				mSwipeRefresh.setRefreshing(false);
				if (mProgressDialog != null && mProgressDialog.isShowing())
				{
					if (mCurrentORMPlanStep != null)
					{
						mRecyclerView.scrollToPosition(mPlanSteps.indexOf(mCurrentPlanStep));
					}
					mProgressDialog.dismiss();
				}
			}
		}.execute();
	}


	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Reloads on return from DayDetailActivity so its changes show up in the statuses and
		// counts.
		refreshPlanStep(false);
	}


	@Override
	protected void onDestroy()
	{
		// A load still running when the screen goes would leave its dialog on a dead window.
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.toolbar_left_option:
				finish();
				break;
			default:
				break;
		}
	}

}
