/*
 * Shows a splash image for two seconds, then opens WCMMainActivity and closes itself. The image
 * URL comes from the "image_url" extra and is passed to AsyncImageLoader, whose immediate return
 * value is set on the view straight away.
 */
package com.calbedor.cssn;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.calbedor.cssn.asyncimage.AsyncImageLoader;
import com.calbedor.cssn.asyncimage.MyImageCallback;

public class CoverActivity extends BaseActivity {
	/**
	 * 异步图片加载器
	 */
	protected AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cover_activity);
		ImageView advView = (ImageView) findViewById(R.id.imageView);

		AsyncImageLoader imageLoader = new AsyncImageLoader(
				getApplicationContext());
		String imageUrl = getIntent().getStringExtra("image_url");
		advView.setTag(imageUrl);
		Bitmap bitmap = imageLoader.loadBitmap(imageUrl, 9999,
				advView, new MyImageCallback());
		advView.setImageBitmap(bitmap);

		// 延迟两秒执行后续任务
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 用户已按返回键离开时不再打开主页面
				if (!isFinishing()) {
					startMainActivity();
				}
			}
		}, 2000);
	}

	private void startMainActivity() {
		Intent mainIntent = new Intent(this, WCMMainActivity.class);
		startActivity(mainIntent);
		// Finishing right after starting the main screen takes the splash off the back stack, so
		// going back does not return to it.
		finish();
	}
}
