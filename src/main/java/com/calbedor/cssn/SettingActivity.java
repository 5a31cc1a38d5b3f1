/*
 * Settings screen: reads the saved push switch from SharedPreferences and the cache size and
 * offline state from Tool, then shows them in the views. Listeners write changes straight back,
 * clear the cache or browsing history, or open the about screen. While the activity is started, a
 * receiver listens for UPDATE_CACHE_SIZE_ACTION and resets the cache label. In onCreate, initViews
 * must run first because the other steps use the fields it fills.
 */
package com.calbedor.cssn;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.cssn.db.ArticleService;
import com.calbedor.util.Tool;

public class SettingActivity extends BaseActivity {
	private ImageView returnView;//返回按钮
	/**
	 * Name of the SharedPreferences file holding the push switch; IS_PUSH is the key inside it.
	 */
	public static final String SWITCH_INFO_PUSH = "switch_info_push";//是否推送SharePreference
	public static final String IS_PUSH = "is_push";//是否推送SharePreference的键
	private CheckBox infoPushCheckBox; //是否推送
	private CheckBox offlineStateView;//离线阅读状态
	private RelativeLayout clearLayout;//清空所有缓存
	private TextView cacheSizeView;//缓存大小
	private RelativeLayout clearHistoryLayout;//清空浏览记录
	private RelativeLayout aboutLayout;//关于我们
	public static final String UPDATE_CACHE_SIZE_ACTION = "update_cache_size";//更新缓存文件大小广播
	/**
	 * A new receiver is created in each onStart and unregistered in onStop, so one is registered
	 * only while the screen is started.
	 */
	private UpdateCacheReceiver mUpdateCacheReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		initViews();
		// The saved state is shown before the listeners are attached, so the initial setChecked
		// calls do not trigger the write-back handlers.
		setSettings();
		setOnClickListeners();
		ActivityManager.getInstance().addActivity(this);
	}

	/**
	 * 初始化Views
	 */
	private void initViews() {
		returnView = (ImageView) findViewById(R.id.return_view);
		infoPushCheckBox = (CheckBox) findViewById(R.id.info_push_check);
		offlineStateView = (CheckBox) findViewById(R.id.offline_state_tv);
		clearLayout = (RelativeLayout) findViewById(R.id.config_clear_layout);
		cacheSizeView = (TextView) findViewById(R.id.clear_cache_size_tv);
		clearHistoryLayout = (RelativeLayout) findViewById(R.id.config_clear_history_layout);
		aboutLayout = (RelativeLayout) findViewById(R.id.config_about_layout);
	}
	
	/**
	 * 将已保存的设置显示到界面
	 */
	private void setSettings() {
		SharedPreferences infoPushSP = getSharedPreferences(SWITCH_INFO_PUSH,Context.MODE_PRIVATE);
		// Defaults to true, so push is on until the user first turns it off.
		boolean isPush = infoPushSP.getBoolean(IS_PUSH, true);
		infoPushCheckBox.setChecked(isPush);
		cacheSizeView.setText(Tool.getCacheSize());
		offlineStateView.setChecked(Tool.isOffline(getApplicationContext()));
	}

	/**
	 * 设置OnClickListener事件
	 */
	private void setOnClickListeners() {
		returnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		
		infoPushCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				SharedPreferences infoPushSP = getSharedPreferences(SWITCH_INFO_PUSH,Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = infoPushSP.edit();
				edit.putBoolean(IS_PUSH, isChecked);
				// commit writes synchronously on the UI thread, and its boolean result is ignored.
				edit.commit();
			}
		});
		
		//点击选择离线阅读状态
		offlineStateView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// The offline flag is persisted through Tool on every toggle, with no confirmation
				// step.
				Tool.setOffline(SettingActivity.this, isChecked);
			}
		});
		
		//清空缓存
		clearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Nothing here refreshes cacheSizeView; the label changes only when an
				// UPDATE_CACHE_SIZE_ACTION broadcast reaches UpdateCacheReceiver.
				Tool.clearCacheData(SettingActivity.this);
			}
		});
		
		//清空浏览记录
		clearHistoryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
				builder.setTitle("清空浏览记录");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// History is removed only on the confirm button; there is no undo.
						ArticleService.deleteAll(SettingActivity.this);
					}
				});
				
				// A null listener means the cancel button just dismisses the dialog.
				builder.setNegativeButton("取消", null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		
		//关于我们
		aboutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SettingActivity.this,AboutActivity.class);
				startActivity(intent);
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
		mUpdateCacheReceiver = new UpdateCacheReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(UPDATE_CACHE_SIZE_ACTION);
		// Because registration happens in onStart, broadcasts sent while the activity is stopped
		// are missed, and setSettings runs only in onCreate, so the label is not recomputed on
		// return.
		registerReceiver(mUpdateCacheReceiver, filter);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Paired with the registration in onStart; removing either call would leak the receiver or
		// unregister one that was never registered.
		unregisterReceiver(mUpdateCacheReceiver);
	}
	
	/**
	 * 更新缓存文件大小广播接收器
	 *
	 */
	private class UpdateCacheReceiver extends BroadcastReceiver{
		

		@Override
		public void onReceive(Context context, Intent intent) {
			// The label is set to the fixed text "0b" rather than a recomputed size, assuming the
			// broadcast means the cache is now empty.
			cacheSizeView.setText("0b");
		}
		
	}
}
