/*
 * Shows remote images as pages of a ViewPager, loaded through xUtils BitmapUtils, with an optional
 * row of dot indicators. Each setData call rebuilds the pages and dots from a URL array. The
 * four-argument form also starts a background thread that sleeps sleepTime seconds and posts to a
 * Handler, whose handleMessage calls rightScroll and wraps from the last page to the first.
 * PageChangeListener keeps curPosition and the highlighted dot in step with the visible page, and
 * clearMemory stops the thread and drops the view's references.
 */
package com.welvinia.paopao.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;
import com.welvinia.paopao.R;
import com.welvinia.paopao.util.BitmapHelp;
import com.welvinia.paopao.util.Constant;

import java.util.ArrayList;
import java.util.List;

public class MyAutoViewPager extends FrameLayout implements Runnable{
	private MyViewPagerOnClick clickListener = null; //viewpager点击事件监听类
	private ViewPager viewPage       = null;         //自定义滚动
	private PageAdapter adapter      = null;         //自定义适配器
	private List<View> views         = null;         //页面容器
	private List<ImageView> imgs     = null;         //图标
	private PageChangeListener listener = null;      //页面改变监听
	private LinearLayout layoutShowPoint = null;     //图标兀素容器
	private Context context                = null;       //上下文
	private  String[] imgUrls = null;                //图片集合
	private boolean isPointOut = true;               //是否显示圆点
	/**
	 * Seconds between automatic scrolls; run multiplies it by 1000 for Thread.sleep.
	 */
	private int sleepTime = 1;                       //滚屏间隔时间
	/**
	 * Moved by the scroll methods, then overwritten by onPageSelected with the page actually
	 * shown.
	 */
	private int curPosition = 0;                     //当前位置
	/**
	 * Updated only when the pager calls PageAdapter.getCount; the scroll methods use it to wrap.
	 */
	private int maxPage = 0;                         //最大页数
	/**
	 * run keeps looping only while this field still names the running thread, so replacing or
	 * nulling it ends the old loop.
	 */
	private Thread thread = null;                        //滚屏
	private boolean isRun = true;
	private BitmapUtils bitmapUtils;
	
	
	//自定义点击事件
	public interface MyViewPagerOnClick
	{
		void onViewPagerClick(int position);
	}
	
	//构造函数
	public MyAutoViewPager(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;		
		bitmapUtils = BitmapHelp.getInstance().getBitmapUtils(context.getApplicationContext());
		LayoutInflater.from(context).inflate(R.layout.style_viewpager, this, true);
		listener = new PageChangeListener();
		viewPage = (ViewPager)findViewById(R.id.showPage);
		views = new ArrayList<View>();
		layoutShowPoint = (LinearLayout)findViewById(R.id.showPointLayout);
		setBackgroundColor(0xff8080ff);
	}
	
	//图片路径缓存
	public void setData(String[] _imgUrls)
	{
		if(_imgUrls != null)
		{
			imgUrls = _imgUrls;
			// A later call replaces the pages and dots of the one before.
			views.clear();
			layoutShowPoint.removeAllViews();
			if(isPointOut)
			{
				imgs = new ArrayList<ImageView>();
			}
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					                                                     LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 0, 5, 0);
		
			for(int i=0;i<imgUrls.length;++i)
			{	
				if(isPointOut)
				{
					//圆点图标处理
					ImageView img = new ImageView(context);
					if(i == 0)
					{
						img.setBackgroundResource(R.drawable.page_num_yellow);
					}
					else
					{
						img.setBackgroundResource(R.drawable.page_num_white);
					}
					img.setLayoutParams(params);
					imgs.add(img);
					layoutShowPoint.addView(img);
				}
				
				//广告图处理
				ImageView imgView = new ImageView(context);
				// Height is Constant.H times 3, then divided by 11 in integer arithmetic, so 1100
				// gives 300.
				imgView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Constant.H * 3 / 11));
				imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				bitmapUtils.display(imgView, imgUrls[i]);
				
				final int position = i;
	            // The listener must already be set here; one set later through
	            // setMyOnClickListener is not attached to pages that already exist.
	            if(clickListener != null)
	            {
	            	imgView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{
							clickListener.onViewPagerClick(position);
						}	
					});
	            }
				
				views.add(imgView);
			}
			
			adapter = new PageAdapter(views);
			
			viewPage.setAdapter(adapter);
			viewPage.setOffscreenPageLimit(1);
			viewPage.setOnPageChangeListener(listener);
			
			//设置当前页面位置
			viewPage.setCurrentItem(0);
		}	
	}
	
	//初始化1，控制小圆点是否显示
	public void setData(String[] _imgUrls,boolean isPointOut)
	{
		this.isPointOut = isPointOut;
		setData(_imgUrls);
		if(!this.isPointOut && layoutShowPoint != null )
		{
			layoutShowPoint.setVisibility(GONE);
		}
		
	}
	
	//初始化2，第一重载，带监听事件，不带自动滚屏
	public void setData(String[] _imgUrls,MyViewPagerOnClick _Listener, boolean isPointOut)
	{
		// The listener and the flag are stored first because both are read while setData builds
		// the pages and dots.
		setMyOnClickListener(_Listener);
		this.isPointOut = isPointOut;
		setData(_imgUrls);
		if(!this.isPointOut && layoutShowPoint != null )
		{
			layoutShowPoint.setVisibility(GONE);
		}
	
	}
	
	//初始化3，第二重载，带监听事件，带自动滚屏
	public void setData(String[] _imgUrls,MyViewPagerOnClick _Listener, boolean isPointOut,int time)
	{
		setData(_imgUrls,_Listener,isPointOut);

		this.sleepTime = time;
		thread = new Thread(this);
		// A thread is created on every call but started only for two or more images. An earlier
		// running thread stops at its next loop check because the field now names the new one.
		if(_imgUrls != null && _imgUrls.length > 1)
		{
			thread.start();
		}
	}
	
	//监听初始化
	public void setMyOnClickListener(MyViewPagerOnClick _Listener)
	{
		clickListener = _Listener;
	}
	
	//向左滚屏
	public void leftScroll()
	{
		if(viewPage != null)
		{
			curPosition--;
			// With three pages at 0, curPosition becomes -1, page 2 is shown, and onPageSelected
			// then sets curPosition to 2.
			viewPage.setCurrentItem(curPosition < 0 ? maxPage - 1 : curPosition);
		}
	}
	
	//向右滚屏
	public void rightScroll()
	{
		if(viewPage != null)
		{
			curPosition++;
			// With three pages at 2, curPosition becomes 3, which is not below maxPage, so page 0
			// is shown and onPageSelected resets curPosition to 0.
			viewPage.setCurrentItem(curPosition >= maxPage ? 0 : curPosition);
		}
	}
	
	//设置当前页面位置
	public void setCurrentPage(int position)
	{
		if(imgUrls!=null)
		{
			viewPage.setCurrentItem(position);
		}
	}
	
	/**
	 * 核心处理适配器
	 */
	class PageAdapter extends PagerAdapter
	{
		List<View> views;
		public PageAdapter(List<View> views){
			this.views = views;
		}
		
		@Override
		public int getCount() 
		{
			int pageCount = 0;
			if(views == null)
			{
				pageCount = 0;
			}
			else
			{
				pageCount = views.size();
			}
			maxPage = pageCount;
			return pageCount;
		}

		@Override
		public CharSequence getPageTitle(int position) 
		{
			return null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) 
		{
			try
			{
				((ViewPager) container).addView(views.get(position % views.size()), 0);	
			}
			catch(Exception e)
			{
				
			}
			
			// The page view itself is the key object, matched by identity in isViewFromObject; the
			// modulo keeps the index inside the list.
			return views.size()>0?views.get(position % views.size()):null;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) 
		{
			
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) 
		{
			return view == object;
		}
	}
	
	class PageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int position) 
		{
			
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
		{
				
		}

		@Override
		public void onPageSelected(int position) 
		{
			curPosition = position;
			if(isPointOut && imgs!=null)
			{
				for(int i=0;i<imgs.size();++i)
				{
					ImageView img = imgs.get(i);
					int x = position % imgs.size();
					// Only dot x gets the yellow background and every other dot is reset to white;
					// x equals position while dots and pages match in count.
					img.setBackgroundResource(x != i?R.drawable.page_num_white:R.drawable.page_num_yellow);
				}
			}	
		}
	}
	
	/**
	 * 释放内存
	 */
	public void clearMemory()
	{
		// Clearing isRun and interrupting wakes the thread from sleep, and nulling the field fails
		// its identity check, so the loop ends.
		if(thread!=null)
		{
			isRun = false;
			thread.interrupt();
			thread = null;
		}
		
		clickListener = null;
		context = null;
		
		viewPage = null;
		adapter = null;
		
		if(views!=null)
		{
			views.clear();
			views = null;
		}
		
		if(imgs!=null)
		{
			imgs.clear();
			imgs = null;
		}
		
		listener = null;
		layoutShowPoint = null;		
		imgUrls = null;
		handler = null;
	}
	
	//线程处理
	@Override
	public void run() 
	{
		
		Thread thisThread = Thread.currentThread();
		// The loop ends when clearMemory clears isRun, when an interrupt is pending, or when
		// thread no longer names this thread.
		while(isRun && !Thread.interrupted() && thisThread == thread)
		{
			try
			{
				Thread.sleep(sleepTime * 1000);
			}
			catch(InterruptedException e)
			{
				// When the field still names this thread, setting again the interrupt flag that
				// the exception cleared lets Thread.interrupted end the loop.
				if(thread != null)
				{
					thread.interrupt();
				}	
			}
			// Read once: clearMemory may clear the field from the main thread meanwhile.
			Handler h = handler;
			if(h!=null)
			{
				h.sendMessage(Message.obtain(h));
			}
		}		
	}
	
	/**
	 * 消息处理
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			rightScroll();
		}
	};
	
}
