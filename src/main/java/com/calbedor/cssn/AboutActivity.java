/*
 * Shows the about page: onCreate inflates the layout, fills the version label from the app's own
 * versionName, and wires the return view to close the page.
 */
package com.calbedor.cssn;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/** 关于：应用名称与版本 */
public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		try {
			// Flag 0 asks for no extra package details, because only versionName is read; a
			// versionName of "1.2" is shown as 版本 V1.2.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.about_version_tv)).setText("版本 V" + version);
		} catch (PackageManager.NameNotFoundException e) {
			// 自己的包总能找到
		}
		findViewById(R.id.return_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
