/*
 * Shows one clothing item with its name, discounted and original price, description and image,
 * lets the user pick a quantity, and adds it to the laundry basket. The constructor does all setup
 * at once through init: it inflates and injects the views, sizes the window from Constant.W and
 * Constant.H, sets a transparent background and animation, and registers this class as listener
 * for the three buttons. onClick dispatches by view id: minus and plus change currentNum through
 * changeNum, while the add button copies the item and currentNum into a BasketClothInfo via
 * getInfo and passes it to DbService.addCloth2Basket. On success it shows a toast, dismisses, and
 * shows the red tip on the basket through the static FrameCenter.mFrameViewPager; on failure it
 * only shows a toast and stays open.
 */
package com.welvinia.paopao.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welvinia.paopao.R;
import com.welvinia.paopao.model.BasketClothInfo;
import com.welvinia.paopao.model.ClothInfo;
import com.welvinia.paopao.service.DbService;
import com.welvinia.paopao.ui.FrameCenter;
import com.welvinia.paopao.util.Constant;
import com.welvinia.paopao.util.Utils;

public class MyPopupWindow extends PopupWindow implements View.OnClickListener {

	@ViewInject(R.id.pop_icon)
	private ImageView pop_icon;
	@ViewInject(R.id.pop_name)
	private TextView pop_name;
	@ViewInject(R.id.pop_discount)
	private TextView pop_discount;
	@ViewInject(R.id.pop_price)
	private TextView pop_price;
	@ViewInject(R.id.pop_description)
	private TextView pop_description;
	@ViewInject(R.id.pop_btn_add_basket)
	private Button pop_btn_add_basket;
	@ViewInject(R.id.pop_btn_subtract)
	private ImageButton pop_btn_subtract;
	@ViewInject(R.id.pop_btn_add)
	private ImageButton pop_btn_add;
	@ViewInject(R.id.pop_num)
	private TextView pop_num;

	private View view;
	/**
	 * Quantity starts at 1; changeNum never lets it drop below 1 and sets no upper limit.
	 */
	private int currentNum = 1;
	private Activity context;
	private ClothInfo mClothInfo;
	private BitmapUtils bitmapUtils;

	public MyPopupWindow(Activity context, ClothInfo clothInfo,
			BitmapUtils bitmapUtils) {
		super(context);
		this.context = context;
		this.mClothInfo = clothInfo;
		this.bitmapUtils = bitmapUtils;

		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popupwindow_view, null);
		ViewUtils.inject(this, view);
		setContentView(view);
		// 设置弹出窗体的宽
		setWidth(Constant.W);
		// 设置弹出窗体的高
		setHeight(Constant.H);

		// 设置弹出窗体可点击
		setFocusable(true);

		setAnimationStyle(R.style.mPopupWindowAnimation);
		// Colour value 0 is fully transparent, so only the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);

		// 点击内容区域上方的空白处时关闭弹出框
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The top of pop_layout inside the root view marks where the content starts; space
				// above it counts as blank.
				int height = view.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();

				// Closes only on finger lift above the content: with pop_layout at top 300 px,
				// lifting at y 120 dismisses, while lifting at y 400 does not.
				if (event.getAction() == MotionEvent.ACTION_UP && y < height) {
					dismiss();
				}
				// Every touch that reaches the root view is consumed, whether or not it dismisses.
				return true;
			}
		});

		pop_name.setText(mClothInfo.getName());
		pop_discount.setText("优惠价:  " + mClothInfo.getDiscountPrice() + "/件");
		pop_price.setText("原价:  " + mClothInfo.getPrice() + "/件");
		pop_description.setText(mClothInfo.getClothDesc());
		String url = mClothInfo.getImageUrl();
		// The BitmapUtils passed in by the caller loads the image at this url into pop_icon.
		bitmapUtils.display(pop_icon, url);

		pop_btn_subtract.setOnClickListener(this);
		pop_btn_add.setOnClickListener(this);
		pop_btn_add_basket.setOnClickListener(this);
	}

	/**
	 * From 1, minus leaves 1 and plus gives 2; the label is rewritten either way, so it always
	 * matches currentNum.
	 */
	private void changeNum(boolean isAdd) {
		if (isAdd) {
			currentNum++;
		} else {
			if (currentNum > 1) {
				currentNum--;
			}
		}
		pop_num.setText("" + currentNum);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_btn_subtract:
			changeNum(false);
			break;
		case R.id.pop_btn_add:
			changeNum(true);
			break;
		case R.id.pop_btn_add_basket:
			// The quantity chosen with the buttons is what goes into the basket.
			BasketClothInfo bci = getInfo(currentNum);
			boolean isSuccess = DbService.addCloth2Basket(context, bci);
			if (isSuccess) {
				Utils.showToast(context, "已", "成功", "加入洗衣篮", Toast.LENGTH_SHORT);
				dismiss();
				// 表示洗衣篮中的数量已经增加,此时将洗衣篮上方的红点显示出来
				FrameCenter.mFrameViewPager.showRedTip(View.VISIBLE);
			} else {
				Utils.showToast(context, "加入洗衣篮", "失败", "", Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Copies each item field into a new basket entry and adds the chosen quantity; the ClothInfo
	 * itself is not changed.
	 */
	private BasketClothInfo getInfo(int number) {
		BasketClothInfo bci = new BasketClothInfo();
		bci.setClothDesc(mClothInfo.getClothDesc());
		bci.setDiscountPrice(mClothInfo.getDiscountPrice());
		bci.setImageUrl(mClothInfo.getImageUrl());
		bci.setName(mClothInfo.getName());
		bci.setPid(mClothInfo.getPid());
		bci.setPrice(mClothInfo.getPrice());
		bci.setNumber(number);
		return bci;
	}

}
