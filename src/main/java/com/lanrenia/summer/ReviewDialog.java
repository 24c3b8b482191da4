/*
 * Shows a modal dialog that asks the user to review, with review, wait and refuse buttons whose
 * clicks go to three caller-supplied listeners. Its layout, view ids, style and texts are all
 * looked up by name through XDHelper.getIdentifier. The caller must register all three listeners
 * and call setNoneVisibily before the dialog is first shown, because onCreate reads isShowNone
 * only once. setTitle and setMessage change the texts only after onCreate has built the views.
 */
package com.lanrenia.summer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ReviewDialog extends Dialog implements View.OnClickListener{

    private TextView mTitle;
    private TextView mMessage;
    private TextView mReview;
    private TextView mWait;
    private TextView mNone;

    private OnReviewOnClickListener mOnReviewOnClickListener;
    private OnWaitOnClickListener mOnWaitOnClickListener;
    private OnRefuseOnClickListener mOnRefuseOnClickListener;

    /**
     * Defaults to false, so the refuse button stays hidden unless setNoneVisibily(true) is called
     * before onCreate runs.
     */
    private boolean isShowNone;

    public ReviewDialog(Context context) {
        // The context is cast to Activity, so passing any other Context throws ClassCastException
        // here.
        super(context, XDHelper.getIdentifier((Activity) context, "review_dialog", "style"));
    }


    /**
     * 去评价
     */
    public void setOnReviewOnClickListener(OnReviewOnClickListener mOnReviewOnClickListener){
        this.mOnReviewOnClickListener = mOnReviewOnClickListener;
    }

    /**
     * 暂不评价接口
     * @param mOnWaitOnClickListener
     */
    public void setOnWaitOnClickListener(OnWaitOnClickListener mOnWaitOnClickListener) {
        this.mOnWaitOnClickListener = mOnWaitOnClickListener;
    }

    /**
     * 拒绝评价接口
     * @param mOnRefuseOnClickListener
     */
    public void setOnRefuseOnClickListener(OnRefuseOnClickListener mOnRefuseOnClickListener) {
        this.mOnRefuseOnClickListener = mOnRefuseOnClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(getContext()).inflate(XDHelper.getIdentifier(getContext(), "txwy_review_dialog", "layout"), null);
        setContentView(view);

        // Tapping outside the dialog does not dismiss it, so the user has to pick one of the
        // buttons (or press back).
        setCanceledOnTouchOutside(false);

        mTitle = view.findViewById(XDHelper.getIdentifier(getContext(),"dialog_title","id"));
        mMessage = view.findViewById(XDHelper.getIdentifier(getContext(), "dialog_message", "id"));
        mReview = view.findViewById(XDHelper.getIdentifier(getContext(), "dialog_review", "id"));
        mWait = view.findViewById(XDHelper.getIdentifier(getContext(),"dialog_wait","id"));
        mNone = view.findViewById(XDHelper.getIdentifier(getContext(), "dialog_refuse", "id"));

        mWait.setOnClickListener(this);
        mReview.setOnClickListener(this);
        mNone.setOnClickListener(this);

        // These default texts are applied on every creation, so a title set with setTitle before
        // onCreate never shows.
        mTitle.setText(XDHelper.getIdentifier(getContext(), "TXWY_REVIEW_DIALOG_TITLE", "string"));
        mMessage.setText(XDHelper.getIdentifier(getContext(), "TXWY_REVIEW_DIALOG_MESSAGE", "string"));
        mWait.setText(XDHelper.getIdentifier(getContext(), "TXWY_REVIEW_DIALOG_WAIT", "string"));
        mReview.setText(XDHelper.getIdentifier(getContext(), "TXWY_REVIEW_DIALOG_REVIEW", "string"));
        mNone.setText(XDHelper.getIdentifier(getContext(), "TXWY_REVIEW_DIALOG_REFUSE", "string"));

        // When refuse is hidden, the review button gets a 30-pixel bottom margin. The cast
        // requires its parent in the layout to be a LinearLayout.
        if(!isShowNone){
            mNone.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mReview.getLayoutParams();
            params.bottomMargin = 30;
            mReview.setLayoutParams(params);
        }
    }

    /**
     * Before onCreate the view is null and the call does nothing.
     */
    public void setTitle(String title){
        if(mTitle != null) mTitle.setText(title);
    }

    public void setMessage(String message){
        if (mMessage != null) mMessage.setText(message);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks are ignored while XDHelper.isDoubleClick() returns true. Otherwise the clicked
        // view's id is compared against each button id, looked up again by name, and only the
        // matching listener is invoked.
        if(!XDHelper.isDoubleClick()){
            if(id == XDHelper.getIdentifier(getContext(), "dialog_review", "id")){
                mOnReviewOnClickListener.onReview();
            }

            if(id == XDHelper.getIdentifier(getContext(), "dialog_wait", "id")){
                mOnWaitOnClickListener.onWait();
            }

            if(id == XDHelper.getIdentifier(getContext(), "dialog_refuse", "id")){
                mOnRefuseOnClickListener.onRefuse();
            }
        }
    }

    /**
     * 去评价
     */
    public interface OnReviewOnClickListener{
        void onReview();
    }

    /**
     * 暂不评价接口
     */
    public interface OnWaitOnClickListener {
        void onWait();
    }

    /**
     * 拒绝评价接口
     */
    public interface OnRefuseOnClickListener {
        void onRefuse();
    }

    /**
     * 拒绝评价接口是否显示
     */
    public void setNoneVisibily(boolean noneVisibily) {
        // This only takes effect if it is called before the dialog's first onCreate.
        isShowNone = noneVisibily;
    }
}
