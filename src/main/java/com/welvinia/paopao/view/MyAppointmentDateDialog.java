/*
 * Offers up to three appointment dates in a list dialog and hands the chosen one on to the time
 * picker. getDates fills the shared dates list before init builds the adapter that reads it, so
 * that order must hold. Tapping a row opens MyAppointmentTimeDialog with that row's DateInfo and
 * this dialog's callback, then dismisses this dialog. The caller gets the final result only
 * through the time dialog's callback.
 */
package com.welvinia.paopao.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welvinia.paopao.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class MyAppointmentDateDialog extends Dialog{
	private final String TAG = "Paopao";
	private Context context;
	@ViewInject(R.id.dialog_appointment_listview) private ListView mListView;
	@ViewInject(R.id.dialog_appointment_delete) private ImageView btn_delete;//删除
	/**
	 * Not called here; it is passed on unchanged to every time dialog this one opens.
	 */
	private MyAppointmentTimeDialog.DateCallBack callback;
	
	private List<DateInfo> dates;
	
	/**
	 * One selectable day: date and dateStr are set by getDates, and time stays null until the time
	 * dialog stores the chosen slot.
	 */
	public class DateInfo{
		private Date date;
		private String dateStr;
		private String time;
		public Date getDate() {
			return date;
		}
		public void setDate(Date date) {
			this.date = date;
		}
		public String getDateStr() {
			return dateStr;
		}
		public void setDateStr(String dateStr) {
			this.dateStr = dateStr;
		}
		public String getTime() {
			return time;
		}
		public void setTime(String time) {
			this.time = time;
		}
	}

	public MyAppointmentDateDialog(Context context,MyAppointmentTimeDialog.DateCallBack callback) {
		super(context, R.style.alertDialog);
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//计算日期
		getDates();
		init();
	}
	
	private void init() {
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_appointment_date, null);
		ViewUtils.inject(this, view);
		mListView.setAdapter(new DateAdapter());
		
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		setContentView(view);
	}
	
	class DateAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return dates.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			ViewHolder holder = null;
			if(view == null){
				view = LayoutInflater.from(context).inflate(R.layout.style_appointment_item, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			
			// A recycled row may come from the last position, so the divider is set back to
			// visible for every other row; only the final row hides it.
			if(i == dates.size() - 1){
				holder.line.setVisibility(View.INVISIBLE);
			}else{
				holder.line.setVisibility(View.VISIBLE);
			}
			
			holder.textView.setText(dates.get(i).getDateStr());
			
			holder.textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The new dialog gets this list's own DateInfo object, so the slot it stores
					// lands on this entry.
					new MyAppointmentTimeDialog(context, dates.get(i), callback).show();
					dismiss();
				}
			});
			
			return view;
		}
	}
	
	class ViewHolder{
		@ViewInject(R.id.appointment_item_text) private TextView textView;
		@ViewInject(R.id.appointment_item_line) private View line;
	}
	
	/**
	 * Rebuilds the list from scratch on each call. Today is offered only before 20:00, so at 19:59
	 * the list holds today, tomorrow and the day after, while at 20:00 it holds only the two later
	 * days.
	 */
	private void getDates(){
		dates = new ArrayList<MyAppointmentDateDialog.DateInfo>();
		Date today = new Date();
		// Labels are a four-digit year, two-digit month and two-digit day joined by hyphens.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar ca = new GregorianCalendar();
	
		//当天20点前才可以预约当天的
		int hour=today.getHours();
		Log.i(TAG, "当前日期"+today.getDate()+"当前小时:"+hour);
		if(hour<20){
			String dateStr = sf.format(today);
			DateInfo dateInfo = new DateInfo();
			dateInfo.setDateStr(dateStr);
			dateInfo.setDate(today);
			dates.add(dateInfo);
		}
		//首先加一天 得到时间
		ca.setTime(today);
		ca.add(Calendar.DATE, 1);
		Date date = ca.getTime();
		
		String dateStr = sf.format(date);
		DateInfo dateInfo = new DateInfo();
		dateInfo.setDateStr(dateStr);
		dateInfo.setDate(date);
		dates.add(dateInfo);

		//从当天起加2天
		ca.setTime(today);
		// Because the calendar was reset to today just above, this gives today plus two days
		// rather than tomorrow plus two.
		ca.add(Calendar.DATE, 2);
		date = ca.getTime();
		
		dateStr = sf.format(date);
		dateInfo = new DateInfo();
		dateInfo.setDateStr(dateStr);
		dateInfo.setDate(date);
		dates.add(dateInfo);
	}
}
