/*
 * Shows the items of one plan day and lets the user mark each one completed or uncompleted. The
 * PlanStep passed under the "planStep" extra supplies the toolbar title and date and the id used
 * to query its ORMPlanCompleteDetail rows. An AsyncTask loads those rows and maps them to
 * DayDetail rows, and each load also recalculates the step's overall completed flag. Taps reach
 * the adapter's listener, which first checks that the day has started, then toggles the stored
 * isComplete value between true, false and null, saves it and reloads. The right toolbar option
 * offers to add a launcher shortcut.
 */
package com.cyrarix.qianxun.act;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cyrarix.qianxun.R;
import com.cyrarix.qianxun.act.base.ToolbarBaseActivity;
import com.cyrarix.qianxun.act.base.ToolbarOption;
import com.cyrarix.qianxun.adapter.DayDetailAdapter;
import com.cyrarix.qianxun.adapter.listener.CompleteDetailListener;
import com.cyrarix.qianxun.constants.CompletedStatus;
import com.cyrarix.qianxun.dao.DatabaseHelper;
import com.cyrarix.qianxun.dao.orm.ORMPlanCompleteDetail;
import com.cyrarix.qianxun.dao.orm.ORMPlanInventory;
import com.cyrarix.qianxun.dao.orm.ORMPlanStep;
import com.cyrarix.qianxun.entity.DayDetail;
import com.cyrarix.qianxun.entity.PlanStep;
import com.cyrarix.qianxun.ui.dialog.PromptDialog;
import com.cyrarix.qianxun.utils.CommonUtils;
import com.cyrarix.qianxun.utils.DateFormatUtil;
import com.cyrarix.qianxun.utils.MyToast;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DayDetailActivity extends ToolbarBaseActivity implements View.OnClickListener
{

	/**
	 * Created by refreshDayDetail and dismissed in its onPostExecute or in onDestroy, whichever
	 * runs first.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * This same list instance is handed to the adapter, so reloads must clear and refill it in
	 * place; assigning a new list would leave the adapter showing the old one.
	 */
	private List<DayDetail> mDayDetails;
	private RecyclerView mRecyclerView = null;
	private DatabaseHelper mHelper;
	private PlanStep mPlanStep;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day_detail);

		mHelper = DatabaseHelper.getHelper(mContext);
		// Must be present: setToolbar and every query dereference mPlanStep. PlanStepActivity
		// supplies it on item click.
		mPlanStep = (PlanStep) getIntent().getSerializableExtra("planStep");

		setToolbar();

		// setDayDetail uses mHelper and mPlanStep, so both must be assigned above before this
		// call.
		setDayDetail();
	}


	private void setToolbar()
	{
		initToolbar();
		setToolbarTitle(mPlanStep.getName());
		setToolbarSubTitle(mPlanStep.getDate());
		setOptionOnListener(R.string.back_icon, ToolbarOption.LEFT_OPTION, this);
		setOptionOnListener(R.string.send_desktop_icon, ToolbarOption.RIGHT_OPTION_1, this);
	}


	private void setDayDetail()
	{
		mDayDetails = new ArrayList<>();
		mRecyclerView = (RecyclerView) findViewById(R.id.plan_day_detail_rv);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setHasFixedSize(true);
		DayDetailAdapter adapter = new DayDetailAdapter(mContext, mDayDetails);

		adapter.setCompleteDetailListener(new CompleteDetailListener()
		{
			@Override
			public void completed(DayDetail dayDetail)
			{
				try
				{
					// A negative result marks a future day and blocks the edit. The message prints
					// -days, so a day three days ahead gives -3 and reads "3天".
					long days = currentPlanInventoryIsChange();
					if (days >= 0)
					{
						clickComplete(dayDetail);
					}
					else
					{
						PromptDialog.showSimple(mContext, "不能修改未开始的清单，距离该天还有" + -days + "天");
					}
				}
				catch (SQLException e)
				{
					MyToast.showLong(mContext, "操作失败！");
				}
			}


			@Override
			public void uncompleted(DayDetail dayDetail)
			{

				try
				{
					long days = currentPlanInventoryIsChange();
					if (days >= 0)
					{
						clickUncomplete(dayDetail);
					}
					else
					{
						PromptDialog.showSimple(mContext, "不能修改未开始的清单，距离该天还有" + -days + "天");
					}
				}
				catch (SQLException e)
				{
					MyToast.showLong(mContext, "操作失败！");
				}
			}
		});

		mRecyclerView.setAdapter(adapter);
		refreshDayDetail();
	}


	/**
	 * Toggles the completed mark. If the row is already completed it goes back to null (unmarked);
	 * otherwise, including when it is uncompleted, it becomes true.
	 */
	private void clickComplete(DayDetail dayDetail) throws SQLException
	{
		Dao dao = mHelper.getDao(ORMPlanCompleteDetail.class);
		// The DayDetail id is the ORMPlanCompleteDetail id copied in getDayDetails, so this
		// fetches the row shown on screen.
		ORMPlanCompleteDetail ormPlanCompleteDetail = (ORMPlanCompleteDetail) dao.queryForId(dayDetail.getId());
		if (dayDetail.getCompletedStatus().equals(CompletedStatus.completed.name()))
		{
			ormPlanCompleteDetail.setIsComplete(null);
		}
		else
		{
			ormPlanCompleteDetail.setIsComplete(true);
		}
		dao.update(ormPlanCompleteDetail);
		// The reload re-reads the rows and updates the step's completed flag through
		// refreshPlanStep.
		refreshDayDetail();
	}


	/**
	 * Returns the day count from the step's date to now. The pattern must match the string
	 * PlanStepActivity builds with DateFormat. If parsing fails the result stays 0, which the
	 * callers treat as an editable day.
	 */
	private long currentPlanInventoryIsChange()
	{

		long days = 0;
		try
		{
			days = CommonUtils.calcDays(DateFormatUtil.convertStrToDate(mPlanStep.getDate(), "yyyy年MM月dd日"), new Date());
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return days;

	}


	/**
	 * Mirror of clickComplete: an uncompleted row returns to null, and any other state becomes
	 * false.
	 */
	public void clickUncomplete(DayDetail dayDetail) throws SQLException
	{
		Dao dao = mHelper.getDao(ORMPlanCompleteDetail.class);
		ORMPlanCompleteDetail ormPlanCompleteDetail = (ORMPlanCompleteDetail) dao.queryForId(dayDetail.getId());
		if (dayDetail.getCompletedStatus().equals(CompletedStatus.uncompleted.name()))
		{
			ormPlanCompleteDetail.setIsComplete(null);
		}
		else
		{
			ormPlanCompleteDetail.setIsComplete(false);
		}
		dao.update(ormPlanCompleteDetail);
		refreshDayDetail();
	}


	private void refreshDayDetail()
	{
		// Shows a blocking progress dialog, reads on a background thread, then swaps the list on
		// the UI thread.
		new AsyncTask<Void, Void, Void>()
		{
			// Starts empty, so a failed read still reaches onPostExecute and clears the screen
			// list rather than leaving stale rows.
			private List<DayDetail> dayDetails = new ArrayList<>();

			@Override
			protected void onPreExecute()
			{
				mProgressDialog = ProgressDialog.show(mContext, null, "加载数据...");
			}


			@Override
			protected Void doInBackground(Void... params)
			{
				try
				{
					// Read on the background thread; the adapter's list is only replaced on the
					// UI thread in onPostExecute, right before the adapter is notified.
					dayDetails = getDayDetails();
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
				mDayDetails.clear();
				mDayDetails.addAll(dayDetails);
				mRecyclerView.getAdapter().notifyDataSetChanged();
				// The dialog may already be gone if onDestroy ran first.
				if (mProgressDialog != null && mProgressDialog.isShowing())
				{
					mProgressDialog.dismiss();
				}
			}
		}.execute();
	}


	/**
	 * 刷新计划状态
	 *
	 * @param dayDetails
	 * @throws SQLException
	 */
	private void refreshPlanStep(List<ORMPlanCompleteDetail> dayDetails) throws SQLException
	{
		// The step counts as completed only when every detail is exactly true. Any null or false
		// clears it, e.g. [true, null] gives false. An empty list leaves it true.
		boolean isCompleted = true;
		for (ORMPlanCompleteDetail dayDetail : dayDetails)
		{
			if (dayDetail.getIsComplete() == null || !dayDetail.getIsComplete())
			{
				isCompleted = false;
				break;
			}
		}
		Dao dao = mHelper.getDao(ORMPlanStep.class);
		ORMPlanStep ormPlanStep = (ORMPlanStep) dao.queryForId(mPlanStep.getId());
		// Writes only when the stored flag differs, so an unchanged day causes no update.
		if (isCompleted != ormPlanStep.isCompleted())
		{
			ormPlanStep.setIsCompleted(isCompleted);
			dao.update(ormPlanStep);
		}
	}


	/**
	 * Runs on the background thread and has a side effect: besides building the rows, it updates
	 * the parent ORMPlanStep's completed flag before returning.
	 */
	private List<DayDetail> getDayDetails() throws SQLException
	{
		List<ORMPlanCompleteDetail> ormPlanCompleteDetails = mHelper.getDao(ORMPlanCompleteDetail.class).
				queryForEq("planStepId", mPlanStep.getId());
		refreshPlanStep(ormPlanCompleteDetails);
		List<DayDetail> dayDetails = new ArrayList<>();
		for (ORMPlanCompleteDetail ormPlanCompleteDetail : ormPlanCompleteDetails)
		{
			// Each detail is linked to an inventory entry, which supplies the name and the time
			// range.
			ORMPlanInventory ormPlanInventory = ormPlanCompleteDetail.getOrmPlanInventory();
			DayDetail dayDetail = new DayDetail();
			dayDetail.setId(ormPlanCompleteDetail.getId());
			dayDetail.setName(ormPlanInventory.getName());
			dayDetail.setStartTime(DateFormat.format("HH:mm", ormPlanInventory.getStartTime()).toString());
			// End time is optional, so it is formatted only when set; start time is formatted
			// unconditionally.
			if (ormPlanInventory.getEndTime() != null)
			{
				dayDetail.setEndTime(DateFormat.format("HH:mm", ormPlanInventory.getEndTime()).toString());
			}
			// Maps the stored tri-state to the status names the adapter and click handlers compare
			// against: null is non, true is completed, false is uncompleted.
			if (ormPlanCompleteDetail.getIsComplete() == null)
			{
				dayDetail.setCompletedStatus(CompletedStatus.non.name());
			}
			else
			{
				dayDetail.setCompletedStatus(ormPlanCompleteDetail.getIsComplete() ? CompletedStatus.completed.name() : CompletedStatus.uncompleted.name());
			}
			dayDetails.add(dayDetail);
		}
		return dayDetails;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_everday_detail, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings)
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.toolbar_left_option:
				finish();
				break;
			case R.id.toolbar_right_option1:
				// The shortcut is only sent after the user confirms in this dialog; cancel just
				// closes it.
				final PromptDialog promptDialog = new PromptDialog(mContext, "生成桌面快捷方式", "生成桌面快捷方式，可以更方便的管理你的各项清单计划！");

				promptDialog.setOnPositiveListener("生成", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						sendDesktopShortcut();
						dialog.dismiss();
					}
				});

				promptDialog.setOnCancelListener("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				promptDialog.show();
				break;
			default:
				break;
		}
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


	private void sendDesktopShortcut()
	{
		// Asks the launcher through the INSTALL_SHORTCUT broadcast to add an icon that fires the
		// custom SHORTCUT action. The toast appears whether or not a launcher handles the
		// broadcast.
		Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(mContext, R.mipmap.ic_launcher);
		Intent shortcutIntent = new Intent("com.cyrarix.qianxun.action.SHORTCUT");
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "清单列表");
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		sendBroadcast(addIntent);

		MyToast.showLong(mContext, "已创建快捷方式");
	}


	private boolean hasShortcut(Context cx)
	{
		// Must equal the EXTRA_SHORTCUT_NAME used in sendDesktopShortcut, or no existing row is
		// found.
		String title = "清单列表";//快捷方式的标题

		boolean result = false;
		final String uriStr;
		// Chooses the launcher settings provider by API level: the older authority before Froyo,
		// launcher2 otherwise. The title must match the name used in sendDesktopShortcut.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
		{
			uriStr = "content://com.android.launcher.settings/favorites?notify=true";
		}
		else
		{
			uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		final Uri CONTENT_URI = Uri.parse(uriStr);
		final Cursor c = cx.getContentResolver().query(CONTENT_URI, null, "title=?", new String[]{title}, null);
		// True when the launcher provider returns at least one row with that title; a null cursor,
		// as when the provider is absent, gives false.
		if (c != null && c.getCount() > 0)
		{
			result = true;
		}
		return result;
	}

}
