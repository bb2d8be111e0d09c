/*
 * Hosts the app's four-tab main screen: a ViewPager of home, basket, mine and more pages under a
 * title bar, with a tab strip and an unread dot. Tapping any part of a tab and swiping the pager
 * both end in onClick. onClick marks the tab selected, moves the pager without animation, and sets
 * the title text and the title's right button. The adapter caches each page fragment in a field,
 * and the public refresh methods call into those cached fragments. The right title button toggles
 * the basket page's edit state.
 */
package com.welvinia.paopao.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.welvinia.paopao.R;
import com.welvinia.paopao.model.UserInfo;
import com.welvinia.paopao.service.DbService;
import com.welvinia.paopao.util.Constant;
import com.welvinia.paopao.util.Utils;
import com.welvinia.paopao.view.ExitAnimation;

import java.util.ArrayList;
import java.util.List;

public class FrameViewPager extends Fragment implements View.OnClickListener{

	@ViewInject(R.id.main_layout)
	private LinearLayout main_layout;
	@ViewInject(R.id.style_title_back)
	private ImageView style_title_back;
	@ViewInject(R.id.style_title_right)
	private TextView style_title_right;
	@ViewInject(R.id.main_tab_unread_notice)
	private ImageView main_tab_unread_notice;
	
	@ViewInject(R.id.style_title_txt)
	private TextView style_title_txt;
	@ViewInject(R.id.main_pager)
	private ViewPager mPager;
	@ViewInject(R.id.style_title_layout)
	private RelativeLayout style_title_layout;
	@ViewInject(R.id.main_tab_home_layout)
	private LinearLayout tab_home_layout; 
	@ViewInject(R.id.main_tab_home_icon)
	private ImageView tab_home_icon;
	@ViewInject(R.id.main_tab_home_txt)
	private TextView tab_home_txt;
	@ViewInject(R.id.main_tab_basket_layout)
	private LinearLayout tab_basket_layout; 
	@ViewInject(R.id.main_tab_basket_icon)
	private ImageView tab_basket_icon;
	@ViewInject(R.id.main_tab_basket_txt)
	private TextView tab_basket_txt;
	@ViewInject(R.id.main_tab_mine_layout)
	private LinearLayout tab_mine_layout; 
	@ViewInject(R.id.main_tab_mine_icon)
	private ImageView tab_mine_icon;
	@ViewInject(R.id.main_tab_mine_txt)
	private TextView tab_mine_txt;
	@ViewInject(R.id.main_tab_more_layout)
	private LinearLayout tab_more_layout; 
	@ViewInject(R.id.main_tab_more_icon)
	private ImageView tab_more_icon;
	@ViewInject(R.id.main_tab_more_txt)
	private TextView tab_more_txt;
	
	private MyAdapter mAdapter;
	/**
	 * Tab icons and tab layouts in tab order 0 to 3, filled by init. setCurrentTab indexes both
	 * lists by the same position, so this order must match the pager's page order.
	 */
	private List<ImageView> mImageViewList=new ArrayList<ImageView>();
	private List<LinearLayout> mLinearLayoutList=new ArrayList<LinearLayout>();
	/**
	 * Page fragments cached by the adapter and overwritten with restored instances in
	 * instantiateItem; each stays null until its page is first created.
	 */
	private FragmentHome homeFragment;
	private FragmentBasket basketFragment;
	private FragmentMine mineFragment;
	private FragmentMore moreFragment;
	
	private UserInfo mUser;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUser=DbService.getUser(getActivity());
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.frame_main, container, false);
		// Injection must run before init, because init dereferences every @ViewInject field.
		ViewUtils.inject(this,view);
		init();
		return view; 
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FragmentViewPager"); //统计页面
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FragmentViewPager");
	}
	
	
	private void init(){
		mImageViewList.add(tab_home_icon);
		mImageViewList.add(tab_basket_icon);
		mImageViewList.add(tab_mine_icon);
		mImageViewList.add(tab_more_icon);
		mLinearLayoutList.add(tab_home_layout);
		mLinearLayoutList.add(tab_basket_layout);
		mLinearLayoutList.add(tab_mine_layout);
		mLinearLayoutList.add(tab_more_layout);
		
		// Marks tab 0 selected to match the pager's initial page 0.
		setCurrentTab(0);
		//设置标题
		style_title_back.setVisibility(View.INVISIBLE);
		//设置ViewPager
		mAdapter=new MyAdapter(getFragmentManager());
		mPager.setAdapter(mAdapter);
		// Keeps one page on each side of the current one, so starting on page 0 only pages 0 and 1
		// of the four are built.
		mPager.setOffscreenPageLimit(1);
		mPager.setOnPageChangeListener(new MyPageChangeListener());
		//设置监听器
		style_title_right.setOnClickListener(this);
		tab_home_layout.setOnClickListener(this);
		tab_home_icon.setOnClickListener(this);
		tab_home_txt.setOnClickListener(this);
		tab_basket_layout.setOnClickListener(this);
		tab_basket_icon.setOnClickListener(this);
		tab_basket_txt.setOnClickListener(this);
		tab_mine_layout.setOnClickListener(this);
		tab_mine_icon.setOnClickListener(this);
		tab_mine_txt.setOnClickListener(this);
		tab_more_layout.setOnClickListener(this);
		tab_more_icon.setOnClickListener(this);
		tab_more_txt.setOnClickListener(this);
		//设置界面
		initView();
	}
	
	private void initView(){
		// The title bar gets one eleventh of Constant.H and the pager nine elevenths, by integer
		// division. With H = 1920 that is 174 and 1570, leaving 176 for the rest of the layout.
		Utils.initView(style_title_layout, ViewGroup.LayoutParams.MATCH_PARENT, Constant.H/11, 0, 0, 0, 0);
		Utils.initView(mPager, ViewGroup.LayoutParams.MATCH_PARENT, (Constant.H*9)/11, 0, 0, 0, 0);
	}
	
	private void setCurrentTab(int currentIndex) {
		// Selects only the entry at currentIndex in both lists and clears the other three; an
		// index outside 0 to 3 clears all four. Needs init to have filled both lists first.
		for(int i=0;i<4;i++){
			if(i==currentIndex){
				mImageViewList.get(i).setSelected(true);
				mLinearLayoutList.get(i).setSelected(true);
			}else {
				mImageViewList.get(i).setSelected(false);
				mLinearLayoutList.get(i).setSelected(false);
			}
		}
	}
	
	class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		public int getCount() {
			return 4;
		}

		/**
		 * Creates each page on its first request and returns the cached instance after that; a
		 * position outside the four counted by getCount returns null.
		 */
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				if(homeFragment==null)
					homeFragment=new FragmentHome();
				fragment = homeFragment;
				break;
			case 1:
				if(basketFragment==null)
					basketFragment=new FragmentBasket();
				fragment = basketFragment;
				break;
			case 2:
				if(mineFragment==null)
					mineFragment=new FragmentMine();
				fragment = mineFragment;
				break;
			case 3:
				if(moreFragment==null)
					moreFragment=new FragmentMore();
				fragment = moreFragment;
				break;
			default:
				break;
			}
			return fragment;
		}

		// Restored pages come back from the fragment manager without getItem, so they are kept here.
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// refreshBasket, refreshMineUser and refreshRightBtn call these fields, so they must
			// point at the instance the pager actually shows.
			switch (position) {
			case 0:
				homeFragment = (FragmentHome) fragment;
				break;
			case 1:
				basketFragment = (FragmentBasket) fragment;
				break;
			case 2:
				mineFragment = (FragmentMine) fragment;
				break;
			case 3:
				moreFragment = (FragmentMore) fragment;
				break;
			}
			return fragment;
		}
	}
	
	class MyPageChangeListener implements ViewPager.OnPageChangeListener{
		public void onPageScrollStateChanged(int position) {
		}
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		/**
		 * Routes a swipe through the tab's click handler so that swipes and taps update the screen
		 * the same way. A tap that changes the page also lands here from setCurrentItem and
		 * re-enters onClick once. The inner setCurrentItem call finds the pager already on that
		 * page, so it does not select the page again.
		 */
		public void onPageSelected(int position) {
			if (position == 0) {
				tab_home_layout.performClick();
				
			} else if (position == 1) {
				tab_basket_layout.performClick();
			} else if (position == 2){
				tab_mine_layout.performClick();
			} else if(position == 3){
				tab_more_layout.performClick();
			}
		}
	}
	
	/**
	 * Calls Utils.exit only when the animation on the whole main layout ends.
	 */
	public void playAnimation(){
		ExitAnimation anim=new ExitAnimation();
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				Utils.exit();
			}
		});
		main_layout.startAnimation(anim);
	}
	
	public void refreshRightBtn(){
		// The label follows the boolean that changeItemIsEdit returns: true gives the save label,
		// false the edit label. basketFragment must already be set.
		boolean isEdit=basketFragment.changeItemIsEdit();
		if(isEdit){
			style_title_right.setText("保存");
		}else{
			style_title_right.setText("编辑");
		}
	}
	
	public void resetRightBtn(boolean isHidden){
		// Hides the button only when isHidden is true; false leaves its visibility unchanged. The
		// text returns to the edit label in both cases.
		if(isHidden)
			style_title_right.setVisibility(View.INVISIBLE);
		style_title_right.setText("编辑");
	}
	
	/**
	 * 设置小红点
	 */
	public void showRedTip(int visibility){
		// Takes a View visibility constant; the basket tab passes View.GONE to clear the dot.
		main_tab_unread_notice.setVisibility(visibility);
	}
	
	public void refreshBasket(){
		// Acts only while the basket page is current and its fragment exists; otherwise the right
		// button is left as it was. The button becomes visible only when getData returns true.
		if(mPager!=null && mPager.getCurrentItem()==1 && basketFragment!=null){
			boolean isSuccess=basketFragment.getData();
			if(isSuccess){
				style_title_right.setVisibility(View.VISIBLE);
			}else{
				style_title_right.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void refreshMineUser(){
		// Does nothing until the mine page fragment has been created.
		if(mineFragment!=null){
			mineFragment.refreshUser();
		}
	}
	@Override
	public void onClick(View v) {
		// Each tab's layout, icon and text share one case, so tapping any part of the tab switches
		// to it. Home, mine and more hide the right button, while the basket tab leaves its
		// visibility to refreshBasket.
		switch(v.getId()){
		case R.id.main_tab_home_layout:
		case R.id.main_tab_home_icon:
		case R.id.main_tab_home_txt:
			setCurrentTab(0);
			mPager.setCurrentItem(0,false);
			style_title_txt.setText("泡泡");
			style_title_right.setVisibility(View.INVISIBLE);
			break;
		case R.id.main_tab_basket_layout:
		case R.id.main_tab_basket_icon:
		case R.id.main_tab_basket_txt:
			setCurrentTab(1);
			mPager.setCurrentItem(1,false);
			showRedTip(View.GONE);
			style_title_txt.setText("洗衣篮");
			
			// Runs after setCurrentItem(1), so the current-item check inside refreshBasket passes.
			refreshBasket();
			break;
		case R.id.main_tab_mine_layout:
		case R.id.main_tab_mine_icon:
		case R.id.main_tab_mine_txt:
			setCurrentTab(2);
			mPager.setCurrentItem(2,false);
			style_title_txt.setText("我的");
			style_title_right.setVisibility(View.INVISIBLE);
			
			refreshMineUser();
			break;
		case R.id.main_tab_more_layout:
		case R.id.main_tab_more_icon:
		case R.id.main_tab_more_txt:
			setCurrentTab(3);
			mPager.setCurrentItem(3,false);
			style_title_txt.setText("更多");
			style_title_right.setVisibility(View.INVISIBLE);
			break;
		case R.id.style_title_right:
			refreshRightBtn();
			break;
		}
	}
}
