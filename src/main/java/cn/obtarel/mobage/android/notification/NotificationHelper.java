/*
 * Fetches pending notices from the server, keeps those not yet shown enough times, and passes them
 * one at a time to the NotificationDialog. checkNotice stores the UI handler and starts a
 * background task that downloads and filters the list; on success, the first usable notice is
 * loaded into the dialog. When that page finishes loading, the dialog calls showNoticeDelayed,
 * which posts a message to the handler after the notice's delay. One shared instance holds the
 * list, handler, dialog and listener, so initNoticeDialog and checkNotice must run before any load
 * or delayed show.
 */
package cn.obtarel.mobage.android.notification;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import cn.obtarel.mobage.android.AbstractMobageActivity;
import cn.obtarel.mobage.android.GameLoopListener;
import cn.obtarel.mobage.android.GlobalVAR;
import cn.obtarel.mobage.android.lang.MLog;
import cn.obtarel.mobage.android.lang.SDKException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {
	static final String TAG = "NotificationHelper";
	static NotificationHelper instance;
	Handler mHandler;
	List<Notice> list;
	NotificationDialog notificationDialog;
	GameLoopListener gameLoopListener;

	/**
	 * Created on the first call and reused on every later call.
	 */
	public static NotificationHelper getInstance() {
		if (instance == null) {
			instance = new NotificationHelper();
		}
		return instance;
	}

	private String getNotification(Activity activity) throws SDKException {
		int lastReadId = PreferencesUtils.getLastReadID(activity,
				PreferencesUtils.KEY_lastread);
		MLog.d(TAG, "@last read id:" + lastReadId);
		// With 12 stored as the last-read ID, the query ends with "notice_id=12&device_type=1".
		String url = NotificationDialog.BASE_NOTICEFICATION_URL
				+ "/_get_notice?json=1&notice_id=" + lastReadId
				+ "&device_type=1";
		MLog.d(TAG, "url:" + url);
		HttpParams params = new BasicHttpParams();
		// Redirects are not followed, and both connecting and reading time out after 10 seconds.
		params.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);

		HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
		HttpConnectionParams.setSoTimeout(params, 10 * 1000);
		HttpClient httpClient = new DefaultHttpClient(params);
		HttpGet httpGet = new HttpGet(url);
		String ua = GlobalVAR.mobage.getUserAgent();

		// Sends the cookies the web views hold for the Mobage web server.
		CookieManager cookieMan = CookieManager.getInstance();
		String cookieString = cookieMan.getCookie(GlobalVAR.mobage
				.getWebServer() + "/");

		httpGet.setHeader("User-Agent", ua);
		httpGet.setHeader("Cookie", cookieString);
		MLog.d(TAG, "User-Agent:" + ua);
		MLog.d(TAG, "Cookie:" + cookieString);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpGet);
		} catch (ClientProtocolException e) {
			throw new SDKException("saveFinishData request error", e);
		} catch (IOException e) {
			throw new SDKException("saveFinishData request error", e);
		}
		StatusLine tmpStatusLine = httpResponse.getStatusLine();
		int iStatusCode = tmpStatusLine.getStatusCode();
		String strResponse = null;
		// Only a 200 response yields a body. Any other status, or a failure while reading the
		// body, returns null; a failed request throws SDKException.
		if (HttpStatus.SC_OK == iStatusCode) {
			try {
				strResponse = EntityUtils.toString(httpResponse.getEntity());
			} catch (ParseException e) {
			} catch (IOException e) {
			}
		} 
		httpClient.getConnectionManager().shutdown();
		return strResponse;
	}

	public void setNoticeOrientation(int noticeOrientation){
		this.noticeOrientation=noticeOrientation;
	}
	int noticeOrientation=0;
	class NetTask extends AsyncTask<Void, Integer, Boolean> {
		Activity activity;

		NetTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Boolean doInBackground(Void... params) {
			try {
				String notificationContent = getNotification(activity);
				MLog.d(TAG, "@notice receive:" + notificationContent);
				// A null or empty reply ends the task with false.
				if(notificationContent!=null&&!notificationContent.equals("")){
					
				}else{
					return false;
				}
				// The list is replaced here on the background thread and read later on the UI
				// thread by loadNoticePage and showNoticeDelayed.
				list=parseNotification(notificationContent);
				MLog.d(TAG, "@list size:" + list.size());
				Iterator<Notice> iterator=list.iterator(); 
		        while(iterator.hasNext()){ 
		        	     Notice element = iterator.next(); 
		        	     // remove if its read count has reached the show count
					int readCount = PreferencesUtils.getNoticeReadCount(
							GlobalVAR.mobage.getMobageActivity(), element.getNoticeID());
					// With a show count of 3, a notice read 3 times is dropped, while one read
					// twice stays.
					if (readCount >= element.getShowCount()) {
						MLog.d(TAG,"@list remove:"+ element.getNoticeID());
						iterator.remove();
					}
	            }
				if(list.size()>0){
					MLog.d(TAG,"@list size after remove:"+list.size() );
					return true;
				}
			} catch (SDKException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			MLog.d(TAG,"@result:"+result+" notice need to be show");
			super.onPostExecute(result);
			// The notice's title and page are set on the UI thread.
			if (result) {
				loadNoticePage();
			}
		}

	}

	/**
	 * Expects an object holding a "List" array. A JSON error stops parsing and returns the notices
	 * read before it, which may be none.
	 */
	List<Notice> parseNotification(String content) {
		List<Notice> list = new ArrayList<Notice>();
		try {
			JSONObject jsonObj = new JSONObject(content);
			JSONArray jsonArray = (JSONArray) jsonObj.get("List");
			Notice notice = null;
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObj = (JSONObject) jsonArray.get(i);
				notice = new Notice(jsonObj);
				list.add(notice);
			}
		} catch (JSONException e) {
		}
		return list;
	}

	public void dismissDialog() {
		if (notificationDialog != null && notificationDialog.isShowing())
			notificationDialog.dismiss();
	}

	public void checkNotice(final Activity activity, Handler handler) {
		// The handler is kept for showNoticeDelayed.
		mHandler = handler;
		NetTask nt = new NetTask(activity);
		nt.execute();
	}
	public void setGameLoopListener(GameLoopListener listener){
		gameLoopListener=listener;
		// Stored so that a dialog created later by initNoticeDialog also gets it, and passed on
		// now if the dialog already exists.
		if(notificationDialog!=null){
			notificationDialog.setGameLoopListener(listener);
		}
	}
	public void initNoticeDialog(Activity activity,ViewGroup rootlayout) {
		notificationDialog = new NotificationDialog(activity,
				GlobalVAR.mobage,rootlayout);
		if(gameLoopListener!=null)
			notificationDialog.setGameLoopListener(gameLoopListener);
	}
	

	public void showNotice() {
		notificationDialog.show();
	}

	/**
	 * Drops head notices whose read count has reached their show count, recursing until one
	 * qualifies or the list is empty, then loads that one. Needs the list from a finished task and
	 * a dialog from initNoticeDialog.
	 */
	public void loadNoticePage() {
		if (list.size()>0) {
			Notice noticeList = list.get(0);// take the first notice
			if (checkMoreNotice(noticeList)) {
				notificationDialog.loadNotice(noticeList, noticeOrientation);
			}else{
				list.remove(noticeList);
				loadNoticePage();
			}
		}
	}
	
	private boolean checkMoreNotice(Notice itemInfo) {
		boolean result = false;
		int readCount = PreferencesUtils.getNoticeReadCount(
				GlobalVAR.mobage.getMobageActivity(),
				itemInfo.getNoticeID());
		if (readCount < itemInfo.getShowCount()) {
			MLog.d(TAG,"@already read :" + readCount);
			result = true;
		}
		return result;
	}

	public void showNoticeDelayed(Boolean result) {
		if(result){
			Message msg = new Message();
			msg.what = AbstractMobageActivity.showNoticeBtn;
			Bundle data = new Bundle();
			data.putString("icon_url", list.get(0).getIconURL());
			msg.setData(data);
			// Seconds become milliseconds, and anything under 5 seconds, including a missing
			// interval, becomes 30 seconds: 3 gives 30000 and 10 gives 10000. It reads the head
			// notice, which is the one loadNoticePage loaded.
			int dula = list.get(0).getTime_interval() * 1000;
			if (dula == 0 || dula < 5000) {
				dula = 30 * 1000;
			}
			mHandler.sendMessageDelayed(msg, dula);
		}else{
			// Passing false hides the button at once.
			mHandler.sendEmptyMessage(AbstractMobageActivity.hideNoticeBtn);
		}
	}
}
