/*
 * Shows a coupon's name, value and start and end dates in a dialog that cannot be cancelled, built
 * when the dialog is first created. The constructor only stores the values, and onCreate calls
 * init, which inflates the layout, lets xUtils ViewUtils fill the annotated view fields, turns
 * both dates into yyyy-MM-dd text through DateTimeUtil, and binds the button. A listener from the
 * caller replaces the default one, which only dismisses the dialog.
 */
package com.welvinia.paopao.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welvinia.paopao.R;
import com.welvinia.paopao.util.DateTimeUtil;

// 洗衣券领取结果对话框
public class MyCouponDialog extends Dialog {

	@ViewInject(R.id.dialog_coupon_name)
	private TextView card_name;
	@ViewInject(R.id.dialog_coupon_value)
	private TextView card_value;
	@ViewInject(R.id.dialog_coupon_date_start)
	private TextView card_date_start;
	@ViewInject(R.id.dialog_coupon_date_end)
	private TextView card_date_end;
	@ViewInject(R.id.dialog_coupon_submit)
	private Button card_submit;
	private Context context;
	private String name;
	private String value;
	private String startDate;
	private String endDate;
	private View.OnClickListener listener;

	public MyCouponDialog(Context context, String name, String value, String startDate, String endDate,
			View.OnClickListener listener) {
		super(context, R.style.alertDialog);
		this.context = context;
		this.name = name;
		this.value = value;
		this.startDate = startDate;
		this.endDate = endDate;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		// Back key and outside touches are both ignored, so the button is the only way out for the
		// user.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_coupon_result, null);
		// Must run before the fields are used; until then the annotated TextViews and Button are
		// null.
		ViewUtils.inject(this, view);

		card_name.setText(name);
		card_value.setText(value);
		// The field is overwritten with the formatted text, so the raw value passed to the
		// constructor is not kept.
		startDate = DateTimeUtil.getStringFromTime(startDate, "yyyy-MM-dd");
		endDate = DateTimeUtil.getStringFromTime(endDate, "yyyy-MM-dd");
		card_date_start.setText(startDate);
		card_date_end.setText(endDate);

		// A caller's listener fully replaces dismissing, so it has to dismiss the dialog itself if
		// it should close.
		if (listener != null) {
			card_submit.setOnClickListener(listener);
		} else {
			card_submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyCouponDialog.this.dismiss();
				}
			});
		}

		setContentView(view);
	}
}
