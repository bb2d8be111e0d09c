/*
 * Lists one-hour appointment slots for a day chosen in MyAppointmentDateDialog and returns the
 * pick through DateCallBack. getTimes must fill times before init sets the adapter, since getCount
 * reads that list. Tapping a slot writes it into the shared DateInfo, passes that same object to
 * the callback and dismisses the dialog.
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyAppointmentTimeDialog extends Dialog{
	private final String TAG="PaoPao";
	@ViewInject(R.id.dialog_appointment_listview) private ListView mListView;
	@ViewInject(R.id.dialog_appointment_delete) private ImageView btn_delete;//删除
	private Context context;
	private List<String>times;
	private DateCallBack callBack;
	
	/**
	 * Receives the DateInfo with date, dateStr and time all set once a slot is picked.
	 */
	public interface DateCallBack{
		void setResult(MyAppointmentDateDialog.DateInfo dateInfo);
	}
	
	private MyAppointmentDateDialog.DateInfo mDate;
    
	/**
	 * date must be non-null with its Date set, because getTimes reads it during onCreate.
	 */
	public MyAppointmentTimeDialog(Context context,MyAppointmentDateDialog.DateInfo date,DateCallBack callBack) {
		super(context, R.style.alertDialog);
		this.context = context;
		mDate=date;
		this.callBack = callBack;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTimes();
		
		init();
	}
	
	private void init() {
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		// Reuses the date dialog's layout, so both pickers share the same list and close-button
		// ids.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_appointment_date, null);
		ViewUtils.inject(this, view);
		mListView.setAdapter(new TimeAdapter());
		
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		
		setContentView(view);
	}
	
	class TimeAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return times.size();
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
			
			if(i == times.size() - 1){
				holder.line.setVisibility(View.INVISIBLE);
			}else{
				holder.line.setVisibility(View.VISIBLE);
			}
			
			holder.textView.setText(times.get(i));
			
			holder.textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//将选中的时间段保存到DateInfo中，并调用setResult传回给开始预约界面
					mDate.setTime(times.get(i));
					// callBack is called without a null check, so every caller must supply one.
					callBack.setResult(mDate);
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
	//获取时间
	private void getTimes(){
		//默认从9点开始，最后一个时间段为20:00-21:00
		int startIndex = 9;
        Date date=new Date();
        Log.i(TAG, "当前日期:"+date.getDate()+"传递过来的日期:"+mDate.getDateStr());
        // When the chosen date's day of month equals today's, the first slot starts at the next
        // whole hour: at 14:30 startIndex is 15, giving six slots from 15:00-16:00 to 20:00-21:00,
        // and at 19:xx only one.
        if(mDate.getDate().getDate()==date.getDate()){
        	//传入的参数是当天的话 判断当前时间 精确到小时
        	Log.i(TAG, "当前小时"+date.getHours());
        	startIndex=date.getHours()+1;//从下一个小时开始计算。
        }
		times = new ArrayList<String>();
		// Slots run from startIndex up to the one starting at 20, so a startIndex of 21 or more
		// leaves the list empty. Hours have no leading zero, so 9 gives "9:00-10:00".
		for(int i=startIndex;i<21;++i){
			String time=i+":00-"+(i+1)+":00";
			times.add(time);
		}
	}
}
