/*
 * Shows up to three maps for one channel as tabs. onCreate reads the ChannelId extra, loads the
 * channel for the header, creates a main-thread handler, then starts a worker thread. That thread
 * refreshes the channel's map.xml from the server when needed, parses it with MapInfoHelper and
 * posts the list as message 1. The handler turns each entry into a tab starting BaiduMapsActivity
 * with title, latitude and longitude. initHandler must run before initTabs, since the worker reads
 * the handler field.
 */
package com.calbedor.cssn;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.cssn.manage.MapInfoHelper;
import com.calbedor.cssn.manage.SysSettingHelper;
import com.calbedor.cssn.manage.UpdateTimeManage;
import com.calbedor.persistent.Channel;
import com.calbedor.persistent.MapInfo;
import com.calbedor.service.ChannelService;
import com.calbedor.util.FileHelper;
import com.calbedor.util.HttpClient;
import com.calbedor.util.StringHelper;
import com.calbedor.util.Tool;
import com.calbedor.view.CMyTextView;

import java.io.File;
import java.util.List;

/**
 * 地图首页面，加载地图，同时显示不同标签，不同标签显示不同地图
 */
public class WCMMapActivity extends TabActivity
{
  /**
   * Main-thread handler shared with the loading thread; it is set before that thread starts.
   */
  private Handler handler = null;
  private LayoutInflater m_oLayoutInflater = null;
  /**
   * Channel id from the launching intent, used for the header lookup and for every map path.
   */
  private int m_nChannelId = 0;
  private Channel m_oChannel = null;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.map_layout);
    m_oLayoutInflater = LayoutInflater.from(this);
    Intent intent = this.getIntent();
    m_nChannelId = intent.getExtras().getInt("ChannelId");

    ChannelService channelService = new ChannelService(this
        .getApplicationContext());
    try
    {
      // initHead reads this channel's name; with no channel the title stays empty.
      m_oChannel = channelService.findById(m_nChannelId);
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
    }

    initHead();
    initHandler();
    initTabs();
    ActivityManager.getInstance().addActivity(this);
  }

  /**
   * 初始化下方的标签列表
   */
  private void initTabs()
  {
    new Thread(new Runnable()
    {
      public void run()
      {

        ChannelService channelService = new ChannelService(
            getApplicationContext());

        try
        {
          channelService.findById(m_nChannelId);
        }
        catch (Exception e1)
        {
          e1.printStackTrace();
        }

        List<MapInfo> aMapInfo = null;

        try
        {
          // The server path is the server channel path with map.xml appended directly; the local
          // copy sits in the channel's local directory next to lmt.txt.
          String sServerPath = channelService.getServerChannelPath(m_nChannelId)
              + "map.xml";
          
          //地图存放目录
          String sChannelLocalPath = channelService.getLocalChannelPath(m_nChannelId);
          String sMapFileUrl = sChannelLocalPath + File.separator + "map.xml";

          String sServerUpdateTime = "";
          // In offline mode or with no network every download step is skipped, and the cached
          // map.xml, if any, is parsed as is.
          if (!SysSettingHelper.isOffline(WCMMapActivity.this)
              && Tool.checkNetWork(getApplicationContext()))
          {
            // 判断是否需要从服务器获取地图文件
            boolean bLoadFromServer = false;
            // With no local copy the file is downloaded. Otherwise lmt.txt holds the server time
            // saved at the last download, and UpdateTimeManage.isNeedUpdate compares it with the
            // current server time.
            if (!FileHelper
            .fileExists(sMapFileUrl))
            {
              bLoadFromServer = true;
            }
            else
            {
              String sLocalUpdateTime = UpdateTimeManage.getLocalUpdateTime(
                  sChannelLocalPath + File.separator + "lmt.txt");
              sServerUpdateTime = UpdateTimeManage
                  .getChannelServerUpdateTime(getApplicationContext(),
                      m_nChannelId);
              bLoadFromServer = UpdateTimeManage.isNeedUpdate(
                  sLocalUpdateTime, sServerUpdateTime);
            }
            if (bLoadFromServer)
            {
              boolean bResult = HttpClient.post(sServerPath,
                  sMapFileUrl);
              // lmt.txt is written only after a successful download, so a failed one keeps the old
              // timestamp and the next visit checks again.
              if (bResult)
              {
                // 写入更新时间戳
                if (StringHelper.isEmpty(sServerUpdateTime))
                {
                  sServerUpdateTime = UpdateTimeManage
                      .getChannelServerUpdateTime(getApplicationContext(),
                          m_nChannelId);
                }
                // 存入下载时间
                FileHelper.writeFile(sChannelLocalPath + File.separator + "lmt.txt",
                    sServerUpdateTime, "utf-8");
              }
            }
          }

          // 解析地图文件
          aMapInfo = MapInfoHelper.getMapInfo(getApplicationContext(),
              sMapFileUrl);

        }
        catch (Exception e)
        {
          // Any failure in download or parsing sends null, which the handler reports as no map
          // info.
          aMapInfo = null;
        }

        // 发送消息
        Message msg = handler.obtainMessage(1);
        msg.obj = aMapInfo;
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
          String sName = null;
          String sPosition = null;
          String sTitle = null;
          Intent intent = null;
          TabHost.TabSpec spec = null;
          Bundle bundle = null;
          MapInfo oMapInfo = null;

          ChannelService channelService = new ChannelService(
              getApplicationContext());
          List<MapInfo> aMapInfo = (List<MapInfo>) msg.obj;
          // For a null or empty list a toast is shown and no tabs are added.
          if (aMapInfo == null || aMapInfo.size() == 0)
          {
            Toast.makeText(getApplicationContext(), "没有得到任何地图信息",
                Toast.LENGTH_SHORT).show();
            return;
          }

          try
          {
            // Only the first three entries become tabs; e.g. five entries give three tabs.
            int nSize = aMapInfo.size();
            // 显示3个地图
            if (nSize > 3)
            {
              nSize = 3;
            }

            for (int index = 0; index < nSize; ++index)
            {
              // 取Map地图数据
              oMapInfo = aMapInfo.get(index);
              sName = oMapInfo.getMapName();
              sPosition = oMapInfo.getMapPosition();
              sTitle = oMapInfo.getTitle();

              intent = new Intent().setClass(WCMMapActivity.this,
                  BaiduMapsActivity.class );
              bundle = new Bundle();
              intent.putExtras(bundle);
              // Position is read as latitude,longitude; e.g. "30.5,114.3" gives latitude 30.5 and
              // longitude 114.3. A missing comma or a non-number throws and ends the loop; tabs
              // added so far remain.
              String[] aPosition = sPosition.split(",");
              intent.putExtra("title", sTitle);
              intent.putExtra("latitude", Double
            	.parseDouble(aPosition[0]));
              intent.putExtra("longitude", Double
              	  .parseDouble(aPosition[1]));
              // The map name serves as both tab tag and label.
              spec = tabHost.newTabSpec(sName).setIndicator(
                  getTitleView(sName)).setContent(intent);
              tabHost.addTab(spec);

            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }

          // 设置默认打开第一栏
          tabHost.setCurrentTab(0);
          if (aMapInfo.size() == 1)
          {
            // The tab bar is hidden only when the full list has exactly one entry; TabHost.GONE is
            // the constant inherited from View.
            tabHost.getTabWidget().setVisibility(TabHost.GONE);
          }

          break;

        default:
          break;
        }
      }
    };
  }

  private View getTitleView(String _name)
  {
    // Text-only indicator layout, inflated without a parent.
    View v = m_oLayoutInflater.inflate(R.layout.text_bottom_tab, null);
    TextView tabTitle = (TextView) v.findViewById(R.id.tab_title);
    tabTitle.setText(_name);
    return v;
  }

  private void initHead()
  {
    RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.header);
    CMyTextView headText = (CMyTextView) this.findViewById(R.id.header_title);
    int maxlength = headText.getMaxLength();
    String sName = m_oChannel == null ? "" : m_oChannel.getName();
    headText.setText(CMyTextView.filterString(sName, maxlength));
    
    ImageView logoview = (ImageView) this.findViewById(R.id.logo);
    // The logo slot becomes a back button: its image is replaced and a click finishes this
    // activity.
    logoview.setImageResource(R.drawable.return_btn_press);
    logoview.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View arg0)
      {
         //关闭当前页面
          finish();

      }
    });
  }

}
