/*
 * Collects feedback text and a contact number and posts both to the feedback endpoint. init
 * prefills the contact field with the current user's mobile when a user is present. The public
 * submit(View), bound to the button, delegates to the private submit(), which validates the text
 * and sends the request. A success opens a thank-you dialog whose button closes the screen. A
 * network failure and a server rejection both show the same failure toast.
 */
package com.welvinia.paopao.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.welvinia.paopao.BaseActivity;
import com.welvinia.paopao.R;
import com.welvinia.paopao.service.DataService;
import com.welvinia.paopao.util.Constant;
import com.welvinia.paopao.util.DataUtil;
import com.welvinia.paopao.util.HttpUtilsImpl;
import com.welvinia.paopao.util.Utils;
import com.welvinia.paopao.view.MyProgressDialog;
import com.welvinia.paopao.view.MyPromptDialog;

/**
 * 描述: 用户反馈
 */
public class FeedBack extends BaseActivity {

    @ViewInject(R.id.style_title_layout)
    private RelativeLayout style_title_layout;
    @ViewInject(R.id.style_title_back)
    private ImageView style_title_back;
    @ViewInject(R.id.style_title_txt)
    private TextView style_title_txt;
    @ViewInject(R.id.feedback_content)
    private EditText feedback_content;
    @ViewInject(R.id.feedback_contact_mobile)
    private EditText contact_mobile;
    @ViewInject(R.id.feedback_submit)
    private Button feedback_submit;


    private MyProgressDialog mProgressDialog;
    private MyPromptDialog mPromptDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        ViewUtils.inject(this);
        init();
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FeedBack");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FeedBack");
        MobclickAgent.onPause(this);
    }

    private void init(){
        style_title_txt.setText("用户反馈");
        // mUser can be null here, and then the contact field is left empty for the user to fill
        // in.
        if (mUser != null){
            contact_mobile.setText(mUser.getMobile());
        }
        initView();


    }


    /**
     * 功能描述 ：设置标题栏的尺寸
     */
    private void initView(){
        // The title bar spans the full width and is an eleventh of Constant.H tall.
        Utils.initView(style_title_layout, ViewGroup.LayoutParams.MATCH_PARENT, Constant.H / 11, 0, 0, 0, 0);
    }

    public void exit() {
        // Hides the keyboard for the feedback field before finishing and playing the right slide
        // animation.
        Utils.closeKeyword(this, feedback_content);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @OnClick(R.id.style_title_back)
    public void backClick(View view) {
        // Uses the boolean overload of exit; the no-argument exit runs only after a successful
        // submission.
        exit(true);
    }

    @OnClick(R.id.feedback_submit)
    public void submit(View v){
        submit();

    }


    /**
     * Runs from the thank-you dialog: it closes the dialog and leaves the screen.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mPromptDialog.dismiss();
            exit();
        }
    };



    /**
     * Only the feedback text is required; whitespace-only text shows a toast and sends nothing.
     */
    private void submit(){
        String content = feedback_content.getText().toString();
        if (content.trim().length() == 0) {
            Utils.showToast(FeedBack.this,"亲,反馈内容","不能为空","",Toast.LENGTH_SHORT);
        } else {
           // The contact number is sent as typed, and it is not checked, so it may be empty.
           String mobile = contact_mobile.getText().toString();

            // The request carries only the content and the mobile number, with no user id, so it
            // works without a logged-in user.
            String params = DataService.feedback(content,mobile);

            HttpUtilsImpl http = new HttpUtilsImpl(params);
            http.sendPost(Constant.FEED_BACK, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    // The progress dialog is created per request and dismissed in both outcome
                    // callbacks.
                    mProgressDialog = new MyProgressDialog(FeedBack.this, "正在提交...", false);
                    mProgressDialog.show();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    mProgressDialog.dismiss();
                    Utils.showToast(FeedBack.this ,"很抱歉,", "提交失败",",请稍后再试",Toast.LENGTH_SHORT);
                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    mProgressDialog.dismiss();
                    String result = response.result;
                    Log.i("PaoPao", "意见反馈返回>>" + result);
                    boolean isSuccess = DataUtil.checkIsSuccess(result);
                    if (isSuccess) {
                        mPromptDialog = new MyPromptDialog(FeedBack.this, "温馨提示", "反馈成功!谢谢您为泡泡提出宝贵的意见或建议，泡泡将尽快处理。", listener);
                        mPromptDialog.show();
                    }else {
                        // A server rejection shows the same generic toast as a network failure;
                        // the server's message is not displayed.
                        Utils.showToast(FeedBack.this,"很抱歉,", "提交失败",",请稍后再试",Toast.LENGTH_SHORT);
                    }
                }
            });
        }


    }



}
