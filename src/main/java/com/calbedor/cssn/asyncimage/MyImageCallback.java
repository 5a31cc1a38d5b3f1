/*
 * Shows a loaded bitmap only if it is non-null and the view's tag still equals the URL, so a
 * recycled view now waiting for another image is left unchanged.
 */
package com.calbedor.cssn.asyncimage;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** 图片仍属于该view（tag为其url）时才显示 */
public class MyImageCallback implements AsyncImageLoader.ImageCallback {
	public void imageLoaded(Bitmap _bitmap, ImageView _view, String _url) {
		if (_bitmap != null && _url.equals(_view.getTag())) {
			_view.setImageBitmap(_bitmap);
		}
	}
}
