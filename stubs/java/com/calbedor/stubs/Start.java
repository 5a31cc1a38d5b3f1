// The start: runs the app the way its host (an Android device) does, on Robolectric. It starts the
// portal stand-in, builds each launcher activity named by -Dlauncher (default SplashActivity; a
// list such as SplashActivity,WCMAppActivity launches the app again after the first launch),
// lets each screen do its work, and prints every screen that opens in turn: its class and the
// texts it shows. For a tab screen the host starts the current tab's activity. It is no test.
package com.calbedor.stubs;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public class Start {
	public static void main(String[] args) throws Exception {
		PortalServer.start();
		Result r = JUnitCore.runClasses(Host.class);
		for (Failure f : r.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Host {
		@Test
		public void run() throws Exception {
			for (String launcher : System.getProperty("launcher", "SplashActivity").split(",")) {
				launch(new Intent(Intent.ACTION_MAIN).setClassName("com.calbedor.cssn", "com.calbedor.cssn." + launcher));
			}
		}

		private static void launch(Intent intent) throws Exception {
			for (int i = 0; intent != null && i < 6; i++) {
				Activity a = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
						.setup().get();
				for (int t = 0; t < 50; t++) { // background work, and 5 s of the app's clock
					Thread.sleep(40);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				}
				StringBuilder texts = new StringBuilder();
				collect(a.getWindow().getDecorView(), texts);
				System.out.println("== " + a.getClass().getSimpleName() + ":" + texts);
				intent = shadowOf(a).getNextStartedActivity();
				if (intent == null && a instanceof TabActivity) {
					TabHost tabs = ((TabActivity) a).getTabHost();
					intent = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
				}
			}
		}

		private static void collect(View v, StringBuilder out) {
			if (!v.isShown()) {
				return;
			}
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				out.append(" [").append(((TextView) v).getText()).append(']');
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					collect(((ViewGroup) v).getChildAt(i), out);
				}
			}
		}
	}
}
