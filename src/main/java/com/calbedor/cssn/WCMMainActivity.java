/*
 * Hosts the home screen: a sliding side menu holding a MenuFragment, and a channel strip whose
 * tabs TabsAdapter binds to a ViewPager of ListBaseFragment pages. onCreate builds the menu, then
 * the layout and the adapter, then one tab per channel from ChannelService.getChannelList.
 * initLayout must run before initTabs, because the adapter it creates receives the tabs. The
 * selected tab is kept across state saves and pauses, and an OK return from ChannelEditActivity
 * rebuilds every tab in the new order.
 */
package com.calbedor.cssn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calbedor.cssn.adapter.TabsAdapter;
import com.calbedor.fragment.ListBaseFragment;
import com.calbedor.fragment.MenuFragment;
import com.calbedor.persistent.Channel;
import com.calbedor.service.ChannelService;
import com.calbedor.slidingmenu.app.SlidingFragmentActivity;
import com.calbedor.slidingmenu.lib.SlidingMenu;
import com.calbedor.util.CMyLog;
import com.calbedor.util.Tool;

import java.util.List;

/** 应用首页 */
public class WCMMainActivity extends SlidingFragmentActivity
{

  private final String TAG = getClass().getName();

  public static final String CHANNEL_CHANGED_ACTION = "channels_changed";

  /** 频道编辑页面请求码 */
  public final int CHANNEL_EDIT_REQUEST = 1;

  /** 频道导航显示栏 */
  private HorizontalScrollView mChannelScrollView;
  
  /** 频道导航上打开频道编辑页面的按钮 */
  private ImageView mAddChannelView;

  /** 打开首页菜单的按钮 */
  private ImageView mConfigView;

  /**
   * Tab index recorded in onPause and reapplied in onResume when it is not zero.
   */
  private int mCurrentIndex = 0;

  private List<Channel> mDataList;

  /** 频道显示页面的TabHost */
  private TabHost mTabHost;

  /** 用来管理频道内容显示页面的TabAdapter */
  private TabsAdapter mTabsAdapter;

  /** 频道内容显示页面的ViewPager */
  private ViewPager mContentViewPager;

  private ChannelService channelService;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setBehindContentView(R.layout.menu_fragment);
    // Only on a fresh start; after recreation the fragment manager restores the menu fragment
    // itself.
    if (savedInstanceState == null)
    {
      FragmentTransaction t = this.getSupportFragmentManager()
          .beginTransaction();
      Fragment toolBarFragment = new MenuFragment();
      t.replace(R.id.menu_fragment, toolBarFragment);
      t.commit();
    }

    // 设置左右侧滑菜单
    this.initSlideMenu();

    setContentView(R.layout.main_app);

    channelService = new ChannelService(getApplicationContext());
    // 初始化界面
    this.initLayout();

    // 设置频道
    this.initTabs();

    // Runs after initTabs so the saved index points into tabs that already exist; the "index" key
    // is written in onSaveInstanceState.
    if (savedInstanceState != null)
    {
      mTabHost.setCurrentTab(savedInstanceState.getInt("index"));
    }
  }

  private void initSlideMenu()
  {
    // 初始化左右滑动菜单
    SlidingMenu menu = getSlidingMenu();
    menu.setMode(1);
    menu.setBehindWidthRes(R.dimen.slidingmenu_width);
    menu.setTouchModeAbove(0);
    menu.setTouchmodeMarginThreshold(getResources().getDimensionPixelSize(
        R.dimen.slidingmenu_touch_threshold));
  }

  private void initLayout()
  {
    // 绑定导航显示栏上的 频道编辑页面的按钮
    mAddChannelView = (ImageView) findViewById(R.id.main_add_channel_iv);
    mAddChannelView.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View arg0)
      {
        // 打开频道编辑页面
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ChannelEditActivity.class);
        // The request code lets onActivityResult recognise this result and rebuild the tabs.
        startActivityForResult(intent, CHANNEL_EDIT_REQUEST);

      }
    });

    // 绑定导航显示栏上的 打开首页菜单的按钮
    mConfigView = (ImageView) findViewById(R.id.main_menu_iv);
    mConfigView.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View arg01)
      {
        // 打开或关闭侧滑菜单
        toggle();
      }

    });

    // 初始化中间部分的频道内容显示页面
    mTabHost = (TabHost) findViewById(android.R.id.tabhost);
    // setup() is required on a TabHost found by id before tabs can be added to it.
    mTabHost.setup();

    mChannelScrollView = (HorizontalScrollView) findViewById(R.id.channel_scrollview);

    mContentViewPager = (ViewPager) findViewById(R.id.content_vp);

    // Created once here; initTabs and onActivityResult add and remove all tabs through it.
    mTabsAdapter = new TabsAdapter(this, mTabHost, mContentViewPager, mChannelScrollView, this.getSlidingMenu());
  }

  private void initTabs()
  {
    // The list is re-read on each call, so after channel editing the new order is used. Each
    // channel's name is both the strip label and the tab tag.
    mDataList = channelService.getChannelList();
    // 遍历，设置Tab
    for (int i = 0; i < mDataList.size(); i++)
    {
      Channel channel = mDataList.get(i);
      View view = WCMMainActivity.this.getLayoutInflater().inflate(
          R.layout.top_navigation_item, null);
      TextView title_tv = (TextView) view
          .findViewById(R.id.channel_navigate_item_title);
      title_tv.setText(channel.getName());
      String channelName = channel.getName();
      String channelType = channel.getType();
      int channelId = channel.getId();

      Bundle bundle = new Bundle();
      // These extras are handed to addTab together with the ListBaseFragment class for the
      // channel's page.
      bundle.putInt("ChannelId", channelId);
      bundle.putString("ChannelType", channelType);
      bundle.putString("ChannelName", channelName);

      // 设置Tab监听器
      mTabsAdapter.addTab(mTabHost.newTabSpec(channelName),
          ListBaseFragment.class, bundle, view);
    }

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    CMyLog.i(TAG, " Menu item Id:" + item.getItemId());
    // About and exit return true; other items go to the superclass.
    switch (item.getItemId())
    {
    case R.id.about:
      Tool.showAbout(this);
      break;
    case R.id.exit:
      Tool.exit(this);
      break;
    default:
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu, menu);
    return true;
  }

  @Override
  public void onBackPressed()
  {
    // Back does not just finish this activity; it takes the same exit path as the exit menu item.
    Tool.exit(this);
  }


  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putInt("index", mTabHost.getCurrentTab());
  }

  @Override
  protected void onPause()
  {
    // E.g. leaving with tab 3 selected stores 3, and onResume selects it again; index 0 is never
    // reapplied.
    mCurrentIndex = mTabHost.getCurrentTab();
    super.onPause();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    if (mCurrentIndex != 0)
    {
      // 恢复暂停前选中的频道
      mTabHost.setCurrentTab(mCurrentIndex);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Only an OK result from channel editing rebuilds. onActivityResult runs before onResume, so
    // the rebuilt strip then gets the mCurrentIndex from before the edit page opened, if it is not
    // zero.
    if (requestCode == CHANNEL_EDIT_REQUEST && resultCode == RESULT_OK)
    {
      //重新加载频道顺序
      mTabsAdapter.removeAllTabs();
      initTabs();
    }
    else
    {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

}
