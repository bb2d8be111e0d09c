/*
 * Shows an order's tracking history. init reads the intent extras: "id" is shown as text, and
 * "pid" is parsed to an int and sent as the order id for the HTTP request. On success the
 * "orderTrackList" JSON becomes mFlow, and setMessage creates or refreshes the adapter. A failed
 * request also calls setMessage, so the adapter's single placeholder row appears.
 */
package com.welvinia.paopao.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.umeng.message.PushAgent;
import com.welvinia.paopao.BaseActivity;
import com.welvinia.paopao.R;
import com.welvinia.paopao.model.FlowInfo;
import com.welvinia.paopao.service.DataService;
import com.welvinia.paopao.util.Constant;
import com.welvinia.paopao.util.DataUtil;
import com.welvinia.paopao.util.HttpUtilsImpl;
import com.welvinia.paopao.util.Utils;
import com.welvinia.paopao.view.MyProgressDialog;

import java.util.List;

/**
 * 物流界面
 */
public class OrderFlow extends BaseActivity {
	/**
	 * Set in onResume and cleared in onDestroy, so this static field points to the live instance
	 * only between those calls.
	 */
	public static OrderFlow flowActivity = null;
	@ViewInject(R.id.style_title_layout)private RelativeLayout style_title_layout;
	@ViewInject(R.id.style_title_back)private ImageView style_title_back;
	@ViewInject(R.id.style_title_txt)
	private TextView style_title_txt;
	@ViewInject(R.id.flow_list)
	private ListView flow_list;
	@ViewInject(R.id.order_flow_id)
	private TextView order_flow_id;
	@ViewInject(R.id.order_flow_way)
	private TextView order_flow_way;
	private List<FlowInfo> mFlow;
	private MyProgressDialog mProgressDialog;
	private Flowadapter adapter;
	private FlowInfo flowInfo;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.order_flow);
		ViewUtils.inject(this);
		PushAgent.getInstance(this).onAppStart();
		init();
	}

	@Override
	protected void onResume() {
		flowActivity = this;
		super.onResume();
		MobclickAgent.onPageStart("OrderFlow"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OrderFlow");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		flowActivity = null;
		super.onDestroy();
	}

	private void init() {
		String data = this.getIntent().getStringExtra("id");
		order_flow_id.setText(data);
		String pid = this.getIntent().getStringExtra("pid");
		// The request starts as soon as init runs. A missing or non-numeric "pid" extra makes
		// Integer.parseInt throw a NumberFormatException.
		getFlowList(Integer.parseInt(pid));
		Log.i("PaoPao", "订单ID>>>>>>"+Integer.parseInt(pid));
		style_title_txt.setText("物流详情");
		Utils.initView(style_title_layout,ViewGroup.LayoutParams.MATCH_PARENT, Constant.H/11, 0, 0, 0, 0);
	}

	@OnClick({ R.id.style_title_back })
	public void back(View v) {
		this.exit(true);
	}

	/** 获得物流列表 */
	private void getFlowList(int orderId) {
		String par = DataService.getFlowList(orderId);
		HttpUtilsImpl http = new HttpUtilsImpl(par);
		http.sendGet(Constant.GET_ORDER_TRACK, true,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						mProgressDialog = new MyProgressDialog(OrderFlow.this,
								"正在加载...", false);
						mProgressDialog.show();
					}

					@Override
					public void onFailure(HttpException exception, String message) {
						mProgressDialog.dismiss();
						Utils.showToast(OrderFlow.this, "很抱歉,", "加载失败", "",
								Toast.LENGTH_SHORT);
						setMessage();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						mProgressDialog.dismiss();
						String result = response.result;

						boolean isSuccess = DataUtil.checkIsSuccess(result);
						Log.i("PaoPao", "加载物流信息>>>>" + isSuccess + result);
						// When the response reports failure, setMessage is not called. If no
						// adapter exists yet, the list stays empty instead of showing the
						// placeholder.
						if (isSuccess) {
							String json = DataUtil.getData(result,
									"orderTrackList");
							// If parsing leaves mFlow null, getCount falls back to the single
							// placeholder row.
							mFlow = JSON.parseArray(json, FlowInfo.class);
							setMessage();
						}
					}
				});
	}

	private void setMessage() {

		// The adapter is created once, and later calls only notify it.
		if (adapter == null) {
			adapter = new Flowadapter();
			flow_list.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}

	private class Flowadapter extends BaseAdapter {

		/**
		 * The "mark" extra is read once, when the adapter is built, and every row shows the same
		 * remark.
		 */
		String remark = OrderFlow.this.getIntent().getStringExtra("mark");
		String mark = null;

		@Override
		public int getCount() {
			// 无物流数据时显示一条占位项
			return mFlow == null ? 1 : mFlow.size();
		}

		@Override
		public Object getItem(int position) {
			return mFlow.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A null, empty or whitespace-only remark is shown as "暂无备注".
			if (remark != null && !remark.trim().equals("")) {
				mark = remark;
			} else {
				mark = "暂无备注";
			}
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.style_flow_item, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder,convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Row 0 gets the arrive icon with its connector line hidden. Every other row gets the
			// point icon with the line visible. Both branches set both views because rows are
			// recycled.
			if(position==0){
				holder.flow_flag_item.setImageResource(R.drawable.flow_arrive);
				holder.flow_line_item.setVisibility(View.INVISIBLE);
			}else{
				holder.flow_flag_item.setImageResource(R.drawable.flow_point);
				holder.flow_line_item.setVisibility(View.VISIBLE);
			}
			// Fills the single placeholder row that getCount reports when there is no tracking
			// data.
			if (mFlow == null) {
				holder.flow_state_item.setText("暂无物流");
				holder.flow_person_item.setText("系统");
				holder.flow_time_item.setText("暂无");
				holder.flow_mark_item.setText(mark);
			} else {
				FlowInfo info = mFlow.get(position);
				holder.flow_state_item.setText(info.getStatusDescription());
				holder.flow_mark_item.setText(mark);
				holder.flow_person_item.setText(info.getOperatorName());
				holder.flow_time_item.setText(info.getOperatorTime());
			}
			return convertView;
		}
	}
	private class ViewHolder{
		@ViewInject(R.id.flow_line_item)private View flow_line_item;
		@ViewInject(R.id.flow_flag_item)private ImageView flow_flag_item;
		@ViewInject(R.id.flow_state_item)private TextView flow_state_item;
		@ViewInject(R.id.flow_person_item)private TextView flow_person_item;
		@ViewInject(R.id.flow_time_item)private TextView flow_time_item;
		@ViewInject(R.id.flow_mark_item)private TextView flow_mark_item;
	}
}
