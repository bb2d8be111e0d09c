/*
 * Lets the user enter a code that the server exchanges for a coupon. submit posts the user's pid
 * and the code. A successful response whose "userCoupon" data parses into a CouponInfo sets the
 * claimed flag, both in Constant and in preferences, and opens a coupon dialog whose button closes
 * the screen. Any other response shows the server's message as a toast. Unlike the wash card
 * screen, it keeps no attempt count or lockout.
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

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.welvinia.paopao.BaseActivity;
import com.welvinia.paopao.R;
import com.welvinia.paopao.model.CouponInfo;
import com.welvinia.paopao.service.DataService;
import com.welvinia.paopao.util.Constant;
import com.welvinia.paopao.util.DataUtil;
import com.welvinia.paopao.util.HttpUtilsImpl;
import com.welvinia.paopao.util.SharedPreferencesUtil;
import com.welvinia.paopao.util.Utils;
import com.welvinia.paopao.view.MyCouponDialog;
import com.welvinia.paopao.view.MyProgressDialog;

/**
 * 描述: 兑换码
 */
public class ExchangeCode extends BaseActivity {

    private int currentType;
    @ViewInject(R.id.style_title_layout)
    private RelativeLayout style_title_layout;
    @ViewInject(R.id.style_title_back)
    private ImageView style_title_back;
    @ViewInject(R.id.style_title_txt)
    private TextView style_title_txt;
    @ViewInject(R.id.exchange_code_content)
    private EditText exchange_code_content;
    @ViewInject(R.id.exchange_code_submit)
    private Button exchange_code_submit;

    private MyProgressDialog mProgressDialog;
    private MyCouponDialog mCouponDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_code);
        ViewUtils.inject(this);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ExchangeCode");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ExchangeCode");
        MobclickAgent.onPause(this);
    }

    private void init(){
        // The title text is set here at runtime after injection.
        style_title_txt.setText("邀请码");
        initView();

    }

    /**
     * 功能描述 ：设置标题栏的尺寸
     */
    private void initView(){
        // The title bar spans the full width and is an eleventh of Constant.H tall, using integer
        // division.
        Utils.initView(style_title_layout, ViewGroup.LayoutParams.MATCH_PARENT, Constant.H / 11, 0, 0, 0, 0);
    }

    public void exit() {

        // Hides the keyboard for the code field before finishing and playing the right slide
        // animation.
        Utils.closeKeyword(this, exchange_code_content);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @OnClick(R.id.style_title_back)
    public void backClick(View view) {
        // Uses the boolean overload of exit; the no-argument exit is used only after a coupon is
        // shown.
        exit(true);
    }

    @OnClick(R.id.exchange_code_submit)
    public void codeSubmit(View v){
        submit();


    }

    /**
     * Runs from the coupon dialog's button: it closes the dialog and leaves the screen.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mCouponDialog.dismiss();
            exit();
        }
    };



    /**
     * Whitespace-only input is rejected with a toast and no request; otherwise the untrimmed text
     * is sent.
     */
    private void submit(){
        String content = exchange_code_content.getText().toString();
        if (content.trim().length() == 0) {
            Utils.showToast(ExchangeCode.this,"亲,兑换码","不能为空","",Toast.LENGTH_SHORT);
        } else {
            // The pid is parsed as an int, so a non-numeric pid throws NumberFormatException
            // before any request.
            String params = DataService.addCouponByInvite(Integer.parseInt(mUser.getPid()), content);

            HttpUtilsImpl http = new HttpUtilsImpl(params);
            http.sendPost(Constant.ADD_COUPON_BY_INVITE, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    // A new progress dialog is created for each request; onFailure and onSuccess
                    // both dismiss it.
                    mProgressDialog = new MyProgressDialog(ExchangeCode.this, "请稍候...", false);
                    mProgressDialog.show();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    mProgressDialog.dismiss();
                    Utils.showToast(ExchangeCode.this ,"很抱歉,", "提交失败",",请稍后再试",Toast.LENGTH_SHORT);
                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    mProgressDialog.dismiss();
                    String result = response.result;
                    Log.i("PaoPao", "提交优惠码返回>>" + result);
                    boolean isSuccess = DataUtil.checkIsSuccess(result);
                    if (isSuccess) {
                        // The coupon is parsed with fastjson from the "userCoupon" field of the
                        // response data.
                        String json = DataUtil.getData(result,"userCoupon");
                        CouponInfo couponInfo = JSON.parseObject(json, CouponInfo.class);
                        // A success response without a parseable coupon falls back to the server
                        // message, the same as a rejected response.
                        if (couponInfo != null) {
                            // The flag is set in the static field and also persisted, so it holds
                            // for the running app and after a restart.
                            Constant.isGetCouponByInvite = true;
                            SharedPreferencesUtil.setParameter("isGetCouponByInvite", true);
                            String name = couponInfo.getCouponName();
                            // The amount is shown with the yuan sign prefixed to its string form.
                            String amount = "￥" + couponInfo.getAmount();
                            String dateStart = couponInfo.getUseTimeStart();
                            String dateEnd = couponInfo.getUseTimeEnd();

                            // The dialog gets the coupon's name, amount and validity window; its
                            // button runs listener.
                            mCouponDialog = new MyCouponDialog(ExchangeCode.this,name,amount,dateStart,dateEnd,listener);
                            mCouponDialog.show();
                        }else {
                            String message = DataUtil.getMessage(result);
                            Utils.showToast(ExchangeCode.this, "", message, "", Toast.LENGTH_SHORT);
                        }
                    }else {
                        // For a rejected code, the server's own message is shown as the toast
                        // text.
                        String message = DataUtil.getMessage(result);
                        Utils.showToast(ExchangeCode.this,"",message,"",Toast.LENGTH_SHORT);
                    }
                }
            });
        }


    }


}
