/*
 * Shows the details of one laundry order and lets the user cancel it, pay for it, or open its flow
 * page. The summary order arrives as JSON in the launching intent and fills the header, address
 * and remark at once. A GET request then loads the item lines, coupon, points and wash-card
 * deductions. Paying first asks the server for a signed payment string and compares its prices
 * with the local ones, asking the user to confirm if they differ, before handing off to MyAliPay.
 * A successful payment leads through a share dialog and an optional coupon dialog to
 * paySuccess4Back, and every exit path reports position, status and possibly the new pay price
 * back to the caller through setResult.
 */
package com.welvinia.paopao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.welvinia.paopao.BaseActivity;
import com.welvinia.paopao.R;
import com.welvinia.paopao.alipay.MyAliPay;
import com.welvinia.paopao.alipay.Result;
import com.welvinia.paopao.model.ClothInfo;
import com.welvinia.paopao.model.CouponInfo;
import com.welvinia.paopao.model.OrderDetailInfo;
import com.welvinia.paopao.model.OrderDetailResult;
import com.welvinia.paopao.model.OrderInfo;
import com.welvinia.paopao.model.OrderScoreRecord;
import com.welvinia.paopao.service.DataService;
import com.welvinia.paopao.service.DbService;
import com.welvinia.paopao.util.BitmapHelp;
import com.welvinia.paopao.util.Constant;
import com.welvinia.paopao.util.DataUtil;
import com.welvinia.paopao.util.DateTimeUtil;
import com.welvinia.paopao.util.HttpUtilsImpl;
import com.welvinia.paopao.util.Utils;
import com.welvinia.paopao.view.MyConfirmDialog;
import com.welvinia.paopao.view.MyCouponDialog;
import com.welvinia.paopao.view.MyProgressDialog;
import com.welvinia.paopao.view.MyShareDialog;
import com.welvinia.paopao.view.ReboundScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详情页
 */
public class OrderDetail extends BaseActivity {

    /**
     * Static handle to the running instance; it is set in onResume and cleared in onDestroy, so it
     * is non-null only from the first resume until the activity is destroyed.
     */
    public static OrderDetail orderDetailActivity;

    @ViewInject(R.id.style_title_layout)
    private RelativeLayout style_title_layout;
    @ViewInject(R.id.style_title_back)
    private ImageView style_title_back;
    @ViewInject(R.id.style_title_txt)
    private TextView style_title_txt;

    @ViewInject(R.id.order_detail_scrollview)
    private ReboundScrollView mScrollView;
    @ViewInject(R.id.order_detail_state)
    private TextView order_detail_state;
    @ViewInject(R.id.order_detail_time)
    private TextView order_detail_time;
    @ViewInject(R.id.order_detail_information)
    private TextView order_detail_information;
    @ViewInject(R.id.order_detail_listview)
    private ListView mListView;
    @ViewInject(R.id.order_detail_coupon_layout)
    private RelativeLayout order_detail_coupon_layout;
    @ViewInject(R.id.order_detail_coupon_expire)
    private ImageView order_detail_coupon_expire;
    @ViewInject(R.id.order_detail_coupon_name)
    private TextView order_detail_coupon_name;
    @ViewInject(R.id.order_detail_coupon_value)
    private TextView order_detail_coupon_value;
    @ViewInject(R.id.order_detail_score_layout)
    private RelativeLayout order_detail_score_layout;
    @ViewInject(R.id.order_detail_score_name)
    private TextView order_detail_score_name;
    @ViewInject(R.id.order_detail_score_value)
    private TextView order_detail_score_value;
    @ViewInject(R.id.order_detail_card_layout)
    private RelativeLayout order_detail_card_layout;
    @ViewInject(R.id.order_detail_card_name)
    private TextView order_detail_card_name;
    @ViewInject(R.id.order_detail_card_value)
    private TextView order_detail_card_value;
    @ViewInject(R.id.order_detail_pay_layout)
    private LinearLayout order_detail_pay_layout;
    @ViewInject(R.id.order_detail_receive_layout)
    private RelativeLayout order_detail_receive_layout;
    @ViewInject(R.id.order_detail_receive_tip)
    private TextView order_detail_receive_tip;
    @ViewInject(R.id.order_detail_receive_name)
    private TextView order_detail_receive_name;
    @ViewInject(R.id.order_detail_receive_phone)
    private TextView order_detail_receive_phone;
    @ViewInject(R.id.order_detail_receive_address)
    private TextView order_detail_receive_address;
    @ViewInject(R.id.order_detail_information_txt_layout)
    private RelativeLayout order_detail_information_txt_layout;
    @ViewInject(R.id.order_detail_remark_layout)
    private LinearLayout order_detail_remark_layout;
    @ViewInject(R.id.order_detail_remark_tip)
    private TextView order_detail_remark_tip;
    @ViewInject(R.id.order_detail_remark_txt)
    private TextView order_detail_remark_txt;
    @ViewInject(R.id.order_detail_cancel)
    private Button order_detail_cancel;
    @ViewInject(R.id.order_detail_pay)
    private Button order_detail_pay;
    @ViewInject(R.id.order_detail_flow)
    private TextView order_detail_flow;

    /**
     * One dialog field is reused by every request; each onStart replaces it, and the matching
     * onFailure or onSuccess dismisses whichever dialog is current.
     */
    private MyProgressDialog mProgressDialog;
    private BitmapUtils bitmapUtils;
    private MyConfirmDialog mConfirmDialog;
    private MyCouponDialog mCouponDialog;
    private MyShareDialog mShareDialog;

    /**
     * Comes from the intent extra "position", or -1 when absent, and is only echoed back to the
     * caller in result intents.
     */
    private int mPosition;            //当前项的下标索引
    private OrderInfo mOrder;        //当前的订单
    /**
     * Stays null until loadOrderDetail succeeds, so setDetailMsg must never run before that
     * response arrives.
     */
    private OrderDetailResult orderDetail;      //详细的订单信息

    /**
     * Set once the server reports a different pay price. When true, exit adds the new price to the
     * result; paths that send their own result reset it to false first so exit does not overwrite
     * theirs.
     */
    private boolean payPriceIsChange = false;   //支付总价是否发生改变

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);
        // Injection must happen right after setContentView and before init, because init and the
        // layout code use the @ViewInject fields.
        ViewUtils.inject(this);
        PushAgent.getInstance(this).onAppStart();
        init();
    }

    @Override
    protected void onResume() {
        // Assigned before super.onResume, so the static handle already points here while the base
        // class resumes.
        orderDetailActivity = this;
        super.onResume();
        MobclickAgent.onPageStart("OrderDetail");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OrderDetail");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so the static field does not keep a destroyed activity
        // reachable.
        orderDetailActivity = null;
        super.onDestroy();
    }

    /**
     * Order of work: parse the intent order, start the async detail load, fill the parts known
     * now, then size the views. The detail response can only arrive later on the main thread, so
     * setDetailMsg always runs after these steps.
     */
    private void init() {
        // Selected state is set on the coupon and points name labels, most likely so long names
        // can scroll, before any text is put in them.
        order_detail_coupon_name.setSelected(true);
        order_detail_score_name.setSelected(true);
        String data = getIntent().getStringExtra("data");
        mPosition = getIntent().getIntExtra("position", -1);
        // The "data" extra must be an OrderInfo JSON whose pid is a decimal integer string,
        // because it is passed to Integer.parseInt on the next line.
        mOrder = JSON.parseObject(data, OrderInfo.class);
        loadOrderDetail(Integer.parseInt(mOrder.getPid()));
        setOrderMsg();
        initView();
    }

    /**
     * Sizes and margins are integer fractions of Constant.W and Constant.H. For example, with H
     * equal to 1100, H / 11 is 100 for each row height and H / 11 / 4 is 25 for the coupon top
     * margin. Integer division drops remainders, so with H equal to 1000 the same values are 90
     * and 22.
     */
    private void initView() {
        Utils.initView(style_title_layout, ViewGroup.LayoutParams.MATCH_PARENT, Constant.H / 11,
                0, 0, 0, 0);
        // A pending order (status "00") also shows the pay bar, so the scroll view is capped at
        // nine elevenths of Constant.H instead of filling the parent and leaves room below it.
        if ("00".equals(mOrder.getStatus())) {//待支付状态的高度
            Utils.initView(mScrollView, Constant.W * 20 / 22, Constant.H * 9 / 11,
                    Constant.W / 22, 0, 0, 0);
        } else {
            Utils.initView(mScrollView, Constant.W * 20 / 22, ViewGroup.LayoutParams.MATCH_PARENT,
                    Constant.W / 22, 0, 0, 0);
        }
        Utils.initView(order_detail_coupon_layout, ViewGroup.LayoutParams.MATCH_PARENT, Constant.H / 11,
                0, Constant.H / 11 / 4, 0, 0);
        Utils.initView(order_detail_score_layout, ViewGroup.LayoutParams.MATCH_PARENT, Constant.H / 11,
                0, Constant.H / 11 / 16, 0, 0);
        Utils.initView(order_detail_card_layout, ViewGroup.LayoutParams.MATCH_PARENT, Constant.H / 11,
                0, Constant.H / 11 / 16, 0, 0);
        Utils.initView(order_detail_receive_tip, ViewGroup.LayoutParams.MATCH_PARENT, Constant.H / 11,
                0, Constant.H / 44, 0, 0);
        Utils.initView(order_detail_receive_layout, ViewGroup.LayoutParams.MATCH_PARENT, Constant.H * 6 / 44,
                0, 0, 0, 0);
        Utils.initView(order_detail_information_txt_layout, ViewGroup.LayoutParams.MATCH_PARENT, Constant.H / 11,
                0, Constant.H / 11 / 4, 0, 0);
        Utils.initView(order_detail_remark_layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                0, Constant.H / 11 / 16, 0, 0);
        Utils.initView(order_detail_remark_tip, ViewGroup.LayoutParams.MATCH_PARENT, Constant.H / 11,
                0, Constant.H / 11 / 16, 0, 0);
        Utils.initView(order_detail_flow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Constant.W * 2 / 5, 0, 0, 0);
    }

    /**
     * Uses only fields of the intent's summary order. The pay bar and remark layout start hidden
     * and are only made visible here: the pay bar for status "00", the remark when its text is not
     * blank after trimming.
     */
    private void setOrderMsg() {
        // The bitmap helper is fetched here, before the detail list exists, because the adapter's
        // getView relies on this field to load item icons.
        bitmapUtils = BitmapHelp.getInstance().getBitmapUtils(getApplicationContext());
        style_title_txt.setText("订单详情");
        order_detail_state.setText(mOrder.getStatusDescription());
        // The create time is reformatted to month, day, hour and minute. If it cannot be parsed,
        // the label shows only the prefix.
        order_detail_time.setText("下单时间:" + formatCreateTime(mOrder.getCreateTime()));
        order_detail_information.setText(mOrder.getOrderNo());
        order_detail_receive_name.setText(mOrder.getContactsName());
        order_detail_receive_phone.setText(mOrder.getContactsMobile());
        order_detail_receive_address.setText(mOrder.getDistrictName()
                + mOrder.getCommunityName() + mOrder.getAddress());

        //待支付状态显示支付布局
        if ("00".equals(mOrder.getStatus())) {
            order_detail_pay_layout.setVisibility(View.VISIBLE);
        }
        //显示订单备注
        String remark = mOrder.getRemark();
        if (remark != null && !remark.trim().equals("")) {
            order_detail_remark_txt.setText(remark);
            order_detail_remark_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each optional section is shown only when the server sent it. A missing coupon, points record
     * or wash card leaves its row hidden, and an empty item list leaves the ListView without an
     * adapter.
     */
    private void setDetailMsg() {
        List<OrderDetailInfo> detail = orderDetail.getOrderDetailList();
        if (detail != null && detail.size() > 0) {
            mListView.setAdapter(new OrderItemAdapter(detail));
            // Called only after the adapter is attached, because it needs the adapter's rows to
            // size the ListView.
            Utils.setListViewHeightBasedOnChildren(mListView);
        }
        CouponInfo coupon = orderDetail.getCouponDTO();
        if (coupon != null) {
            order_detail_coupon_layout.setVisibility(View.VISIBLE);
            order_detail_coupon_name.setText(coupon.getCouponName());
            order_detail_coupon_value.setText("-￥" + coupon.getAmount());
            // The coupon row stays visible after expiry; an expired coupon only adds the expiry
            // badge.
            boolean isExpired = DateTimeUtil.isExpired(coupon.getUseTimeEnd());
            if (isExpired) {
                order_detail_coupon_expire.setVisibility(View.VISIBLE);
            }
        }
        // The points row appears only when isRollback is present and is anything other than "Y". A
        // null isRollback hides it just like a rolled-back record.
        OrderScoreRecord score = orderDetail.getCreditRecord();
        //isRollback为空时不显示
        if (score != null && score.getIsRollback() != null && !score.getIsRollback().equals("Y")) {
            order_detail_score_layout.setVisibility(View.VISIBLE);
            order_detail_score_name.setText("使用" + score.getCredit() + "积分抵扣");
            order_detail_score_value.setText("-￥" + score.getCreditToMoney());
        }
        // Follows the same isRollback rule as points. Only the used amount is filled in; the card
        // name label is left as the layout defines it.
        LaundryCard laundryCard = orderDetail.getWashCardRecord();
        //isRollback为空时不显示
        if (laundryCard != null && laundryCard.getIsRollback() != null && !laundryCard.getIsRollback().equals("Y")) {
            order_detail_card_layout.setVisibility(View.VISIBLE);
            order_detail_card_value.setText("-￥" + laundryCard.getUsedWashCardAmount());
        }
    }

    /**
     * Parses with the pattern "yyyy-MM-dd HH:mm:ss" and formats with "MM-dd HH:mm", dropping the
     * year and the seconds. A ParseException is caught and the method returns the empty string it
     * started with.
     */
    private String formatCreateTime(String str) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat s2 = new SimpleDateFormat("MM-dd HH:mm");
        Date date;
        String createTime = "";
        try {
            date = sf.parse(str);
            createTime = s2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return createTime;
    }

    /**
     * Routes through exit, so the back button also returns any changed pay price to the caller.
     */
    @OnClick(R.id.style_title_back)
    public void backClick(View v) {
        exit(true);
    }

    /**
     * Starts the payment flow using the order number from the intent's order, not from the loaded
     * detail.
     */
    @OnClick(R.id.order_detail_pay)
    public void pay(View v) {
        String orderNo = mOrder.getOrderNo();
        payOrder(orderNo);

    }

    @OnClick(R.id.order_detail_cancel)
    public void cancel(View v) {
        String content = "您确定要取消该订单吗?";
        // The order pid is captured in the listener now. cancelOrder runs only if the user
        // confirms the dialog.
        mConfirmDialog = new MyConfirmDialog(this, "温馨提示", content, new CancelListener(mOrder.getPid()));
        mConfirmDialog.show();
    }

    /**
     * Needs a logged-in mUser. Without one, the user is sent to login instead of the flow page.
     */
    @OnClick(R.id.order_detail_flow)
    public void flow(View v) {
        // Clicks are disabled for 2000 ms on both branches, so a quick double tap cannot start two
        // pages. The delayed runnable re-enables them whichever branch ran.
        order_detail_flow.setClickable(false);
        if (mUser == null) {
            Utils.showToast(this, "请先", "登录", "", Toast.LENGTH_SHORT);
            go2OtherPage(UserLogin.class);
        } else {
            Intent intentFlow = new Intent(this, OrderFlow.class);
            intentFlow.putExtra("id", mOrder.getOrderNo());
            intentFlow.putExtra("mark", mOrder.getRemark());
            intentFlow.putExtra("pid", mOrder.getPid());
            startActivity(intentFlow);
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
        order_detail_flow.postDelayed(new Runnable() {
            @Override
            public void run() {
                order_detail_flow.setClickable(true);
            }
        }, 2000);
    }

    /**
     * Ignores isStraightBack. Without a price change no result is set here, so the caller keeps
     * whatever result was set earlier, or none.
     */
    @Override
    public void exit(boolean isStraightBack) {
        if (payPriceIsChange) {
            Intent intent = new Intent();
            intent.putExtra("position", mPosition);
            intent.putExtra("status", "");
            // Only the final price goes back, with an empty status, telling the caller that the
            // price changed while the order status did not.
            intent.putExtra("payPrice", mOrder.getFinalPrice());
            setResult(RESULT_OK, intent);
        }
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * The progress dialog is created in onStart and dismissed in both outcomes. Two cases fail
     * with the same message: a response that checkIsSuccess rejects, and one whose orderDetailDTO
     * parses to null.
     */
    private void loadOrderDetail(int orderId) {
        String par = DataService.getOrderDetail(orderId);
        HttpUtilsImpl http = new HttpUtilsImpl(par);
        http.sendGet(Constant.GET_ORDER_DETAIL, true, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                mProgressDialog = new MyProgressDialog(OrderDetail.this, "正在加载...", false);
                mProgressDialog.show();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                mProgressDialog.dismiss();
                Utils.showToast(OrderDetail.this, "很抱歉,", "加载失败", "", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                mProgressDialog.dismiss();
                String result = response.result;
                Log.i("PaoPao", "获取订单详情>>" + result);
                boolean isSuccess = DataUtil.checkIsSuccess(result);
                if (isSuccess) {
                    // The detail object is read from the orderDetailDTO field of the response and
                    // stored in the field that setDetailMsg reads.
                    String json = DataUtil.getData(result, "orderDetailDTO");
                    orderDetail = JSON.parseObject(json, OrderDetailResult.class);
                    if (orderDetail != null) {
                        setDetailMsg();
                    } else {
                        Utils.showToast(OrderDetail.this, "很抱歉,", "获取订单详情失败", "", Toast.LENGTH_SHORT);
                    }
                } else {
                    Utils.showToast(OrderDetail.this, "很抱歉,", "获取订单详情失败", "", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * The id must be an integer string, because parseInt throws on anything else. On success the
     * caller receives status "01" and the activity closes.
     */
    private void cancelOrder(String id) {
        int pid = Integer.parseInt(id);
        String par = DataService.cancelOrder(pid);
        HttpUtilsImpl http = new HttpUtilsImpl(par);
        http.sendPost(Constant.CANCEL_ORDER, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog = new MyProgressDialog(OrderDetail.this, "正在取消订单...", false);
                mProgressDialog.show();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                mProgressDialog.dismiss();
                Utils.showToast(OrderDetail.this, "很抱歉,", "取消订单失败", "", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                mProgressDialog.dismiss();
                String result = response.result;
                Log.i("PaoPao", "取消订单>>" + result);
                boolean isSuccess = DataUtil.checkIsSuccess(result);
                if (isSuccess) {
                    //积分
                    String leftCredit = DataUtil.getData(result, "credit");
                    if (leftCredit != null && !leftCredit.trim().equals("")) {
                        mUser.setCredit(Integer.parseInt(leftCredit));
                        DbService.updateUserScore(OrderDetail.this, mUser);
                    }
                    //洗衣卡余额
                    String washCardBalance = DataUtil.getData(result, "balance");
                    if (washCardBalance != null && !washCardBalance.trim().equals("")) {
                        mUser.setWashCardBalance(Double.parseDouble(washCardBalance));
                        DbService.updateUserScore(OrderDetail.this, mUser);
                    }
                    // The result is set before exit, and payPriceIsChange is cleared so exit does
                    // not replace this status "01" result with a price-only result.
                    Intent intent = new Intent();
                    intent.putExtra("position", mPosition);
                    intent.putExtra("status", "01");
                    setResult(RESULT_OK, intent);
                    payPriceIsChange = false;
                    exit(true);
                    Utils.showToast(OrderDetail.this, "取消订单", "成功", "", Toast.LENGTH_SHORT);
                } else {
                    Utils.showToast(OrderDetail.this, "很抱歉,", "取消订单失败", "", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Prices are read before the request so they can be compared with what the server reports now.
     * If they match exactly, payment starts at once; otherwise the user must confirm the new price
     * first.
     */
    private void payOrder(String orderNo) {
        final double totalPrice = mOrder.getTotalPrice();
        final double finalPrice = mOrder.getFinalPrice();
        String par = DataService.signOrder(orderNo);
        HttpUtilsImpl http = new HttpUtilsImpl(par);
        http.sendGet(Constant.ORDER_RSA_SIGN, true, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog = new MyProgressDialog(OrderDetail.this, "请稍候...", false);
                mProgressDialog.show();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                mProgressDialog.dismiss();
                Utils.showToast(OrderDetail.this, "很抱歉,", "请求失败", "", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                mProgressDialog.dismiss();
                String result = response.result;
                Log.i("PaoPao", "获取订单支付签名>>" + result);
                boolean isSuccess = DataUtil.checkIsSuccess(result);

                if (isSuccess) {
                    // payPrice and currentPrice must both be numeric strings in a successful
                    // response. parseDouble throws if either is missing or not a number.
                    final double payPrice = Double.parseDouble(DataUtil.getData(result, "payPrice"));
                    final double currentPrice = Double.parseDouble(DataUtil.getData(result, "currentPrice"));
                    final String RSAInfo = DataUtil.getData(result, "RSAInfo");

                    //请求成功但没有返回签名的情况
                    if (RSAInfo == null || RSAInfo.equals("")) {
                        Utils.showToast(OrderDetail.this,"很抱歉,","系统异常","",Toast.LENGTH_SHORT);
                        return;
                    }

                    Log.i("PaoPao", "支付宝参数:" + RSAInfo);
                    Log.i("PaoPao", "订单总价:" + totalPrice + "   当前总价：" + currentPrice);
                    Log.i("PaoPao", "支付价格:" + finalPrice + "   当前支付价格：" + payPrice);
                    //订单总价与支付价格都无变化
                    if (totalPrice == currentPrice && finalPrice == payPrice) {
                        MyAliPay alipay = new MyAliPay(OrderDetail.this, handler);
                        alipay.pay(RSAInfo);
                    } else {
                        // The new price is stored and flagged before the user answers. If the
                        // server says 28.0 instead of 30.0 and the user then backs out, exit still
                        // returns payPrice 28.0 with an empty status.
                        mOrder.setFinalPrice(payPrice);
                        payPriceIsChange = true;
                        String content = "亲~~检测到支付金额有变化,您将会支付" + payPrice + "元,确定要支付吗?";
                        mConfirmDialog = new MyConfirmDialog(OrderDetail.this,
                                "温馨提示", content, new PriceChangeListener(RSAInfo));
                        mConfirmDialog.show();
                    }
                } else {
                    Utils.showToast(OrderDetail.this, "很抱歉,", "提交失败", "", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Runs only after a share reports success, and needs a logged-in mUser whose pid is an integer
     * string. The coupon dialog's button then leads to paySuccess4Back.
     */
    private void addCouponByShare() {
        String par = DataService.addCouponByShare(Integer.parseInt(mUser.getPid()));
        HttpUtilsImpl http = new HttpUtilsImpl(par);
        http.sendPost(Constant.ADD_COUPON_BY_SHARE, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog = new MyProgressDialog(OrderDetail.this, "请稍候...", false);
                mProgressDialog.show();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                mProgressDialog.dismiss();
                Utils.showToast(OrderDetail.this, "很抱歉,", "获取优惠券失败", "", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                mProgressDialog.dismiss();
                String result = response.result;
                Log.i("PaoPao", "分享成功获取优惠券>>" + result);
                boolean isSuccess = DataUtil.checkIsSuccess(result);
                if (isSuccess) {
                    // The granted coupon is read from the userCoupon field of the response. A null
                    // parse result shows the same failure toast as an unsuccessful response.
                    String json = DataUtil.getData(result, "userCoupon");
                    CouponInfo coupon = JSON.parseObject(json, CouponInfo.class);
                    if (coupon != null) {
                        String name = coupon.getCouponName();
                        String amount = "￥" + coupon.getAmount();
                        String dateStart = coupon.getUseTimeStart();
                        String dateEnd = coupon.getUseTimeEnd();
                        mCouponDialog = new MyCouponDialog(
                                OrderDetail.this,
                                name,
                                amount,
                                dateStart,
                                dateEnd,
                                couponShowListener);
                        mCouponDialog.show();
                    } else {
                        Utils.showToast(OrderDetail.this, "很抱歉,", "获取优惠券失败", "", Toast.LENGTH_SHORT);
                    }
                } else {
                    Utils.showToast(OrderDetail.this, "很抱歉,", "获取优惠券失败", "", Toast.LENGTH_SHORT);
                }

            }
        });
    }

    /**
     * 支付成功的回调
     */
    private void paySuccess4Back() {
        // The caller receives status "02" with the list position. The flag is cleared so exit
        // keeps this result instead of a price-only one.
        Intent intent = new Intent();
        intent.putExtra("position", mPosition);
        intent.putExtra("status", "02");
        setResult(RESULT_OK, intent);
        payPriceIsChange = false;
        exit(true);
    }

    /**
     * Dismisses the coupon dialog before finishing through paySuccess4Back, so the dialog is not
     * left open on a finishing activity.
     */
    private View.OnClickListener couponShowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCouponDialog.dismiss();
            paySuccess4Back();
        }
    };

    /**
     * Cancelling the share dialog still counts as a completed payment, so the caller gets status
     * "02" even if the user skips sharing.
     */
    private MyShareDialog.CancelCallback cancelCallback = new MyShareDialog.CancelCallback() {
        @Override
        public void cancelClick() {
            paySuccess4Back();
        }
    };

    /**
     * Receives payment results from MyAliPay, which is given this handler in both payment paths.
     * msg.obj must be a String, because it is cast before the switch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Result result = new Result((String) msg.obj);
            switch (msg.what) {
                case MyAliPay.SDK_PAY_FLAG: {
                    // Success is decided by a substring match on the raw message text rather than
                    // on the parsed Result. The share dialog is built once and reused if payment
                    // succeeds again.
                    if (msg.obj.toString().contains("resultStatus={9000}")) {
                        if (mShareDialog == null) {
                            mShareDialog = new MyShareDialog(OrderDetail.this,
                                    Constant.SHARE_DIALOG_TITLE,
                                    Constant.SHARE_DIALOG_CONTENT,
                                    true, snsListener);
                            mShareDialog.setCancelCallback(cancelCallback);
                        }
                        mShareDialog.show();
                    } else {
                        Utils.showToast(OrderDetail.this, result.getResult(), "", "", Toast.LENGTH_SHORT);
                    }
                    break;
                }
                // Messages with what equal to 2 show the parsed result text in a long toast; any
                // other what value is ignored.
                case 2:
                    Toast.makeText(OrderDetail.this, result.getResult(), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private SocializeListeners.SnsPostListener snsListener = new SocializeListeners.SnsPostListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int eCode, SocializeEntity socializeEntity) {
            // An eCode of 200 counts as a successful share: the share dialog closes and the coupon
            // request starts. Any other code leaves the dialog open and shows a failure toast.
            if (eCode == 200) {
                mShareDialog.dismiss();
                addCouponByShare();
            } else {
                Utils.showToast(OrderDetail.this, "分享", "失败", "", Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Holds the order pid for the cancel dialog and runs the cancel request only when the user
     * confirms.
     */
    class CancelListener implements View.OnClickListener {
        private String pid;

        public CancelListener(String pid) {
            this.pid = pid;
        }

        @Override
        public void onClick(View v) {
            mConfirmDialog.dismiss();
            cancelOrder(pid);
        }
    }

    /**
     * Keeps the signed payment string from the price check, so confirming pays with the string the
     * server already returned and no new sign request is made.
     */
    class PriceChangeListener implements View.OnClickListener {
        private String RSAInfo;

        public PriceChangeListener(String RSAInfo) {
            this.RSAInfo = RSAInfo;
        }

        @Override
        public void onClick(View v) {
            mConfirmDialog.dismiss();
            MyAliPay alipay = new MyAliPay(OrderDetail.this, handler);
            alipay.pay(RSAInfo);
        }
    }


    /**
     * Row views for the item list, filled by ViewUtils.inject and kept in each row's tag so
     * recycled rows skip the lookups.
     */
    class ViewHolder {
        @ViewInject(R.id.confirm_order_item_layout)
        LinearLayout layout;
        @ViewInject(R.id.confirm_order_item_icon)
        ImageView icon;
        @ViewInject(R.id.confirm_order_item_line)
        View line;
        @ViewInject(R.id.confirm_order_item_name)
        TextView name;
        @ViewInject(R.id.confirm_order_item_price)
        TextView price;
        @ViewInject(R.id.confirm_order_item_num)
        TextView num;
        @ViewInject(R.id.confirm_order_item_description)
        TextView description;
    }

    /**
     * Display-only adapter: getItem and getItemId return fixed values, so nothing should look up
     * rows through them.
     */
    class OrderItemAdapter extends BaseAdapter {
        private List<OrderDetailInfo> mData;
        /**
         * Cache of cloth details keyed by cloth pid. It only hits when a row's clothId equals the
         * stored cloth's pid; on a miss the database is queried again.
         */
        private Map<String, ClothInfo> mCloths = new HashMap<>();

        private OrderItemAdapter(List<OrderDetailInfo> data) {
            this.mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and injected only when there is no recycled view; otherwise
            // the holder is read back from the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.style_confirm_order_item, null);
                holder = new ViewHolder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            OrderDetailInfo detail = mData.get(position);
            holder.name.setText(detail.getClothName());
            //去除补差价项目的流程图
            if(detail.getClothName().equals("补差价")){
                // An item named "补差价" hides the activity's flow link. It becomes INVISIBLE, so its
                // space is kept, and nothing in this activity makes it visible again.
                order_detail_flow.setVisibility(View.INVISIBLE);
            }
            holder.price.setText("￥" + detail.getDiscountPrice());
            holder.num.setText("x" + detail.getAccount());
            // The memory cache is checked first and DbService is used only on a miss. A cloth
            // found in the database is then cached for later rows.
            ClothInfo cloth = getCloth(detail.getClothId());
            if (cloth == null) {
                //取出对应的衣物信息
                cloth = DbService.getClothDesc(OrderDetail.this, detail.getClothId());
            }
            if (cloth != null) {
                setCloth(cloth);
                bitmapUtils.display(holder.icon, cloth.getImageUrl());
                holder.description.setText(cloth.getClothDesc());
            } else {
                // When no cloth info exists, the icon and description are reset, so a recycled row
                // does not keep the previous item's picture or text.
                holder.icon.setImageBitmap(null);
                holder.description.setText("没有相关信息");
            }
            // Only the last row hides its divider. Every other row sets it visible again, because
            // recycled views may carry the hidden state.
            if (position == mData.size() - 1) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Returns null when the pid has not been cached yet, which makes getView fall back to the
         * database.
         */
        private ClothInfo getCloth(String pid) {
            return mCloths.get(pid);
        }

        /**
         * Stores under the cloth's own pid, so a later entry with the same pid replaces the
         * earlier one.
         */
        private void setCloth(ClothInfo cloth) {
            mCloths.put(cloth.getPid(), cloth);
        }
    }
}
