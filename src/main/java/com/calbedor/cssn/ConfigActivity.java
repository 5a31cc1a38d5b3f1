/*
 * Builds the settings screen: a back button, the installed version name, entries that open
 * SearchActivity, CollectionsListActivity and AboutActivity, a cache-clear entry with its current
 * size, and an offline-mode toggle. All wiring happens once, in initView during onCreate. Cache
 * and offline state are kept by Tool; this screen reads them into labels and writes them back on
 * click.
 */
package com.calbedor.cssn;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.util.Tool;

public class ConfigActivity extends Activity{
	
	//显示缓存大小
	private TextView cacheSizeView;
	//显示离线模式状态
	private TextView offlineStateView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_activity);
		initView();
	}
	
	private void initView() {
		//标题栏返回按钮
		ImageView backView = (ImageView) findViewById(R.id.back_iv);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//设置当前版本
		TextView currentVersionView = (TextView) findViewById(R.id.current_version_tv);
		currentVersionView.setText("当前版本 V"+getVersion());
		//*************搜索布局--start*****************
		View searchView=findViewById(R.id.config_search_layout);
		searchView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(ConfigActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
		//*************搜索布局--end*****************
		
		//*************收藏布局--start*****************
		View collectView=findViewById(R.id.config_collect_layout);
		collectView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(ConfigActivity.this, CollectionsListActivity.class);
				startActivity(intent);
			}
		});
		//*************收藏布局--end*****************
		
		//*************清除缓存布局--start*****************
		View cacheClearView=findViewById(R.id.config_clear_layout);
		// The listener reads cacheSizeView only at click time. By then initView has finished and
		// assigned that field further down.
		cacheClearView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//调用清除缓存方法，将内部缓存与外部缓存分别清除
				Tool.clearCacheData(ConfigActivity.this);
				// After clearing, the label shows a fixed "0b" rather than measuring again with
				// Tool.getCacheSize.
				cacheSizeView.setText("0b");
			}
		});
		
		//获取内部缓存与外部缓存的大小
		cacheSizeView=(TextView)findViewById(R.id.clear_cache_size_tv);
		cacheSizeView.setText(Tool.getCacheSize());
		//*************清除缓存布局--end*****************
		
		//*************离线模式布局--start*****************
		offlineStateView=(TextView)findViewById(R.id.offline_state_tv);
		// The label shows the stored offline flag as it reads when the screen opens.
		if(Tool.isOffline(this)){
			offlineStateView.setText("已开启");
		}else{
			offlineStateView.setText("未启用");
		}
		View offlineView=findViewById(R.id.config_offline_layout);
		offlineView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//点击后，如离线模式已开启，则取消开启
				if(Tool.isOffline(ConfigActivity.this)){
					Tool.setOffline(ConfigActivity.this, false);
					offlineStateView.setText("未启用");
				//如果未开启，则开启
				}else{
					Tool.setOffline(ConfigActivity.this, true);
					offlineStateView.setText("已开启");
				}
			}
		});
		//*************离线模式布局--end*****************
		
		//***************关于布局---start******************
		View aboutView=findViewById(R.id.config_about_layout);
		aboutView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(ConfigActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});
		//***************关于布局---end******************
	}
	
	/**
	 * 获取软件版本
	 * @return 版本名，获取失败时为空字符串
	 */
	private String getVersion() {
		// With this empty default, a failed lookup renders the title as just "当前版本 V".
		String version = "";
		try {
			PackageManager packageManager = getPackageManager();
			// The lookup uses this package's fixed name with no flags; only versionName is taken
			// from the result.
			PackageInfo packageInfo = packageManager.getPackageInfo(
					"com.calbedor.cssn", 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	@Override
	public void finish(){
		// Adds nothing to Activity.finish, so closing behaves as the default.
		super.finish();
	}
}
