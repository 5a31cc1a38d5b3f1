/*
 * Caches images as files at a local path that depends on the URL and channel. fetch succeeds if
 * the file exists, or if the device is online and HttpClient.post writes the download to that
 * path. cacheImage prefetches an image in the background and broadcasts LOAD_SUCCESS_ACTION.
 * loadBitmap returns a decoded bitmap at once if the file is cached; otherwise it starts a
 * download and passes the result to the callback on the main thread.
 */
package com.calbedor.cssn.asyncimage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.calbedor.util.FileHelper;
import com.calbedor.util.FilePathHelper;
import com.calbedor.util.HttpClient;
import com.calbedor.util.Tool;

/** 图片缓存在栏目目录下，在后台线程下载 */
public class AsyncImageLoader {
	public static final String LOAD_SUCCESS_ACTION = "com.calbedor.cssn.asyncimage.LoadSuccessActoin";
	private Context m_oContext;
	/**
	 * Bound to the main looper, so callbacks reach the UI thread whichever thread called
	 * loadBitmap.
	 */
	private Handler m_oHandler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Bitmap _bitmap, ImageView _view, String _url);
	}

	public AsyncImageLoader(Context _context) {
		m_oContext = _context;
	}

	/** 本地已有或下载成功时返回true */
	private boolean fetch(String _url, String _path) {
		// && binds tighter than ||, so an existing file skips everything else, and when the device
		// is offline no download is tried.
		return FileHelper.fileExists(_path) || Tool.isOnline(m_oContext) && HttpClient.post(_url, _path);
	}

	/** 缓存图片，成功后发送LOAD_SUCCESS_ACTION广播 */
	public void cacheImage(final String _url, final int _channelId) {
		new Thread() {
			public void run() {
				if (fetch(_url, FilePathHelper.getLocalPath(_url, _channelId, m_oContext))) {
					// The broadcast is also sent when the file already existed and nothing was
					// downloaded.
					m_oContext.sendBroadcast(new Intent(LOAD_SUCCESS_ACTION));
				}
			}
		}.start();
	}

	/** 返回已缓存的图片；没有时返回null，下载后在主线程回调 */
	public Bitmap loadBitmap(final String _url, int _channelId, final ImageView _view, final ImageCallback _callback) {
		final String sPath = FilePathHelper.getLocalPath(_url, _channelId, m_oContext);
		if (FileHelper.fileExists(sPath)) {
			return BitmapFactory.decodeFile(sPath);
		}
		new Thread() {
			public void run() {
				if (fetch(_url, sPath)) {
					// decodeFile returns null for a file it cannot decode, and the callback still
					// receives that null.
					final Bitmap bitmap = BitmapFactory.decodeFile(sPath);
					m_oHandler.post(new Runnable() {
						public void run() {
							_callback.imageLoaded(bitmap, _view, _url);
						}
					});
				}
			}
		}.start();
		// null means the image is pending; if fetch fails, the callback is never called.
		return null;
	}
}
