/*
 * Builds the app's first-level tab screen: onCreate sets the header title, creates a main-thread
 * Handler, then starts a worker thread that loads first-level channels through ChannelService and
 * posts them as message 1. The handler turns each channel, up to AppConstants.CHANNEL_NAV_SHOW_NUM
 * of them, into a tab whose intent starts the activity ListTypeHelper picks for the channel type,
 * then appends fixed search and more tabs. initHandler must run before initTabs, because the
 * worker thread reads the handler field. The options menu offers about and exit through Tool.
 */
package com.calbedor.cssn;

import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calbedor.cssn.manage.ServerConfigInfoHelper;
import com.calbedor.listtype.ListTypeHelper;
import com.calbedor.persistent.Channel;
import com.calbedor.service.ChannelService;
import com.calbedor.util.AppConstants;
import com.calbedor.util.CMyLog;
import com.calbedor.util.FileHelper;
import com.calbedor.util.StringHelper;
import com.calbedor.util.Tool;
import com.calbedor.view.CMyTextView;

import java.util.List;

/**
 * 应用主入口Activity，显示一级标签
 */
public class WCMAppActivity extends TabActivity
{
  private static final String TAG = "WCMAppActivity";

  /**
   * Created in onCreate on the main thread, so handleMessage runs there and may touch the TabHost;
   * the loading thread in initTabs posts to it.
   */
  private Handler handler = null;

  private LayoutInflater m_oLayoutInflater = null;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);

    // 初始化头部信息
    this.initHeaderTitle();

    // 初始化Tab
    m_oLayoutInflater = LayoutInflater.from(this);

    initHandler();
    // 初始化标签TabChannel
    initTabs();

    ActivityManager.getInstance().addActivity(this);

  }

  private void initHeaderTitle()
  {
    CMyTextView oHeaderTitle = (CMyTextView) findViewById(R.id.header_title);
    String sHeaderTitle = null;
    try
    {
      // A failed lookup is only logged; the empty check below then falls back to the app_name
      // resource.
      sHeaderTitle = ServerConfigInfoHelper.getConfigInfo(this
          .getApplicationContext(), "appname");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    if (StringHelper.isEmpty(sHeaderTitle))
    {
      // 配置项中没找到应用名称设置，则取默认的Res中的字符串配置
      sHeaderTitle = this.getResources().getString(R.string.app_name);
    }
    // The title is passed through CMyTextView.filterString with the view's own max length before
    // display.
    int maxlength = oHeaderTitle.getMaxLength();
    oHeaderTitle.setText(CMyTextView.filterString(sHeaderTitle, maxlength));
  }

  /**
   * 初始化下方的标签列表
   */
  private void initTabs()
  {
    // Channel loading runs off the main thread; the result, null if loading threw, is handed back
    // as message 1, and all tab building happens in the handler.
    new Thread(new Runnable()
    {
      public void run()
      {
        ChannelService channelService = new ChannelService(
            getApplicationContext());
        List<Channel> oFirstLevelChanList = null;
        try
        {
          oFirstLevelChanList = channelService.getFirstlevelChannels();
        }
        catch (Exception e1)
        {
          e1.printStackTrace();
        }

        // 发送消息
        Message msg = handler.obtainMessage(1);
        msg.obj = oFirstLevelChanList;
        handler.sendMessage(msg);

      }
    }).start();
  }

  /**
   * 初始化Handler
   */
  protected void initHandler()
  {
    handler = new Handler()
    {
      @Override
      public void handleMessage(Message msg)
      {

        switch (msg.what)
        {
        case 1:
          TabHost tabHost = getTabHost();

          Channel oChannel;
          Class oTargetClass;
          Intent intent = null;
          TabHost.TabSpec spec = null;

          ChannelService channelService = new ChannelService(
              getApplicationContext());
          List<Channel> oFirstLevelChanList = (List<Channel>) msg.obj;

          try
          {
            int nChannelId = 0;
            String sChannelName;
            String sChannelType;
            String sTabIconPath;

            // Stops at whichever is smaller, the list size or CHANNEL_NAV_SHOW_NUM. If the list is
            // null, size() throws inside this try, the catch logs it, and only the search and more
            // tabs are added.
            for (int index = 0; index < oFirstLevelChanList.size()
                && index < AppConstants.CHANNEL_NAV_SHOW_NUM; ++index)
            {

              oChannel = oFirstLevelChanList.get(index);
              sChannelName = oChannel.getName();
              sChannelType = oChannel.getType();
              nChannelId = oChannel.getId();

              oTargetClass = ListTypeHelper.getActivityClass(
                  getApplicationContext(), sChannelType);
              intent = new Intent().setClass(WCMAppActivity.this,
                  oTargetClass);

              Bundle oBundle = new Bundle();
              // The channel id is also the tab tag below; the target activity receives it as an
              // extra together with HostPage set to true.
              oBundle.putInt("ChannelId", nChannelId);
              oBundle.putBoolean("HostPage", true);
              intent.putExtras(oBundle);

              // The icon path comes from ChannelService; getTitleView applies it only when the
              // file exists.
              sTabIconPath = channelService.getChannelIconPath(oChannel);

              spec = tabHost.newTabSpec(String.valueOf(nChannelId))
                  .setIndicator(getTitleView(sChannelName, sTabIconPath))
                  .setContent(intent);
              tabHost.addTab(spec);

            }
          }
          catch (Exception e1)
          {
            // An exception for one channel ends the loop; tabs already added stay, and the fixed
            // tabs below are still appended.
            e1.printStackTrace();
          }

          // 加入搜索，id为-1
          Intent searchintent = new Intent().setClass(WCMAppActivity.this,
              SearchActivity.class);
          // Tags -1 and -2 keep the fixed tabs apart from channel tabs, whose tags are channel
          // ids. E.g. with two channels the bar reads channel, channel, search, more.
          spec = tabHost.newTabSpec("-1").setIndicator(
              getTitleView("搜索", R.drawable.tab_ic_search)).setContent(
              searchintent);
          tabHost.addTab(spec);

          // 加入更多，id为-2
          Intent moreintent = new Intent().setClass(WCMAppActivity.this,
              ConfigActivity.class);
          spec = tabHost.newTabSpec("-2").setIndicator(
              getTitleView("更多", R.drawable.tab_ic_more)).setContent(
              moreintent);
          // After this, tab 0 is the first channel tab, or the search tab when no channel tab was
          // added, and that is what setCurrentTab(0) opens.
          tabHost.addTab(spec);

          // 设置默认打开第一栏
          tabHost.setCurrentTab(0);

          break;

        default:
          break;
        }

      }
    };
  }

  private View getTitleView(String _name, String _iconPath)
  {
    // Inflated without a parent so it can serve as a tab indicator; the icon keeps the layout's
    // default when no file exists at _iconPath.
    View v = m_oLayoutInflater.inflate(R.layout.bottom_tab_indicator, null);

    // 取对应的图标
    ImageView tabIcon = (ImageView) v.findViewById(R.id.tab_icon);
    TextView tabTitle = (TextView) v.findViewById(R.id.tab_title);

    // 判断图标URL是否存在
    if (FileHelper.fileExists(_iconPath))
    {
      // The local file path is parsed as a URI for setImageURI.
      Uri uri = Uri.parse(_iconPath);
      tabIcon.setImageURI(uri);
    }

    tabTitle.setText(_name);

    return v;
  }

  private View getTitleView(String _name, int _resource)
  { // 默认的标签设置
    // Same indicator layout as the other overload, but the icon is a drawable resource id; used
    // for the fixed search and more tabs.
    View v = m_oLayoutInflater.inflate(R.layout.bottom_tab_indicator, null);

    // 取对应的图标
    ImageView tabIcon = (ImageView) v.findViewById(R.id.tab_icon);
    TextView tabTitle = (TextView) v.findViewById(R.id.tab_title);

    tabIcon.setImageResource(_resource);

    tabTitle.setText(_name);

    return v;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    CMyLog.i(TAG, " Menu item Id:"+item.getItemId());
    // About and exit are handled here and return true; any other item goes to the superclass.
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
    // Returning true makes the inflated menu show.
    inflater.inflate(R.menu.menu, menu);
    return true;
  }

}
