/*
 * Tests for the config and settings screens, the about page and the DashLine view. setUp writes a
 * three-byte config.xml under the root path, so the cache-size labels start at a known value.
 * text() reads a TextView's text. click() performs a click and then drains the main looper, so
 * posted work such as dialogs and label updates finishes before the assertions run. Offline state
 * is checked through SysSettingHelper, and history clearing through the row count of article_tb.
 */
package com.calbedor.cssn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.*;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calbedor.cssn.db.ArticleService;
import com.calbedor.cssn.manage.SysSettingHelper;
import com.calbedor.persistent.Document;
import com.calbedor.util.DatabaseHelper;
import com.calbedor.util.FileHelper;
import com.calbedor.util.FilePathHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

/** Issue 7: ConfigActivity, SettingActivity, AboutActivity, DashLine. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// "abc" is three bytes in UTF-8, which is why the cache labels read "3b" before clearing.
		FileHelper.writeFile(FilePathHelper.getRootFilePath() + "/config.xml", "abc", "utf-8");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void configShowsVersionCacheOfflineAndActs() {
		ConfigActivity a = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		assertEquals("当前版本 V1.0", text(a, R.id.current_version_tv));
		assertEquals("3b", text(a, R.id.clear_cache_size_tv));
		assertEquals("未启用", text(a, R.id.offline_state_tv));
		// Clearing the cache must reset the label to "0b" and leave the project file directory
		// empty.
		click(a, R.id.config_clear_layout);
		assertEquals("0b", text(a, R.id.clear_cache_size_tv));
		assertEquals(0, new File(FilePathHelper.getProjectFilePath()).list().length);
		// The offline row toggles: the first click enables offline mode and the second disables
		// it.
		click(a, R.id.config_offline_layout);
		assertTrue(SysSettingHelper.isOffline(ctx));
		assertEquals("已开启", text(a, R.id.offline_state_tv));
		click(a, R.id.config_offline_layout);
		assertFalse(SysSettingHelper.isOffline(ctx));
		// rows and pages are parallel arrays. Each click must start the page at the same index,
		// and each started intent is consumed in turn.
		int[] rows = { R.id.config_search_layout, R.id.config_collect_layout, R.id.config_about_layout };
		Class<?>[] pages = { SearchActivity.class, CollectionsListActivity.class, AboutActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(a, rows[i]);
			assertEquals(pages[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void settingStoresSwitchesAndShowsClearedCache() {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(a, R.id.info_push_check);
		// The read uses true as its default, so the assertion passes only if the click actually
		// stored false.
		assertFalse(ctx.getSharedPreferences(SettingActivity.SWITCH_INFO_PUSH, 0).getBoolean(SettingActivity.IS_PUSH, true));
		// On this screen the offline label itself is the toggle.
		click(a, R.id.offline_state_tv);
		assertTrue(SysSettingHelper.isOffline(ctx));
		assertEquals("3b", text(a, R.id.clear_cache_size_tv));
		click(a, R.id.config_clear_layout);
		assertEquals("0b", text(a, R.id.clear_cache_size_tv));
	}

	@Test
	public void historyClearedOnlyOnConfirm() {
		ArticleService.insert(ctx, new Document(101, "t", "http://m.portal.example/news/101.xml", "", "1"));
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The first pass presses cancel, so the next pass still counts one row. The second pass
		// confirms, which leaves zero rows.
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
			assertEquals(1, DatabaseUtils.queryNumEntries(new DatabaseHelper(ctx).getReadableDatabase(), "article_tb"));
			click(a, R.id.config_clear_history_layout);
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, DatabaseUtils.queryNumEntries(new DatabaseHelper(ctx).getReadableDatabase(), "article_tb"));
	}

	@Test
	public void aboutShowsNameAndVersion() {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(s, R.id.config_about_layout);
		// The about page is built from the intent the settings screen started, so it gets whatever
		// extras that screen passes.
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		for (String s2 : new String[] { "示例门户", "1.0" }) {
			ArrayList<View> found = new ArrayList<View>();
			// FIND_VIEWS_WITH_TEXT collects views whose text contains the string, so the name and
			// the version number are each checked separately.
			a.getWindow().getDecorView().findViewsWithText(found, s2, View.FIND_VIEWS_WITH_TEXT);
			assertFalse(s2, found.isEmpty());
		}
	}

	@Test
	public void dashLineDrawsGrayDashedVerticalPath() {
		final Object[] drawn = new Object[2];
		// onDraw is called directly on an anonymous Canvas whose drawPath only records its path
		// and paint, so nothing is rendered.
		new DashLine(ctx).onDraw(new Canvas() {
			@Override
			public void drawPath(Path p, Paint q) {
				drawn[0] = p;
				drawn[1] = q;
			}
		});
		RectF bounds = new RectF();
		((Path) drawn[0]).computeBounds(bounds, true);
		assertEquals(new RectF(0, 0, 0, 50), bounds);
		assertEquals(Color.GRAY, ((Paint) drawn[1]).getColor());
		assertTrue(((Paint) drawn[1]).getPathEffect() instanceof DashPathEffect);
	}
}
