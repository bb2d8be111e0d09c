/*
 * Shows the user's profile tab: a header with mobile number, credit and level, plus rows for
 * orders, addresses, coupons, laundry card, sharing and exchange codes. onCreateView inflates the
 * layout, injects the annotated views, wires each row and icon to the single onClick, then sizes
 * the rows from stored screen dimensions. refreshUser reloads the user from the database into
 * mUser. The share branch of onClick reads that cached copy, while the other destinations query
 * the database again through checkIsLogin.
 */
package com.welvinia.paopao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.welvinia.paopao.R;
import com.welvinia.paopao.model.UserInfo;
import com.welvinia.paopao.service.DbService;
import com.welvinia.paopao.util.Constant;
import com.welvinia.paopao.util.SharedPreferencesUtil;
import com.welvinia.paopao.util.Utils;
import com.welvinia.paopao.view.MyShareDialog;

public class FragmentMine extends Fragment implements View.OnClickListener {
	
	private final String TAG = "PaoPao";
	
	@ViewInject(R.id.mine_user_layout)
	private RelativeLayout mine_user_layout;
	@ViewInject(R.id.mine_user_useName)
	private TextView mine_user_useName;
	@ViewInject(R.id.mine_user_score)
	private TextView mine_user_score;
	@ViewInject(R.id.mine_user_score_level)
	private TextView mine_user_score_level;
	
	@ViewInject(R.id.mine_order_layout)
	private LinearLayout mine_order_layout;
	@ViewInject(R.id.mine_order_icon)
	private ImageView mine_order_icon;
	
	@ViewInject(R.id.mine_laundry_card_layout)
	private LinearLayout mine_laundry_card_layout;
	@ViewInject(R.id.mine_laundry_card_icon)
	private ImageView mine_laundry_card_icon;
	@ViewInject(R.id.mine_laundry_card_value)
	private TextView mine_laundry_card_value;
	@ViewInject(R.id.mine_laundry_card_add)
	private TextView mine_laundry_card_add;
	
	@ViewInject(R.id.mine_address_layout)
	private LinearLayout mine_address_layout;
	@ViewInject(R.id.mine_address_icon)
	private ImageView mine_address_icon;
	
	@ViewInject(R.id.mine_coupon_layout)
	private LinearLayout mine_coupon_layout;
	@ViewInject(R.id.mine_coupon_icon)
	private ImageView mine_coupon_icon;
	
	@ViewInject(R.id.mine_share_layout)
	private LinearLayout mine_share_layout;
	@ViewInject(R.id.mine_share_icon)
	private ImageView mine_share_icon;
	@ViewInject(R.id.mine_share_line)
	private View mine_share_line; 
	
	@ViewInject(R.id.mine_exchange_layout)
	private LinearLayout mine_exchange_layout;
	@ViewInject(R.id.mine_exchange_icon)
	private ImageView mine_exchange_icon;
	
	/**
	 * Last user loaded by refreshUser. It is null before the first refresh or when no user is
	 * stored, and then the share row sends the visitor to the login page.
	 */
	private UserInfo mUser;
	/**
	 * Built on the first share click and reused after that, so its title and text keep the invite
	 * code read at that moment.
	 */
	private MyShareDialog mShareDialog;
    /**
     * 分享监听回调
     */
    private SocializeListeners.SnsPostListener snsListener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {
        }

        // This listener is only handed to the share dialog, so mShareDialog is already set when
        // this runs. The dialog closes whatever the result, and only code 200 counts as success;
        // any other code shows the failure toast.
        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode,
                               SocializeEntity entity) {
					mShareDialog.dismiss();
            if (eCode == 200) {
                Utils.showToast(getActivity(), "分享", "成功", "", Toast.LENGTH_SHORT);
            } else {
                Utils.showToast(getActivity(), "分享", "失败 ", "", Toast.LENGTH_SHORT);
            }
        }
    };


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Injection must follow inflation and come before init, because init dereferences the
		// injected fields.
		View view = inflater.inflate(R.layout.fragment_mine, null);
		ViewUtils.inject(this, view);
		init();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the page end in onPause under the same name, so analytics records time spent
		// on this tab.
		MobclickAgent.onPageStart("FragmentMine");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FragmentMine");
		// The header is refreshed whenever the fragment pauses; this is the only call to
		// refreshUser inside this class.
		refreshUser();
	}
	
	/**
	 * initialize property
	 */
	private void init(){
		// A row and its icon both get the listener, because onClick maps either id to the same
		// destination.
		mine_laundry_card_layout.setOnClickListener(this);
		mine_laundry_card_icon.setOnClickListener(this);
		mine_laundry_card_value.setOnClickListener(this);
		mine_laundry_card_add.setOnClickListener(this);
		mine_order_layout.setOnClickListener(this);
		mine_order_icon.setOnClickListener(this);
		mine_address_layout.setOnClickListener(this);
		mine_address_icon.setOnClickListener(this);
		mine_coupon_layout.setOnClickListener(this);
		mine_coupon_icon.setOnClickListener(this);
		mine_share_layout.setOnClickListener(this);
		mine_share_icon.setOnClickListener(this);
		mine_exchange_layout.setOnClickListener(this);
		mine_exchange_icon.setOnClickListener(this);
		
		initView();
	}
	
	/**
	 * init size and padding
	 */
	@SuppressWarnings("deprecation")
	private void initView(){
		// Screen height and width were saved earlier under the keys "H" and "W". For example,
		// H=1920 gives layoutHeight 160.
		int H = SharedPreferencesUtil.getIntData("H");
		int W = SharedPreferencesUtil.getIntData("W");
		int layoutHeight = H/12;
		
		Utils.initView(mine_laundry_card_layout, ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight, 0, 0, 0, 0);
		// The header is two rows tall. With W=1080 and H=1920 it gets a height of 320 and trailing
		// values 36, 53, 36, 0, while every other row passes zeros.
		Utils.initView(mine_user_layout, ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight*2, W/30, layoutHeight/3, W/30, 0);
		Utils.initView(mine_order_layout, ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight, 0, 0, 0, 0);
		Utils.initView(mine_address_layout, ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight, 0, 0, 0, 0);
		Utils.initView(mine_share_layout, ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight, 0, 0, 0, 0);
		Utils.initView(mine_coupon_layout, ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight, 0, 0, 0, 0);
		Utils.initView(mine_exchange_layout, ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight, 0, 0, 0, 0);
	}
	
	/**
	 * 更新用户信息
	 */
	public void refreshUser(){
		// hide the exchange code entry when coupons are obtained by invitation
		if (Constant.isGetCouponByInvite) {
			// Nothing in this class sets these back to visible, so once hidden they stay hidden
			// while this view lives.
			mine_exchange_layout.setVisibility(View.GONE);
			mine_share_line.setVisibility(View.GONE);
		}
		// Both branches below reset every header field, so the view never keeps a previous user's
		// values.
		mUser = DbService.getUser(getActivity());
		if(mUser != null){
			mine_user_useName.setText(mUser.getMobile());
			mine_user_score.setText("积分: "+mUser.getCredit());
			// Shown again here because the no-user branch hides it.
			mine_user_score_level.setVisibility(View.VISIBLE);
			mine_user_score_level.setText("LV"+mUser.getLevel());
			mine_laundry_card_value.setText("洗衣卡余额: "+mUser.getWashCardBalance());
		}else {
			mine_user_useName.setText("暂无信息");
			mine_user_score.setText("积分: "+0);
			mine_laundry_card_value.setText("洗衣卡余额: "+0);
			mine_user_score_level.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// A row layout and its icon share a case, so tapping either one opens the same page. Every
		// destination except sharing is gated by checkIsLogin.
		switch (v.getId()) {
		case R.id.mine_order_layout:
		case R.id.mine_order_icon:
			checkIsLogin(MyOrders.class);
			break;
		case R.id.mine_address_layout:
		case R.id.mine_address_icon:
			checkIsLogin(MyAddress.class);
			break;
		case R.id.mine_coupon_layout:
		case R.id.mine_coupon_icon:
			checkIsLogin(MyCoupon.class);
			break;
		case R.id.mine_laundry_card_layout:
		case R.id.mine_laundry_card_icon:
		case R.id.mine_laundry_card_value:
		case R.id.mine_laundry_card_add:
			checkIsLogin(AddLaundryCard.class);
			break;
		case R.id.mine_share_layout:
		case R.id.mine_share_icon:
			// Uses the cached mUser instead of querying the database, so a user stored since the
			// last refreshUser is not seen here.
			if (mUser != null) {
				// Null and empty invite codes are treated alike. A stored user without a code is
				// sent back to the login page to get one.
				if (mUser.getInviteCode() != null && !mUser.getInviteCode().equals("")) {
					if (mShareDialog == null) {
						String title = "分享您的邀请码“" + mUser.getInviteCode() + "”给小伙伴儿，下载【泡泡洗衣】并添加该邀请码，双方即可获得一张洗衣优惠券。";
						String content = "下载【泡泡洗衣】添加优惠码:" + mUser.getInviteCode() + ",即可获得一张优惠券。";
						mShareDialog = new MyShareDialog(getActivity(), title, content, true, snsListener);
					}
					mShareDialog.show();
				} else {
					go2OtherPage(UserLogin.class);
					Utils.showToast(getActivity(), "请重新", "绑定", "手机号，获取邀请码", Toast.LENGTH_SHORT);
				}
			} else {
				go2OtherPage(UserLogin.class);
				Utils.showToast(getActivity(), "请先", "绑定", "手机号", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.mine_exchange_layout:
		case R.id.mine_exchange_icon:
			this.checkIsLogin(ExchangeCode.class);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 检查是否登录
	 * @param cls
	 */
	public void checkIsLogin(Class<?> cls){
		// Queries the database on every call. This local shadows the field, which stays unchanged.
		UserInfo mUser = DbService.getUser(getActivity());
		if(null == mUser){
			go2OtherPage(UserLogin.class);
			Utils.showToast(getActivity(), "请先", "绑定" , "手机号", Toast.LENGTH_SHORT);
		}else {
			go2OtherPage(cls);
		}	
	}
	
	/**
	 * 跳转到子页面
	 */
	public void go2OtherPage(Class<?> cls){
		Intent i_other = new Intent(getActivity(),cls);
		startActivity(i_other);
		// overridePendingTransition applies to the activity start just requested, so it has to
		// come after startActivity.
		getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

}
