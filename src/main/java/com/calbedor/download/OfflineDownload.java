/*
 * Downloads every channel's documents for offline use on a background thread while showing
 * progress in a notification. initDownloadArgs must run on the shared instance before download,
 * which builds the notification, sets isDownloading and starts DownloadThread. The thread walks
 * channels, then documents, then appendices, caching icons and fetching missing appendix files. It
 * reports through handler with codes 0 (percent), 1 (channel index) and 2 (cancelled). cancel only
 * clears isDownloading, which the thread checks before each channel, document and appendix.
 */
package com.calbedor.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.calbedor.cssn.R;
import com.calbedor.cssn.WCMMainActivity;
import com.calbedor.cssn.asyncimage.AsyncImageLoader;
import com.calbedor.persistent.Appendix;
import com.calbedor.persistent.Channel;
import com.calbedor.persistent.DetailDocument;
import com.calbedor.persistent.Document;
import com.calbedor.service.ChannelService;
import com.calbedor.service.DocumentService;
import com.calbedor.util.FileHelper;
import com.calbedor.util.FilePathHelper;
import com.calbedor.util.HttpClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线下载
 */
public class OfflineDownload {
	private final String TAG ="OfflineDownload";
	private static OfflineDownload mDownload;
	//通知控制
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private final int NOTIFICATION_DOWNLOAD_ID = 101;//下载Id标志
	private ChannelService channelService;
	private DocumentService documentService;
	private AsyncImageLoader mImageLoader;
	private Context mContext;
	private List<Channel> mChannels;
	private double process = 0;//下载的百分比  0-100
	
	private OfflineDownload(){}
	
	/**
	 * Double-checked locking: the lock is taken only while no instance exists, and the second null
	 * check stops two threads from both creating one.
	 */
	public static OfflineDownload getInstance(){
		if(mDownload == null){
			synchronized(OfflineDownload.class){
				if(mDownload == null){
					mDownload = new OfflineDownload();
				}
			}
		}
		return mDownload;
	}
	
	/**
	 * 初始化参数
	 * @param context
	 */
	public void initDownloadArgs(Context context){
		mContext = context;
		channelService = new ChannelService(mContext);
		documentService= new DocumentService(mContext);
		mImageLoader = new AsyncImageLoader(mContext);
		// A copy of the channel list taken now; channels added later are not downloaded until this
		// runs again.
		mChannels = new ArrayList<Channel>(channelService.getChannelList());
	}
	
	/**
	 * 下载
	 */
	public void download(){
		if(isDownloading){
			Toast.makeText(mContext, R.string.offline_downloading, Toast.LENGTH_LONG).show();
		}else{
			process = 0;
			mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification is only built here; it first appears when handler posts the first
			// channel name or progress update.
			mNotification = new Notification(android.R.drawable.stat_sys_download, "开始下载", System.currentTimeMillis());
			RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.download_notification_layout);
			contentView.setProgressBar(R.id.loading_pb, 100, 0, false);
			contentView.setTextViewText(R.id.text, "离线下载");
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, WCMMainActivity.class), 0);			
			mNotification.contentView = contentView;
			// FLAG_NO_CLEAR stops the user from swiping the progress notification away; handler
			// removes it on cancel or completion.
			mNotification.flags = Notification.FLAG_NO_CLEAR;
 			mNotification.contentIntent =pendingIntent;//点击后的显示界面
			
			isDownloading = true;
			new Thread(new DownloadThread()).start();
		}
	}
	
	public boolean isDownloading() {
		return isDownloading;
	}

	private boolean isDownloading = false;
	public void cancel(){
		isDownloading = false;
	}
	
	class DownloadThread implements Runnable{
		
		@Override
		public void run() {
			for (int i = 0; i < mChannels.size(); i++) {
				if(!isDownloading){
					// Pending progress and channel-name updates are dropped so none redraws the
					// notification after code 2 cancels it.
					handler.removeMessages(0);
					handler.removeMessages(1);
					handler.sendEmptyMessage(2);
					break;
				}
				
				Channel channel = mChannels.get(i);
				//更新频道名称
				Message msg = handler.obtainMessage(1);
				msg.arg1 = i;
				msg.sendToTarget();
				
				try{
					List<Document> documents = documentService.queryDocuments(channel, 0);//查询所有的
					for (int j = 0; j < documents.size(); j++) {
						
						if(!isDownloading){
							break;
						}
						
						Document document = documents.get(j);
						String icon = document.getIcon();//图标
						mImageLoader.cacheImage(icon, channel.getId());
						
						//下载详细信息
						if(document.getUrl().endsWith(".xml")){
							DetailDocument detailDocument = documentService.getDetailDocument(channel.getId(),document.getId(), document.getUrl(),false);
							List<Appendix> appendixList = detailDocument.getAppendix();//附件
							
							for (int k = 0; k < appendixList.size(); k++) {
								if(!isDownloading){
									break;
								}
								Appendix appendix = appendixList.get(k);
								String filePath = appendix.getURL();
								//转载修改为相对地址
								String path = FilePathHelper.getLocalPath(filePath, channel.getId(), mContext);
								// An appendix already stored locally is skipped; the later ones are
								// still checked.
								if(!FileHelper.fileExists(path)){
									//如果不存在则下载
									HttpClient.post(filePath, path);
								}else{
									continue;
								}
							}
						}
						
						//进度更新
						process+= (100.0 / mChannels.size()/ (1.0 * documents.size()));
						Log.d(TAG, "process:" + process);
						Message processMsg = handler.obtainMessage(0);
						processMsg.arg1 = (int)process;
						processMsg.sendToTarget();
					}
				
				}catch (Exception e) {
					// A failure in one channel is logged and the run moves on, with progress still
					// set to that channel's end below.
					e.printStackTrace();
				}
				// A cancel inside this channel, the last one too, ends the download here, before
				// its end could be reported as 100, that is as finished.
				if(!isDownloading){
					handler.sendEmptyMessage(2);
					break;
				}
				// Sets progress to the channel boundary, e.g. after index 1 of 4 channels it is
				// 100/4*2 = 50; this also covers channels with no documents, and after the last
				// channel it reaches 100.
				process= 100.0 / mChannels.size()*(i+1);
				
				Message processMsg = handler.obtainMessage(0);
				processMsg.arg1 = (int)process;
				processMsg.sendToTarget();
			}
			// With no channels the loop sends no 100, so completion is sent here.
			if(mChannels.isEmpty()){
				handler.obtainMessage(0, 100, 0).sendToTarget();
			}
		}
	}
	
	//通知进度条：0 进度，1 频道名称，2 取消
	Handler handler = new Handler(){
		// Built with no Looper argument, so it is bound to the thread that created this instance,
		// which must have a Looper; all notification updates run there.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Exactly 100 means finished: it clears isDownloading so download can start again
				// and replaces the progress notification with an auto-cancelling one under the
				// same id.
				if(msg.arg1 != 100){
					mNotification.contentView.setTextViewText(R.id.process, msg.arg1 + "%");
					mNotification.contentView.setProgressBar(R.id.loading_pb, 100, msg.arg1,false);
					mNotificationManager.notify(NOTIFICATION_DOWNLOAD_ID, mNotification);
				}else{
					isDownloading = false;
					mNotificationManager.cancel(NOTIFICATION_DOWNLOAD_ID);
					//1、定义通知消息，2、定义点击事件，3、显示消息
					Notification notification = new Notification(android.R.drawable.stat_sys_download_done, "下载完毕", System.currentTimeMillis());
					PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, WCMMainActivity.class), 0);
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					 notification.setLatestEventInfo(mContext, "示例门户", "离线下载完毕", pendingIntent);
					 mNotificationManager.notify(NOTIFICATION_DOWNLOAD_ID, notification);					
				}
				break;
			case 1:
				mNotification.contentView.setTextViewText(R.id.text, mChannels.get(msg.arg1).getName());
				mNotificationManager.notify(NOTIFICATION_DOWNLOAD_ID, mNotification);
				break;
			case 2:
				mNotificationManager.cancel(NOTIFICATION_DOWNLOAD_ID);
				break;

			default:
				break;
			}
		}
	};
}
