/*
 * Keeps one lazily created xUtils BitmapUtils image loader for the app, reached through
 * getInstance and then getBitmapUtils.
 */
package com.welvinia.paopao.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.lidroid.xutils.BitmapUtils;
import com.welvinia.paopao.R;

public class BitmapHelp {
	private static BitmapHelp bitmapHelp;
	private BitmapUtils bitmapUtils;
	
	public static BitmapHelp getInstance(){
		if(null == bitmapHelp){
			bitmapHelp = new BitmapHelp();
		}
		return bitmapHelp;
	}
	
	private BitmapHelp(){}
	
	public BitmapUtils getBitmapUtils(Context appContext){
		// Only the first call builds and configures the loader with its Context; later calls
		// return that same instance and ignore their argument.
		if(null == bitmapUtils){
			bitmapUtils = new BitmapUtils(appContext);
			//默认显示的图片
			bitmapUtils.configDefaultLoadingImage(R.color.base_bg_color);
	        //加载失败显示的图片
	        bitmapUtils.configDefaultLoadFailedImage(R.color.base_bg_color);
	        //图片的编码
	        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		}
		return bitmapUtils;
	}
}
