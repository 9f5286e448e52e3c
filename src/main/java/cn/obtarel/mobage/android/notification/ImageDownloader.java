/*
 * setBtnNotice starts one DownloadTask per call. doInBackground fetches and decodes the image off
 * the UI thread. onPostExecute runs on the UI thread and applies the result to the button that the
 * task holds.
 */
package cn.obtarel.mobage.android.notification;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;

import cn.obtarel.mobage.android.lang.MLog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Loads the notice icon in the background and puts it on the notice button.
 */
public class ImageDownloader {
	static final String TAG = "ImageDownloader";

	/**
	 * Sets the icon at url as the button's background and makes the button visible once it has loaded.
	 */
	public void setBtnNotice(ImageButton button, String url) {
		new DownloadTask(button).execute(url);
	}

	/**
	 * The task keeps the button from creation so the result can be applied once the download ends.
	 */
	class DownloadTask extends AsyncTask<String, Integer, Bitmap> {
		ImageButton btn;

		DownloadTask(ImageButton button) {
			btn = button;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				HttpParams httpParams = new BasicHttpParams();
				// The connection and the wait for data each get ten seconds; a timeout ends in the
				// catch below.
				HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
				HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);
				HttpClient client = new DefaultHttpClient(httpParams);
				HttpResponse response = client.execute(new HttpGet(params[0]));
				// Only a 200 answer is decoded. Any other status, any exception, or bytes that
				// BitmapFactory can't decode give null.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					byte[] data = EntityUtils.toByteArray(response.getEntity());
					return BitmapFactory.decodeByteArray(data, 0, data.length);
				}
			} catch (Exception e) {
				MLog.e(TAG, "icon download error", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// On null the button is left untouched, so a failed icon leaves it in whatever
			// visibility it had.
			if (bitmap != null) {
				btn.setBackgroundDrawable(new BitmapDrawable(btn.getResources(), bitmap));
				btn.setVisibility(View.VISIBLE);
				btn.requestLayout();
			}
		}
	}
}
