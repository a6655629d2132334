/*
 * Shows one image, taken from the "imageurl" intent extra, in a draggable zoom view, and closes
 * when the surrounding layout or back is tapped. onCreate reads the extra before prepareView, so
 * the URL is known when loading starts. The view first takes half the screen width as its height.
 * When the loader delivers the bitmap, the inner listener resizes the view to the bitmap's aspect
 * ratio and passes it the screen size.
 */
package com.fennonor.mycardtoon.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;

import com.fennonor.android.DragImageView.DragImageView;
import com.fennonor.mycardtoon.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageViewZoomActivity extends BaseActivity implements View.OnClickListener {
	
	private DragImageView dragImageView;
	private LinearLayout layout;
	private String imageUrl="";
	private DisplayImageOptions options;
	//手机宽度
	private int window_width; 
	//手机高度
	private int window_height;
	//状态栏的高度
	private int state_height;
	private ViewTreeObserver viewTreeObserver;
	
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imageviewzoom_activity);
		getForIntent();
		prepareView();
	}

	//准备View
	private void prepareView(){
		Display display = this.getWindowManager().getDefaultDisplay();
		window_width = display.getWidth();
		window_height = display.getHeight();
		dragImageView=(DragImageView)this.findViewById(R.id.div_main);
		// This height is only a placeholder until the bitmap arrives, for example 360 px on a 720
		// px wide screen.
		dragImageView.setLayoutParams(new LinearLayout.LayoutParams(window_width, window_width * 1/2));
		layout = (LinearLayout)findViewById(R.id.linearlayout);
		layout.setOnClickListener(this);
		options=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.placeholder) //设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.placeholder)//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.placeholder) //设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)//设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)
		.build();//构建完成
		// A null or blank URL skips loading entirely, so the view stays empty instead of showing
		// the placeholder.
		if(imageUrl!=null&&imageUrl.trim().length()>0){
			imageLoader.displayImage(imageUrl, dragImageView,options,new ImageLoadingListener());
		}
		dragImageView.setmActivity(this);
	}

	//获得传入的字段
	private void getForIntent() {
	    imageUrl=getIntent().getStringExtra("imageurl");
	}

	//重写点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	void reloadData() {
		return;
		
	}
	@Override
	void backClicked() {
		 finish(); 
		
	}
	//图片加载监听
	private  class ImageLoadingListener extends SimpleImageLoadingListener{
		@Override
		public void onLoadingComplete(String imageUri, View view,
		        Bitmap loadedImage) {
			if (loadedImage != null) {
				float bmHeight = loadedImage.getHeight();
				float bmWidth = loadedImage.getWidth();
				// Scales the height by the same factor that stretches the bitmap to screen width.
				// Because bmWidth is a float, the division does not truncate. Example: a 400x300
				// bitmap on a 1080 px screen gives 300*2.7 = 810 px.
				float ivHeight = bmHeight*(window_width / bmWidth);
				dragImageView.setLayoutParams(new LinearLayout.LayoutParams(window_width,(int)ivHeight));
				// Hands the view the screen dimensions, not the bitmap's, as its bounds for
				// dragging and zooming.
				dragImageView.setImageBitMapWh(window_width, window_height);
				dragImageView.setmActivity(ImageViewZoomActivity.this);
		    	dragImageView.setImageBitmap(loadedImage);
		    	}
		}
		}
}
