/*
 * Lets the user create a plan or, when the intent carries a "planId" extra, edit an existing one.
 * A plan has a name, a start and end date, award and punishment text, and a list of timed
 * inventory items. In edit mode, loadData reads the plan off the UI thread and fills the form and
 * mItemPlans. Items are edited in a PlanInventoryDialog that hands off to a TimePickerDialog and
 * is reopened afterwards; mTempItemPlan and isAlterInventory carry the item and the mode across
 * those dialogs. complete() validates the form, rewrites the plan, its inventories, one step per
 * day and one completion detail per step and item, then opens PlanStepActivity.
 */
package com.cyrarix.qianxun.act;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyrarix.qianxun.R;
import com.cyrarix.qianxun.act.base.ToolbarBaseActivity;
import com.cyrarix.qianxun.act.base.ToolbarOption;
import com.cyrarix.qianxun.dao.DatabaseHelper;
import com.cyrarix.qianxun.dao.orm.ORMPlan;
import com.cyrarix.qianxun.dao.orm.ORMPlanCompleteDetail;
import com.cyrarix.qianxun.dao.orm.ORMPlanInventory;
import com.cyrarix.qianxun.dao.orm.ORMPlanStep;
import com.cyrarix.qianxun.entity.ItemPlan;
import com.cyrarix.qianxun.ui.MyListView;
import com.cyrarix.qianxun.ui.dialog.LoadDialog;
import com.cyrarix.qianxun.ui.dialog.PlanInventoryDialog;
import com.cyrarix.qianxun.ui.dialog.PromptDialog;
import com.cyrarix.qianxun.utils.CommonUtils;
import com.cyrarix.qianxun.utils.DateFormatUtil;
import com.cyrarix.qianxun.utils.MyToast;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * One onClick handles the two date fields, the add-item button and both toolbar options, told
 * apart by view id, so every view registered with this listener needs a case below.
 */
public class CreatePlanActivity extends ToolbarBaseActivity implements View.OnClickListener {
    /**
     * Set in initDate. loadData and complete use it to get their DAOs from the background thread.
     */
    private DatabaseHelper mHelper;

    private TextInputLayout mPlanNameLayout;
    private TextInputLayout mPlanStartDateLayout;
    private TextInputLayout mPlanEndDateLayout;
    private TextInputLayout mPlanCompleteAwardLayout;
    private TextInputLayout mPlanUncompletePunishmentLayout;
    private MyListView mPlanInventoryLv;
    private PlanInventoryAdapter mAdapter;
    /**
     * In-memory item list the adapter shows. Times are kept as "HH:mm" strings and become ORM rows
     * only when complete() saves.
     */
    private List<ItemPlan> mItemPlans;
    /**
     * Non-null only when the intent carried "planId", which puts the screen in edit mode.
     */
    private String mPlanId;
    /**
     * Plan loaded in edit mode, or null. complete() reuses this object, so createOrUpdate writes
     * back to the loaded row instead of inserting a second plan.
     */
    private ORMPlan ormPlan;
    private LoadDialog mLoadDialog;
    /**
     * When true, complete() deletes the plan's old inventories, completion details and steps
     * before it writes new ones.
     */
    private boolean isUpdate = false;
    /**
     * Item currently open in the inventory dialog. Time-picker callbacks write into it. When a row
     * is edited, it is the same object that sits in mItemPlans.
     */
    private ItemPlan mTempItemPlan = null;
    /**
     * True while a dialog opened from a list row is in use, so confirming re-sorts the list
     * instead of adding a copy.
     */
    private boolean isAlterInventory = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_plan);
        initToolbar();
        setToolbarTitle(R.string.title_activity_create_plan);
        setOptionOnListener(R.string.back_icon, ToolbarOption.LEFT_OPTION, this);
        setOptionOnListener(R.string.create_icon, ToolbarOption.RIGHT_OPTION_1, this);
        // Read before initView and initDate, because initDate calls loadData, which needs mPlanId.
        mPlanId = getIntent().getStringExtra("planId");
        if (mPlanId != null) {
            setToolbarTitle("修改计划");
            isUpdate = true;
        }
        // initView must run first, since initDate sets the adapter on mPlanInventoryLv and writes
        // into the date layouts.
        initView();
        initDate();
    }

    /**
     * Does nothing for a new plan, so the defaults written by initDate stay in the form.
     */
    private void loadData() {
        if (mPlanId != null) {
            new AsyncTask<Void, Void, Void>() {
                // Background buffer. Loaded items are collected here and copied into mItemPlans
                // only on the UI thread in onPostExecute.
                private List<ItemPlan> itemPlans = new ArrayList<>();

                @Override
                protected void onPreExecute() {
                    mLoadDialog = LoadDialog.show(mContext, null, "加载数据...");
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    if (mLoadDialog != null && mLoadDialog.isShowing())
                        mLoadDialog.dismiss();
                    // If the query found no row or threw, ormPlan is null and the form keeps its
                    // defaults.
                    if (ormPlan != null) {
                        mPlanNameLayout.getEditText().setText(ormPlan.getName());
                        // Writes the same "yyyy年MM月dd日" pattern that showDateDialog and complete()
                        // parse back into dates.
                        mPlanStartDateLayout.getEditText().setText(DateFormat.format("yyyy年MM月dd日", ormPlan.getStartDate()));
                        mPlanEndDateLayout.getEditText().setText(DateFormat.format("yyyy年MM月dd日", ormPlan.getEndDate()));
                        mPlanCompleteAwardLayout.getEditText().setText(ormPlan.getCompleteAward());
                        mPlanUncompletePunishmentLayout.getEditText().setText(ormPlan.getUncompletedPunish());
                        // mItemPlans is still empty here, because loadData is called only from
                        // initDate right after the list is created, so these items are the whole
                        // list.
                        mItemPlans.addAll(itemPlans);
                        sortItemPlans();
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // Runs off the UI thread. ormPlan and the loaded items are filled here;
                        // the items reach mItemPlans, which the adapter reads, in onPostExecute.
                        ormPlan = (ORMPlan) mHelper.getDao(ORMPlan.class).queryForId(mPlanId);
                        if (ormPlan != null) {
                            Collection<ORMPlanInventory> ormPlanInventories = ormPlan.getOrmPlanInventories();
                            for(ORMPlanInventory inventory : ormPlanInventories){
                                ItemPlan itemPlan = new ItemPlan();
                                itemPlan.setName(inventory.getName());
                                // Times become "HH:mm", the same shape the time picker produces. A
                                // null time stays null, and the adapter leaves it out of the row
                                // label.
                                if(inventory.getStartTime()!=null)
                                    itemPlan.setStartTime(DateFormat.format("HH:mm",inventory.getStartTime()).toString());
                                if(inventory.getEndTime()!=null)
                                    itemPlan.setEndTime(DateFormat.format("HH:mm",inventory.getEndTime()).toString());
                                itemPlans.add(itemPlan);
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();
        }

    }

    @Override
    protected void onDestroy() {
        // A load still running when the screen goes would leave its dialog on a dead window.
        if (mLoadDialog != null && mLoadDialog.isShowing())
            mLoadDialog.dismiss();
        super.onDestroy();
    }

    /**
     * The date EditTexts get click listeners so that a tap opens a date picker instead of free
     * typing.
     */
    public void initView() {
        mPlanNameLayout = (TextInputLayout) findViewById(R.id.plan_name);
        mPlanStartDateLayout = (TextInputLayout) findViewById(R.id.plan_start_date);
        mPlanEndDateLayout = (TextInputLayout) findViewById(R.id.plan_end_date);
        findViewById(R.id.plan_start_date_et).setOnClickListener(this);
        findViewById(R.id.plan_end_date_et).setOnClickListener(this);
        mPlanCompleteAwardLayout = (TextInputLayout) findViewById(R.id.plan_complete_award);
        mPlanUncompletePunishmentLayout = (TextInputLayout) findViewById(R.id.plan_uncomplete_punishment);

        findViewById(R.id.plan_add_detailed).setOnClickListener(this);

        mPlanInventoryLv = (MyListView) findViewById(R.id.plan_inventory_lv);
    }

    /**
     * Creates the helper, list and adapter, writes default dates, then starts the load, so
     * loadData always finds these fields set.
     */
    public void initDate() {
        mHelper = DatabaseHelper.getHelper(mContext);
        mItemPlans = new ArrayList<>();
        mAdapter = new PlanInventoryAdapter();
        mPlanInventoryLv.setAdapter(mAdapter);

        mPlanStartDateLayout.getEditText().setText(DateFormat.format(getString(R.string.date_format), new Date()));
        Date currentDate = new Date();
        // The deprecated Date constructor takes the year offset from 1900, which getYear returns,
        // and it rolls an overflowing day into the next month. For example, day 28 plus 6 in a
        // 30-day month becomes the 4th of the next month. This gives a default span of seven days
        // counted inclusively.
        mPlanEndDateLayout.getEditText().setText(DateFormat.format(getString(R.string.date_format), new Date(currentDate.getYear(), currentDate.getMonth(), currentDate.getDate() + 6)));

        loadData();
    }

    /**
     * Stores a copy of the item, so the list entry is a separate object from the one the dialogs
     * keep editing through mTempItemPlan.
     */
    private void addItemPlan(ItemPlan itemPlan) {
        ItemPlan tempItemPlan = new ItemPlan();
        tempItemPlan.setName(itemPlan.getName());
        tempItemPlan.setStartTime(itemPlan.getStartTime());
        tempItemPlan.setEndTime(itemPlan.getEndTime());
        mItemPlans.add(tempItemPlan);
        sortItemPlans();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sorts ascending on the millisecond value DateFormatUtil parses from each start-time string.
     * If either string fails to parse, that comparison returns 0 and the pair counts as equal.
     */
    private void sortItemPlans() {
        Collections.sort(mItemPlans, new Comparator<ItemPlan>() {
            @Override
            public int compare(ItemPlan lhs, ItemPlan rhs) {
                int intValue = 0;
                try {
                    long lhsStartTime = DateFormatUtil.convertStrToMilliseconds(lhs.getStartTime(), "HH:ss");
                    long rhsStartTime = DateFormatUtil.convertStrToMilliseconds(rhs.getStartTime(), "HH:ss");
                    intValue = (int) (lhsStartTime - rhsStartTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return intValue;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plan_start_date_et:
                showDateDialog(mPlanStartDateLayout.getEditText(), "设置开始日期", true);
                break;
            case R.id.plan_end_date_et:
                showDateDialog(mPlanEndDateLayout.getEditText(), "设置结束日期", false);
                break;
            case R.id.plan_add_detailed:
                // Clears edit mode and passes a fresh, empty item, so confirming adds a new entry.
                // true asks the dialog to show the keyboard for the name field.
                isAlterInventory = false;
                mTempItemPlan = new ItemPlan();
                showPlanInventoryDialog(mTempItemPlan, true);
                break;
            case R.id.toolbar_left_option:
                finish();
                break;
            case R.id.toolbar_right_option1:
                complete();
                break;
        }
    }

    /**
     * 显示日期选着对话框
     *
     * @param editText
     * @param isStartDate
     */
    private void showDateDialog(final EditText editText, final String title, final boolean isStartDate) {
        // "Now" serves both as the picker's first value and as the lower bound a start date must
        // not fall below.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (isStartDate) {
                    // Both sides are encoded as year*10000 + zeroBasedMonth*100 + day, so
                    // comparing integers orders the dates. For example, year Y, month index 2 and
                    // day 5 give Y*10000+205. This works because the month index is below 12 and
                    // the day is below 100.
                    if (year * 10000 + monthOfYear * 100 + dayOfMonth >= calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DATE)) {
                        try {
                            String endDateStr = mPlanEndDateLayout.getEditText().getText().toString();
                            if (!TextUtils.isEmpty(endDateStr)) {
                                // A chosen start is checked against the end already in the form,
                                // so the span rule holds whichever field the user changes first.
                                Date endDate = DateFormatUtil.convertStrToDate(endDateStr, "yyyy年MM月dd日");
                                // The Date constructor wants the year minus 1900 and a zero-based
                                // month, which is what the picker reports.
                                Date startDate = new Date(year - 1900, monthOfYear, dayOfMonth);
                                long days = CommonUtils.calcDays(startDate, endDate) + 1;
                                if (days <= 0) {
                                    // On rejection the picker reopens with the same arguments and
                                    // a toast explains why, while the field keeps its previous
                                    // text.
                                    showDateDialog(editText, title, isStartDate);
                                    MyToast.showLong(mContext, "结束日期不能小于开始日期!");
                                } else if (days > 366) {
                                    showDateDialog(editText, title, isStartDate);
                                    MyToast.showLong(mContext, "计划周期最大为366天");
                                } else {
                                    // The month is shifted to one-based and not zero-padded. For
                                    // example, month index 2 and day 5 are written as "3月5日" after
                                    // the year.
                                    editText.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
                                }
                            } else {
                                // With no end date in the form there is nothing to check the span
                                // against, so only the not-before-today rule applies.
                                editText.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
                            }
                        } catch (ParseException e) {
                        }
                    } else {
                        showDateDialog(editText, title, isStartDate);
                        MyToast.showLong(mContext, "开始日期不能小于当天日期!");
                    }
                } else {
                    // Unlike the start date, an end date is not checked against today, only
                    // against the start date in the form and the 366-day limit.
                    Date startDate = null;
                    try {
                        startDate = DateFormatUtil.convertStrToDate(mPlanStartDateLayout.getEditText().getText().toString(), "yyyy年MM月dd日");
                    } catch (ParseException e) {
                    }
                    Date endDate = new Date(year - 1900, monthOfYear, dayOfMonth);
                    long days = CommonUtils.calcDays(startDate, endDate) + 1;
                    if (days <= 0) {
                        showDateDialog(editText, title, isStartDate);
                        MyToast.showLong(mContext, "结束日期不能小于开始日期!");
                    } else if (days > 366) {
                        showDateDialog(editText, title, isStartDate);
                        MyToast.showLong(mContext, "计划周期最大为366天");
                    } else {
                        editText.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
                    }
                }

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        // The picker opens on today's date, not on the date already in the field.
        dialog.setTitle(title);
        dialog.show();
    }

    /**
     * Used when returning from the time picker, so the keyboard is not forced open again.
     */
    private void showPlanInventoryDialog(ItemPlan itemPlan) {
        showPlanInventoryDialog(itemPlan, false);
    }

    /**
     * 显示清单设置对话框
     */
    private void showPlanInventoryDialog(ItemPlan itemPlan, boolean isShowInputMethod) {
        // Records the item so the confirm and time callbacks below act on it.
        mTempItemPlan = itemPlan;
        PlanInventoryDialog planInventoryDialog = PlanInventoryDialog.showDialog(mContext,
                "清单设置",
                itemPlan.getName(),
                itemPlan.getStartTime(),
                itemPlan.getEndTime(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed name is copied back before validation, so it survives a toast.
                        // Only the success path dismisses the dialog.
                        mTempItemPlan.setName(((PlanInventoryDialog) dialog).getPlanInventoryName());
                        if (TextUtils.isEmpty(mTempItemPlan.getName())) {
                            MyToast.showLong(mContext, "清单名称不能为空！");
                        } else if (TextUtils.isEmpty(mTempItemPlan.getStartTime())) {
                            MyToast.showLong(mContext, "开始时间不能为空！");
                        } else {
                            // In edit mode mTempItemPlan is the list entry itself, so the edit is
                            // already applied; only the order and the view need refreshing.
                            if (!isAlterInventory)
                                addItemPlan(mTempItemPlan);
                            else {
                                sortItemPlans();
                                mAdapter.notifyDataSetChanged();
                            }
                            dialog.dismiss();
                            // The edit flag is cleared after a successful save, and again when
                            // the add button starts a new item, since an edit may be left unsaved.
                            // Leaving with a validation toast keeps the mode for the next confirm.
                            isAlterInventory = false;
                        }
                    }
                }, isShowInputMethod);
        // Both time fields hand off to showTimeDialog, which closes this dialog and reopens it
        // once a time is chosen.
        planInventoryDialog.setOnClickStartTimeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showTimeDialog(dialog, "设置开始时间", true);
            }
        });
        planInventoryDialog.setOnClickEndTimeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showTimeDialog(dialog, "设置结束时间", false);
            }
        });
    }

    /**
     * 显示计划清单创建时间对话框
     *
     * @param dialog
     * @param title
     * @param isStartTime
     */
    private void showTimeDialog(DialogInterface dialog, String title, final boolean isStartTime) {
        // The cast holds because these listeners are set only on a PlanInventoryDialog.
        final PlanInventoryDialog planInventoryDialog = (PlanInventoryDialog) dialog;
        // The inventory dialog is closed while the picker is open. Each way out of the picker
        // (set, cancel, clear) copies the typed name into mTempItemPlan and opens a new inventory
        // dialog from it, so the name is not lost.
        dialog.dismiss();
        final Calendar calendar = Calendar.getInstance();
        TimePickerDialog timePickerDialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Zero-pads both parts. For example, hour 9 and minute 5 become "09:05", the same
                // "HH:mm" shape loadData produces and complete() parses.
                String minuteStr = "" + minute;
                String hourOfDayStr = "" + hourOfDay;
                if (minute < 10)
                    minuteStr = "0" + minuteStr;
                if (hourOfDay < 10)
                    hourOfDayStr = "0" + hourOfDayStr;

                if (isStartTime) {
                    mTempItemPlan.setStartTime(hourOfDayStr + ":" + minuteStr);
                } else {
                    mTempItemPlan.setEndTime(hourOfDayStr + ":" + minuteStr);
                }
                mTempItemPlan.setName(planInventoryDialog.getPlanInventoryName());
                showPlanInventoryDialog(mTempItemPlan);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mTempItemPlan.setName(planInventoryDialog.getPlanInventoryName());
                showPlanInventoryDialog(mTempItemPlan);
            }
        });
        // The clear button is added only when the field being edited already has a value. Clearing
        // stores "" rather than null, and the confirm check treats an empty start time as missing.
        if(isStartTime && !TextUtils.isEmpty(mTempItemPlan.getStartTime())||!isStartTime && !TextUtils.isEmpty(mTempItemPlan.getEndTime()))
            timePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "清除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isStartTime) {
                        mTempItemPlan.setStartTime("");
                    } else {
                        mTempItemPlan.setEndTime("");
                    }
                    mTempItemPlan.setName(planInventoryDialog.getPlanInventoryName());
                    showPlanInventoryDialog(mTempItemPlan);
                }
            });
        timePickerDialog.setTitle(title);
        timePickerDialog.show();
    }

    /**
     * 完成界面设置
     */
    private void complete() {
        // Validation runs in onPreExecute on the UI thread. A failed check returns early with
        // isCompleted still false, so doInBackground skips all writes and onPostExecute navigates
        // nowhere.
        new AsyncTask<Void, Void, ORMPlan>() {
            String planName = null;
            String startDate = null;
            String endDate = null;
            String completeAward = null;
            String uncompletePunishment = null;
            boolean isCompleted = false;

            @Override
            protected void onPreExecute() {
                planName = mPlanNameLayout.getEditText().getText().toString();
                if (TextUtils.isEmpty(planName)) {
                    MyToast.showLong(mContext, "还未填写计划名称！");
                    return;
                }
                startDate = mPlanStartDateLayout.getEditText().getText().toString();
                if (TextUtils.isEmpty(startDate)) {
                    MyToast.showLong(mContext, "还未填写开始时间！");
                    return;
                }
                endDate = mPlanEndDateLayout.getEditText().getText().toString();
                if (TextUtils.isEmpty(endDate)) {
                    MyToast.showLong(mContext, "还未填写结束日期！");
                    return;
                }
                // At least one inventory item is required, because the per-day completion details
                // are built from them.
                if (mItemPlans.size() == 0) {
                    MyToast.showLong(mContext, "还未填写计划清单！");
                    return;
                }
                completeAward = mPlanCompleteAwardLayout.getEditText().getText().toString();
                uncompletePunishment = mPlanUncompletePunishmentLayout.getEditText().getText().toString();
                // Set only after every check passes, and the load dialog is shown only then, so a
                // failed check leaves no dialog to dismiss.
                isCompleted = true;
                mLoadDialog = LoadDialog.show(mContext, null, "创建计划...");
            }

            @Override
            protected ORMPlan doInBackground(Void... params) {
                if (!isCompleted){
                    return ormPlan;
                }
                try {
                    // A new plan, or an edit whose load found no row, gets a fresh object.
                    // createOrUpdate then inserts or updates by its id.
                    if (ormPlan == null)
                        ormPlan = new ORMPlan();
                    ormPlan.setName(planName);
                    // The create date is reset to now on every save, edits included.
                    ormPlan.setCreateDate(new Date());
                    ormPlan.setStartDate(DateFormatUtil.convertStrToDate(startDate, "yyyy年MM月dd日"));
                    ormPlan.setEndDate(DateFormatUtil.convertStrToDate(endDate, "yyyy年MM月dd日"));
                    ormPlan.setCompleteAward(completeAward);
                    ormPlan.setUncompletedPunish(uncompletePunishment);
                    Dao<ORMPlan, Integer> planDao = mHelper.getDao(ORMPlan.class);
                    planDao.createOrUpdate(ormPlan);
                    // Edit mode removes old rows child-first: completion details for each old
                    // inventory, then the inventories, then the plan's steps. Any recorded
                    // completion progress goes with them, and everything is rebuilt below from the
                    // form.
                    if (isUpdate) {
                        Collection<ORMPlanInventory> ormPlanInventories = ormPlan.getOrmPlanInventories();
                        Dao completeDetailDao = mHelper.getDao(ORMPlanCompleteDetail.class);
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
                    }
                    // Keeps the inventories just created, so each day's completion details link to
                    // these new rows.
                    List<ORMPlanInventory> ormPlanInventories = new ArrayList<ORMPlanInventory>();
                    for (ItemPlan item : mItemPlans) {
                        ORMPlanInventory ormPlanInventory = new ORMPlanInventory();
                        ormPlanInventory.setName(item.getName());
                        ormPlanInventory.setOrmPlan(ormPlan);
                        // Times are stored as Dates on a fixed day, where only the hour and minute
                        // matter. For example, "09:05" is parsed as "1900-01-01 09:05".
                        ormPlanInventory.setStartTime(DateFormatUtil.convertStrToDate("1900-01-01 " + item.getStartTime(), "yyyy-MM-dd HH:mm"));
                        if (!TextUtils.isEmpty(item.getEndTime()))
                            ormPlanInventory.setEndTime(DateFormatUtil.convertStrToDate("1900-01-01 " + item.getEndTime(), "yyyy-MM-dd HH:mm"));
                        Dao<ORMPlanInventory, Integer> inventoryDao = mHelper.getDao(ORMPlanInventory.class);
                        ormPlanInventories.add(ormPlanInventory);
                        inventoryDao.create(ormPlanInventory);
                    }

                    // The two bounds are midnight of the start day and midnight of the next day,
                    // so each step covers one calendar day.
                    Date tempStartDate = new Date(ormPlan.getStartDate().getYear(), ormPlan.getStartDate().getMonth(), ormPlan.getStartDate().getDate());
                    Date tempEndDate = new Date(ormPlan.getStartDate().getYear(), ormPlan.getStartDate().getMonth(), ormPlan.getStartDate().getDate() + 1);

                    // days is calcDays plus one. If calcDays gives 6, the loop runs i = 1..7 and
                    // creates steps named 第1天 to 第7天.
                    long days = CommonUtils.calcDays(ormPlan.getStartDate(), ormPlan.getEndDate()) + 1;
                    for (int i = 1; i <= days; i++) {
                        ORMPlanStep ormPlanStep = new ORMPlanStep();
                        ormPlanStep.setName("第" + i + "天");
                        ormPlanStep.setStartDate(tempStartDate);
                        ormPlanStep.setEndDate(tempEndDate);
                        ormPlanStep.setOrmPlan(ormPlan);
                        Dao<ORMPlanStep, Integer> ormPlanStepIntegerDao = mHelper.getDao(ORMPlanStep.class);
                        ormPlanStepIntegerDao.create(ormPlanStep);
                        // Both bounds advance by one day. setDate rolls past month ends the same
                        // way the Date constructor does.
                        tempStartDate.setDate(tempStartDate.getDate() + 1);
                        tempEndDate.setDate(tempEndDate.getDate() + 1);
                        // One completion detail per step and inventory item. For example, 7 days
                        // and 3 items create 21 rows.
                        for (ORMPlanInventory inventory : ormPlanInventories) {
                            ORMPlanCompleteDetail ormPlanCompleteDetail = new ORMPlanCompleteDetail();
                            ormPlanCompleteDetail.setOrmPlanStep(ormPlanStep);
                            ormPlanCompleteDetail.setOrmPlanInventory(inventory);
                            Dao<ORMPlanCompleteDetail, Integer> ormPlanCompleteDetailsDao = mHelper.getDao(ORMPlanCompleteDetail.class);
                            ormPlanCompleteDetailsDao.create(ormPlanCompleteDetail);
                        }
                    }
                } catch (Exception e) {
                    isCompleted = false;
                    publishProgress();
                    e.printStackTrace();
                }
                return ormPlan;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                MyToast.showLong(mContext, "保存失败！");
            }

            @Override
            protected void onPostExecute(ORMPlan ormPlan) {
                // On success, PlanStepActivity opens with the saved plan's id and this screen
                // closes. On failure the form stays as it was, so the user can retry.
                if(isCompleted){
                    Intent intent = new Intent(mContext, PlanStepActivity.class);
                    intent.putExtra("planId", ormPlan.getId());
                    startActivity(intent);
                    finish();
                }
                // Dismissed on both outcomes. After a failed validation no dialog was shown, so
                // the null and isShowing checks cover that case.
                if (mLoadDialog != null && mLoadDialog.isShowing())
                    mLoadDialog.dismiss();
            }
        }.execute();
    }

    /**
     * 计划清单适配器
     */
    class PlanInventoryAdapter extends BaseAdapter {

        @Override public int getCount() {return mItemPlans.size(); }
        @Override public Object getItem(int position) { return mItemPlans.get(position); }
        /**
         * Row ids are positions, so they change whenever the list is re-sorted or an item is
         * removed.
         */
        @Override public long getItemId(int position) {return position;}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call; convertView is not reused.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_plan_detail, parent, false);
            final ItemPlan itemPlan = mItemPlans.get(position);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the list object itself and sets edit mode, so confirming the dialog
                    // changes this entry in place instead of adding one.
                    isAlterInventory = true;
                    showPlanInventoryDialog(itemPlan, false);
                }
            });
            view.findViewById(R.id.item_inventory_delete_fl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PromptDialog promptDialog = new PromptDialog(mContext, itemPlan.getName(), "要删除该清单吗？");
                    promptDialog.setOnPositiveListener("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes the entry captured for this row when the view was built,
                            // then refreshes the list. There is no re-sort, since removal keeps
                            // the order.
                            mItemPlans.remove(itemPlan);
                            mAdapter.notifyDataSetChanged();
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
            });
            TextView inventoryTv = (TextView) view.findViewById(R.id.item_inventory_tv);
            StringBuilder sb = new StringBuilder();
            sb.append(itemPlan.getName());
            // The label is built as name(start~end). For example, "Read" from "09:00" to "10:00"
            // shows "Read(09:00~10:00)", and with no end time "Read(09:00~)".
            if (itemPlan.getStartTime() != null)
                sb.append("(" + itemPlan.getStartTime() + "~");
            if (itemPlan.getEndTime() != null)
                sb.append(itemPlan.getEndTime());
            sb.append(")");
            inventoryTv.setText(sb.toString());
            return view;
        }
    }
}
