/*
 * Base for the app's dialogs. The constructor inflates a layout that holds a title, three buttons
 * and an optional check box under fixed ids. The chained setters only store labels, listeners,
 * gravity, animation and width in fields. Nothing reaches the views until show, which binds texts
 * and visibilities, then applies window gravity, animation and width, and only then calls
 * Dialog.show. Button clicks come back through onClick to the stored DialogInterface listeners; no
 * button dismisses the dialog by itself, so a listener must call dismiss.
 */
package com.cyrarix.qianxun.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyrarix.qianxun.R;

/**
 * 对话框基类
 */
public class BaseDialog extends Dialog implements DialogInterface, View.OnClickListener {
    private static final String TAG = BaseDialog.class.getName();
    /**
     * Read by subclasses, for example the list adapters of SingleDialog and MultipleDialog. It is
     * set in this constructor, which runs before any subclass field initializer.
     */
    Context mContext;
    TextView mTitleTv;
    View mTitleView, mTitleDividerView;
    Button mConfirmBtn, mNeutralBtn, mCancelBtn;
    CheckBox mCb;

    String mTitle, mConfirm, mNeutral, mCancel, mCbText;
    DialogInterface.OnClickListener mConfirmListener, mNeutralListener, mCancelListener;
    CompoundButton.OnCheckedChangeListener mCbChangelistener;


    private int mGravity = Gravity.CENTER;
    private int mAnimId = android.R.style.Animation_Dialog;
    private boolean mWidthIsFull = false;//宽度是否是全部
    /**
     * null keeps the window width from the style; otherwise the value is written to
     * LayoutParams.width, so it takes pixels or constants such as WRAP_CONTENT.
     */
    private Integer mWidth = null;//宽度

    /**
     * @param context
     * @param title    标题
     * @param layoutId 宿主布局id
     */
    public BaseDialog(Context context, String title, int layoutId) {
        // The three buttons must exist in layoutId, since their click listeners are set right
        // away. The title and divider may be missing, as they are only touched through the
        // null-checking helpers below.
        super(context, R.style.MyDialog);
        setContentView(layoutId);
        this.mContext = context;

        mTitleTv = (TextView) findViewById(R.id.dialog_title);
        mTitleView = findViewById(R.id.dialog_title_view);
        mTitleDividerView = findViewById(R.id.dialog_title_divider);
        mConfirmBtn = (Button) findViewById(R.id.dialog_confirm);
        mNeutralBtn = (Button) findViewById(R.id.dialog_neutral);
        mCancelBtn = (Button) findViewById(R.id.dialog_cancel);
        mConfirmBtn.setOnClickListener(this);
        mNeutralBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        mCb = (CheckBox) findViewById(R.id.dialog_cb);
        mTitle = title;
        // Cancelable by default; a caller's setCancelable or setCanceledOnTouchOutside made
        // before show is kept.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }

    public BaseDialog(Context context) {
        this(context, null, R.layout.dialog_prompt);
    }


    @Override
    public void onClick(View v) {
        // Ids other than the three buttons fall through without effect, which lets subclasses call
        // super.onClick first and then handle their own views. Each listener receives this dialog
        // and a DialogInterface.BUTTON_* constant.
        switch (v.getId()) {
            case R.id.dialog_cancel:
                if (mCancelListener != null) {
                    mCancelListener.onClick(this, BUTTON_NEGATIVE);
                }
                break;
            case R.id.dialog_neutral:
                if (mNeutralListener != null) {
                    mNeutralListener.onClick(this, BUTTON_NEUTRAL);
                }
                break;
            case R.id.dialog_confirm:
                if (mConfirmListener != null) {
                    mConfirmListener.onClick(this, BUTTON_POSITIVE);
                }
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void show() {
        // Views and window attributes must be set before Dialog.show. Since this is the only place
        // they are applied, setters called after show take effect only on the next show.
        setWidgetVisibility();
        setAttribute();
        super.show();
    }

    /**
     * 设置属性
     */
    private void setAttribute() {
        Window window = getWindow();
        window.setGravity(mGravity);
        window.setWindowAnimations(mAnimId);
        WindowManager.LayoutParams wl = window.getAttributes();
        // An explicit mWidth set afterwards wins over the full-width flag.
        if (mWidthIsFull) {
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        if (mWidth != null) {
            wl.width = mWidth;
        }
        window.setAttributes(wl);
    }

    /**
     * 设置窗口是全部的或者指定的
     *
     * @param full
     */
    public void setWidthIsFull(boolean full) {
        this.mWidthIsFull = full;
    }

    /**
     * 设置窗口宽度
     *
     * @param width
     */
    public void setWidth(Integer width) {
        this.mWidth = width;
    }

    public BaseDialog setGravity(int mGravity) {
        this.mGravity = mGravity;
        return this;
    }

    /**
     * 设置动画
     *
     * @param resId 动画资源Id
     */
    public BaseDialog setAnimations(int resId) {
        this.mAnimId = resId;
        return this;
    }

    /**
     * 设置控件的Visibility，绑定数据，关联选择框监听器
     */
    private void setWidgetVisibility() {
        //标题设置
        if (mTitle != null) {
            bindViewData(mTitleTv, mTitle);
        } else {
            //不显示小的分隔标题
            setVisibility(mTitleDividerView, View.INVISIBLE);
            // Without a title the divider becomes INVISIBLE and keeps its space, while the title
            // view becomes GONE and frees its space.
            setVisibility(mTitleTv, View.GONE);
        }
        // A button is shown only when its listener is non-null, also when an earlier show hid it;
        // a null label keeps the layout's default text because bindViewData skips null data.
        if (mConfirmListener != null) {
            bindViewData(mConfirmBtn, mConfirm);
            setVisibility(mConfirmBtn, View.VISIBLE);
        } else {
            setVisibility(mConfirmBtn, View.GONE);
        }
        if (mNeutralListener != null) {
            bindViewData(mNeutralBtn, mNeutral);
            setVisibility(mNeutralBtn, View.VISIBLE);
        } else {
            setVisibility(mNeutralBtn, View.GONE);
        }
        if (mCancelListener != null) {
            bindViewData(mCancelBtn, mCancel);
            setVisibility(mCancelBtn, View.VISIBLE);
        } else {
            setVisibility(mCancelBtn, View.GONE);
        }
        // The check box listener is attached only here. A listener set through
        // setOnCheckBoxListener after show is therefore not used until the next show, and with no
        // listener the check box is hidden.
        if (mCbChangelistener != null) {
            bindViewData(mCb, mCbText);
            setVisibility(mCb, View.VISIBLE);
            mCb.setOnCheckedChangeListener(mCbChangelistener);
        } else {
            setVisibility(mCb, View.GONE);
        }
    }


    /**
     * 控件绑定数据
     *
     * @param view
     * @param bindData
     */
    public void bindViewData(View view, String bindData) {
        // A null view or null text only logs a warning and leaves the view as it is; a view that
        // is not a TextView is ignored.
        if (view == null) {
            Log.w(TAG, "view为null");
        } else if (bindData == null) {
            Log.w(TAG, "bindData为null");
        } else {
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setText(bindData);
            }
            if (view instanceof CheckBox) {
                CheckBox cb = (CheckBox) view;
                cb.setText(bindData);
            }
        }
    }

    /**
     * 设置View的可见性
     *
     * @param view
     * @param visibility
     */
    public void setVisibility(View view, int visibility) {
        if (view == null) {
            Log.w(TAG, "view为null");
        } else {
            view.setVisibility(visibility);
        }
    }


    /**
     * 设置确认按钮数据。如果存在则显示
     *
     * @param Confirm
     * @param listener
     */
    public BaseDialog setOnPositiveListener(String Confirm, OnClickListener listener) {
        // Passing a null listener hides this button at the next show, even when a label is given.
        this.mConfirm = Confirm;
        this.mConfirmListener = listener;
        return this;
    }

    /**
     * 设置询问按钮数据。如果存在则显示
     *
     * @param Neutral
     * @param listener
     */
    public BaseDialog setOnNeutralListener(String Neutral, OnClickListener listener) {
        this.mNeutral = Neutral;
        this.mNeutralListener = listener;
        return this;
    }

    /**
     * 设置取消按钮数据。如果存在则显示
     *
     * @param Cancel
     * @param listener
     */
    public BaseDialog setOnCancelListener(String Cancel, OnClickListener listener) {
        // Overloads Dialog.setOnCancelListener(OnCancelListener). This one sets the cancel button,
        // while the inherited one reacts to the dialog being cancelled by the back key or an
        // outside touch.
        this.mCancel = Cancel;
        this.mCancelListener = listener;
        return this;
    }


    /**
     * 设置选择框按钮数据。如果存在则显示
     *
     * @param text
     * @param listener
     */
    public BaseDialog setOnCheckBoxListener(String text, CompoundButton.OnCheckedChangeListener listener) {
        this.mCbText = text;
        this.mCbChangelistener = listener;
        return this;
    }
}
