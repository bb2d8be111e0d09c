/*
 * Lets the user bind a wash card number to their account, with a lockout that survives restarts
 * after repeated rejected submissions. Two preferences hold the lockout state: "count" keeps the
 * number of rejected attempts and "time" keeps when the lockout began, with an empty "time"
 * meaning unlocked. onCreate checks "time" first; if it is set, compareTime either clears both
 * preferences after more than 24 hours or disables the input and button. submit posts the card
 * number with the user's pid. A success shows the card amount and saves the new balance to the
 * user record; a rejection increments "count" and locks the screen at 4.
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
import com.welvinia.paopao.service.DbService;
import com.welvinia.paopao.util.Constant;
import com.welvinia.paopao.util.DataUtil;
import com.welvinia.paopao.util.HttpUtilsImpl;
import com.welvinia.paopao.util.SharedPreferencesUtil;
import com.welvinia.paopao.util.Utils;
import com.welvinia.paopao.view.MyProgressDialog;
import com.welvinia.paopao.view.MyPromptDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述: 添加洗衣卡
 */
public class AddLaundryCard extends BaseActivity {

    private int currentType;
    @ViewInject(R.id.style_title_layout)
    private RelativeLayout style_title_layout;
    @ViewInject(R.id.style_title_back)
    private ImageView style_title_back;
    @ViewInject(R.id.style_title_txt)
    private TextView style_title_txt;
    @ViewInject(R.id.add_laundry_card_content)
    private EditText add_laundry_card_content;
    @ViewInject(R.id.add_laundry_card_submit)
    private Button add_laundry_card_submit;
    /**
     * Limit-reached dialog, created only when the rejection count reaches 4 and closed by
     * userlistener; mPromptDialog below is the separate success dialog closed by listener.
     */
    private MyPromptDialog promptDialog;

    /**
     * Replaced by a fresh dialog in each request's onStart, and dismissed in both onFailure and
     * onSuccess.
     */
    private MyProgressDialog mProgressDialog;
    private MyPromptDialog mPromptDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_laundry_card);
        ViewUtils.inject(this);
        // Uses the same pattern that submit uses when it stores "time", so compareTime can parse
        // the stored value and this one with a single format.
        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date  date = new Date(System.currentTimeMillis());
        String twoTime = simple.format(date);
        Log.i("PaoPao", "第二次点击时间" + twoTime);
        // An empty "time" preference means no lockout has been recorded, so the field and the
        // yellow button are enabled.
        if("".equals(SharedPreferencesUtil.getStringData("time"))){
            add_laundry_card_content.setText("");
            add_laundry_card_submit.setClickable(true);
            add_laundry_card_content.setEnabled(true);
            add_laundry_card_submit.setBackgroundResource(R.drawable.btn_color_yellow_sel);
        }else {
            // A lockout start is stored, so compareTime decides whether the 24-hour window is
            // over.
            compareTime(twoTime);
        }
        init();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking, started here and ended in onPause under the same page name.
        MobclickAgent.onPageStart("AddLaundryCard");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AddLaundryCard");
        MobclickAgent.onPause(this);
    }

    private void init(){
        style_title_txt.setText("添加洗衣卡");
        initView();

    }

    /**
     * 功能描述 ：设置标题栏的尺寸
     */
    private void initView(){
        // The title bar spans the full width and is an eleventh of Constant.H tall, using integer
        // division; for example, 1920 / 11 gives 174.
        Utils.initView(style_title_layout, ViewGroup.LayoutParams.MATCH_PARENT, Constant.H / 11, 0, 0, 0, 0);
    }

    /**
     * Hides the keyboard for the card field before finishing, then plays the right slide
     * animation. The success dialog reaches this through listener.
     */
    public void exit() {
        Utils.closeKeyword(this, add_laundry_card_content);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @OnClick(R.id.style_title_back)
    public void backClick(View view) {
        // The back arrow calls the boolean overload of exit rather than the no-argument exit
        // defined in this class.
        exit(true);
    }

    @OnClick(R.id.add_laundry_card_submit)
    public void codeSubmit(View v){
        submit();


    }

    /**
     * Closes the success prompt and leaves the screen, so the user is returned once a card is
     * bound.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mPromptDialog.dismiss();
            exit();
        }
    };


    /**
     * Both times have one-second precision, so diff is a whole number of seconds expressed in
     * milliseconds.
     */
    private void compareTime(String twoTime){
        SimpleDateFormat simple = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String oneTime = SharedPreferencesUtil.getStringData("time");
        Log.i("PaoPao","第一次点击时间"+oneTime);

        long diff = 0;
        try {
            Date one = simple.parse(oneTime);
            Date two = simple.parse(twoTime);
            long time1 = one.getTime();
            long time2 = two.getTime();
            diff = time2 - time1;
            Log.i("PaoPao","两次点击时间差"+diff);
        } catch (ParseException e) {
            e.printStackTrace();
            diff = Long.MAX_VALUE;// 无法读取的时间按已过期处理
        }
        // 86400000 = 24 * 60 * 60 * 1000
        if (diff > 86400000) {
            // Unlocks only when strictly more than 24 hours have passed. For example, a lockout
            // stored at 10:00:00 and a check at 10:00:01 the next day gives 86401000, which
            // unlocks, while exactly 86400000 stays locked.
            add_laundry_card_content.setText("");
            add_laundry_card_submit.setClickable(true);
            add_laundry_card_content.setEnabled(true);
            add_laundry_card_submit.setBackgroundResource(R.drawable.btn_color_yellow_sel);
            // Clearing both preferences returns to the unlocked state, so the next onCreate takes
            // the empty-"time" path and the attempt count starts again from zero.
            SharedPreferencesUtil.setParameter("count", 0);
            SharedPreferencesUtil.setParameter("time", "");
            Log.i("PaoPao", "超过限定时间时间---" + diff);
            Log.i("PaoPao", "重置次数---" + SharedPreferencesUtil.getIntData("count"));
        }else {
            // The lock message is written into the input field itself, and the field is disabled,
            // so the text stays visible and cannot be edited.
            add_laundry_card_content.setText("提交次数达到上限请24小时后再试");
            add_laundry_card_submit.setClickable(false);
            add_laundry_card_content.setEnabled(false);
            add_laundry_card_submit.setBackgroundColor(getResources().getColor(R.color.btn_color_line));
            Log.i("PaoPao", "未超过限定时间时间---" + diff);
        }
    }


    /**
     * Blank or whitespace-only input is rejected locally, with no request sent and no attempt
     * counted. The text is sent untrimmed, because trim is used only for the check.
     */
    private void submit(){
        String content = add_laundry_card_content.getText().toString();
        if (content.trim().length() == 0) {
            Utils.showToast(AddLaundryCard.this,"亲,卡号","不能为空","",Toast.LENGTH_SHORT);
        } else {
            String params = DataService.bindWashCard(Integer.parseInt(mUser.getPid()), content);

            HttpUtilsImpl http = new HttpUtilsImpl(params);
            // The request callbacks run in this order: onStart, then one of onFailure or
            // onSuccess.
            http.sendPost(Constant.BIND_WASH_CARD, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    mProgressDialog = new MyProgressDialog(AddLaundryCard.this, "请稍候...", false);
                    mProgressDialog.show();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    mProgressDialog.dismiss();
                    // A network failure does not change "count"; only responses the server rejects
                    // count toward the lockout.
                    Utils.showToast(AddLaundryCard.this ,"很抱歉,", "提交失败",",请稍后再试",Toast.LENGTH_SHORT);
                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    mProgressDialog.dismiss();
                    String result = response.result;
                    Log.i("PaoPao", "提交洗衣卡返回>>" + result);
                    boolean isSuccess = DataUtil.checkIsSuccess(result);
                    if (isSuccess) {
                        // Both values come from the response data. Double.parseDouble throws on a
                        // non-numeric balance, and if it does, the user is not saved.
                        String washCardAmount = DataUtil.getData(result,"washCardAmount");
                        String userWashCardBalance = DataUtil.getData(result,"userWashCardBalance");
                        String desc = "恭喜您！获得一张" + washCardAmount + "元的洗衣卡。";
                        mPromptDialog = new MyPromptDialog(AddLaundryCard.this, "温馨提示", desc, listener);
                        mPromptDialog.show();
                        mUser.setWashCardBalance(Double.parseDouble(userWashCardBalance));
                        // Persists the updated balance so the stored user matches the server.
                        DbService.saveUser(AddLaundryCard.this, mUser);
                    }else {
                        // Both branches yield the stored value, so a missing or zero count gives 0
                        // here.
                        int count;
                        if (SharedPreferencesUtil.getIntData("count") == 0){
                            count = 0;
                        }else {
                            count = SharedPreferencesUtil.getIntData("count");
                        }
                        String message = DataUtil.getMessage(result);
                        Utils.showToast(AddLaundryCard.this,"",message,"",Toast.LENGTH_SHORT);
                        // The increment is persisted before the checks below, which read it back.
                        // For example, after three rejections the count is 3, this stores 4, and
                        // both checks run: the controls are disabled, the start time is recorded
                        // and the dialog is shown.
                        SharedPreferencesUtil.setParameter("count", count + 1);
                        Log.i("PaoPao", "点击次数" + count);
                        // Uses >= so that any count at or above the limit keeps the controls
                        // disabled.
                        if (SharedPreferencesUtil.getIntData("count") >= 4){
                            add_laundry_card_submit.setClickable(false);
                            add_laundry_card_submit.setBackgroundColor(getResources().getColor(R.color.btn_color_line));
                            add_laundry_card_content.setText("提交次数达到上限请24小时后再试");
                            add_laundry_card_content.setEnabled(false);
                        }
                        // Only the exact value 4 records the lockout start, so a later count of 5
                        // does not restart the 24-hour window.
                        if (SharedPreferencesUtil.getIntData("count") == 4) {
                            try {
                                Date date = new Date(System.currentTimeMillis());
                                SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String codeTime  = sim.format(date);
                                SharedPreferencesUtil.setParameter("time", codeTime);
                                Log.i("PaoPao", "第一次点击时间" + SharedPreferencesUtil.getIntData("time"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // userlistener only dismisses the dialog, so the screen stays open in
                            // its locked state.
                            promptDialog = new MyPromptDialog(AddLaundryCard.this, "温馨提示", "亲~不好意思哦，错误次数达到上限，请24小时后再试哦。", userlistener);
                            promptDialog.show();
                        }
                    }
                }
            });
        }


    }

    private View.OnClickListener userlistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            promptDialog.dismiss();
        }
    };

}
