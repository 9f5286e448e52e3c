/*
 * Shows one notice as a web page inside a panel laid over the game's layout, and turns links on
 * that page into app actions. The constructor builds the panel hidden. loadNotice sets the title
 * and starts loading the page, show makes the panel visible, and dismiss hides it and counts one
 * more read of the current notice. When the first page of a notice finishes loading, the web
 * client raises the stored last-read ID and asks NotificationHelper to schedule the notice button.
 * The current notice is kept in the list field, so loadNotice must run before a page finishes or
 * dismiss is called.
 */
package cn.obtarel.mobage.android.notification;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obtarel.mobage.android.GameLoopListener;
import cn.obtarel.mobage.android.Mobage;
import cn.obtarel.mobage.android.MobageAPI;
import cn.obtarel.mobage.android.MobageActivity;
import cn.obtarel.mobage.android.MobageWebViewClient;
import cn.obtarel.mobage.android.R;
import cn.obtarel.mobage.android.Utils;
import cn.obtarel.mobage.android.lang.MLog;

import java.net.URLDecoder;

public class NotificationDialog {
	public static final String BASE_NOTICEFICATION_URL = "http://alerts.example";
	private static final String TAG = "MobageDialog";
	/**
	 * Panel size in density-independent units, width first; the constructor picks one by the
	 * screen's shape.
	 */
	static final float[] DIMENSIONS_LANDSCAPE = { 440, 280 };
	static final float[] DIMENSIONS_PORTRAIT = { 280, 440 };
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
	private Context mContext;
	private Mobage mMobage;
	private LinearLayout mContent;
	LayoutInflater factory;
	Notice list;
	TextView textview;
	WebView webview;
	int currendNoticeId = 0;
	/**
	 * Set after the first finished page of the current notice so that its bookkeeping runs once;
	 * dismiss clears it.
	 */
	boolean loadFlag = false;
	final LinearLayout rootview;
	private boolean isShowing = false;

	public NotificationDialog(Context context, Mobage mobage, ViewGroup rootlayout) {
		mContext = context;
		mMobage = mobage;
		factory = LayoutInflater.from(mContext);
		rootview = (LinearLayout) factory.inflate(R.layout.notification, null);
		
		ImageButton btn_close = (ImageButton) rootview.findViewById(R.id.btn_login_close);
		// Closing counts a read for the current notice and then reloads the head of the helper's
		// list. That notice is dropped and skipped once its read count reaches its show count.
		btn_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				NotificationHelper.getInstance().loadNoticePage();
				MLog.i("@","@not show notice btn");
			}
		});
		textview = (TextView) rootview.findViewById(R.id.noticetittle);

		mContent = new LinearLayout(mContext);
		mContent.setOrientation(LinearLayout.VERTICAL);

		rootview.addView(mContent);
		Window window = mobage.getMobageActivity().getWindow();
		WindowManager windowManager = window.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		final float scale = mContext.getResources().getDisplayMetrics().density;
		MLog.d(TAG, "display scale=" + scale);

		float[] dimensions;
        // A display taller than it is wide takes the portrait size. Each side is scaled by density
        // and rounded by adding 0.5 before truncating: at density 1.5, 280 becomes 420 pixels and
        // 440 becomes 660.
        if (display.getWidth() < display.getHeight()) {
            dimensions = DIMENSIONS_PORTRAIT;
        } else {
            dimensions = DIMENSIONS_LANDSCAPE;
        }
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(
                (int) (dimensions[0] * scale + 0.5f),
                (int) (dimensions[1] * scale + 0.5f));
        fParams.gravity = Gravity.CENTER;
   
		rootlayout.addView(rootview, fParams);

		// The web view must be assigned before the client is built, because the client's
		// constructor passes it to its superclass.
		webview = (WebView) rootview.findViewById(R.id.webView1);
		ProgressBar mProgressBar = (ProgressBar)rootview.findViewById(R.id.progressBar1 );
		MWebViewClient webClient = new MWebViewClient(mProgressBar);
		webview.setWebViewClient(webClient);
		webview.setDrawingCacheEnabled(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setPluginsEnabled(true);
		// Before 4.2 a page's script reaches every public method of the bridge, getClass too.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// jsObj is set by a field initializer, so it already exists here even though it is
			// declared below the constructor; pages reach it as jsFun.
			webview.addJavascriptInterface(jsObj, "jsFun");
		}
		rootview.setVisibility(View.GONE);
	}

	private class MWebViewClient extends MobageWebViewClient {
		ProgressBar mProgressBar;

		public MWebViewClient(ProgressBar mProgressBar) {
			super(mMobage, webview);
			this.mProgressBar=mProgressBar;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MLog.d(TAG, "@Notice URL ==> " + url);
			if (url == null) {
				return false;
			}

			if (url.contains("file:") && url.indexOf("file:") == 0) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				String url_download = url.substring(url.indexOf("file://")
						+ "file://".length());
				MLog.d(TAG, "Download URL ==> " + url);
				Uri content_uri_browsers = Uri.parse(url_download);
				intent.setData(content_uri_browsers);
				try {
					mMobage.getMobageActivity().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					MLog.e(TAG, "no activity for " + url, e);
				}
				// Returned even when no app handles the intent, so the web view never loads such a
				// URL itself.
				return true;
			}
			if (url != null && url.startsWith("ngcore://")) {
				// The target arrives URL-encoded in the "url" parameter. Without that parameter
				// this branch does not return, and the method ends with false, so the web view
				// loads the URL.
				if (url.startsWith("ngcore:///notice_callback")) {
					Bundle urlBundle = Utils.parseUrl(url);
					MLog.d(TAG, "urlBundle=" + urlBundle);
					if (urlBundle.containsKey("url")) {
						String outUrl = urlBundle.getString("url");
						outUrl=URLDecoder.decode(outUrl);
						dismiss();
						MobageAPI.launchDashboardURL(mMobage.getMobageActivity(), mMobage.getMobageActivity().getApplicationContext(), outUrl);
						return true;
					}
				}else if(url.startsWith("ngcore:///notice_dismissdialog")){
					// The panel is hidden and its read counted before the game is started.
					dismiss();
					mMobage.startGame();
					return true;
				}else if (url.startsWith("ngcore:///go_to")) {
					Bundle urlBundle = Utils.parseUrl(url);
					MLog.d(TAG, "urlBundle=" + urlBundle);
					// The action parameter picks which dashboard page to open; an action not
					// listed opens nothing but still hides the panel.
					String action=urlBundle.getString("action");
					if (action.equalsIgnoreCase("launchDashboard")) {
						MobageAPI.launchDashboard(mMobage.getMobageActivity(),mContext);
					}else if(action.equalsIgnoreCase("launchDashboardWithGameRankingPage")){
						String rankingId=urlBundle.getString("rankingid");
						MobageAPI.launchDashboardWithGameRankingPage(mMobage.getMobageActivity(),mContext,rankingId);
					}else if(action.equalsIgnoreCase("launchDashboardWithGameTopPage")){
						MobageAPI.launchDashboardWithGameTopPage(mMobage.getMobageActivity(),mContext);
					}else if(action.equalsIgnoreCase("launchDashboardWithHomePage")){
						MobageAPI.launchDashboardWithHomePage(mMobage.getMobageActivity(),mContext);
					}else if(action.equalsIgnoreCase("launchDashboardWithUserPage")){
						String userId=urlBundle.getString("userid");
						MobageAPI.launchDashboardWithUserPage(mMobage.getMobageActivity(),mContext,userId);
					}
					dismiss();
					return true;
				}else {
					// Any other ngcore command goes to Mobage along with this client, and the
					// panel is hidden afterwards.
					mMobage.handleNgcoreCommand(url, this);
					MLog.v(TAG,
							"shouldOverrideUrlLoading return true"
									+ url);
					dismiss();
					return true;
				}
			}
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mProgressBar.setVisibility(View.INVISIBLE);
			if (loadFlag == false) {
				loadFlag = true;
				Notice noticeList = list;
				int lastReadID = PreferencesUtils.getLastReadID(mMobage.getMobageActivity(), PreferencesUtils.KEY_lastread);
				// The stored last-read ID only grows: with 5 stored, a notice ID of "7" stores 7,
				// while "3" leaves 5. The helper sends this value when it asks the server for
				// notices.
				if (lastReadID < Integer
						.valueOf(noticeList.getNoticeID())) {
					PreferencesUtils.setLastReadID(mMobage.getMobageActivity(),
							PreferencesUtils.KEY_lastread, Integer
									.valueOf(noticeList.getNoticeID()));
				}
				MLog.d("onPageFinished", "@currentRead:"+currendNoticeId);
				NotificationHelper.getInstance().showNoticeDelayed(true);
				
				MLog.d(TAG, "@Notice page load URL finished ==> " + url);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mProgressBar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}
	}

	Object jsObj = new Object() {

		// The page's script calls on a thread of the WebView's own: the views change on the UI thread.
		@JavascriptInterface
		public void dismissDialog() {
			rootview.post(new Runnable() {
				public void run() {
					dismiss();
				}
			});
		}
		
		/**
		 * @return 登録情報のゲームバージョン
		 */
		@JavascriptInterface
		public String getVersion(){
			// Assumes the Mobage activity is a MobageActivity; the cast fails otherwise.
			MobageActivity activity = (MobageActivity) mMobage.getMobageActivity();
			return activity.getRegisterInfo().getVersion();
		}
	};
	GameLoopListener gameLoopListener;
	public void setGameLoopListener(GameLoopListener listener){
		gameLoopListener=listener;
	}
	/**
	 * Needs a notice loaded by loadNotice first. Each call adds one to that notice's read count,
	 * whether or not the panel was showing, and resumes the game loop when a listener is set.
	 */
	public void dismiss(){
		Notice noticeList = list;
		rootview.setVisibility(View.GONE);
		PreferencesUtils.setNoticeReadID(mMobage.getMobageActivity(), noticeList.getNoticeID());
		isShowing=false;
		loadFlag=false;
		if(gameLoopListener!=null){
			gameLoopListener.onGameResume();
		}
	}
	public boolean isShowing(){
		return isShowing;
	}
	/**
	 * Orientation 2 picks the second URL when it is usable and falls back to the first one
	 * otherwise. A URL that is null, empty or the text "null" is not loaded, and the view keeps
	 * whatever page it had. Loading does not make the panel visible; show does.
	 */
	public void loadNotice(Notice n,int noticeOrientation){
		list=n;
		textview.setText(list.getTittle());
		String url = list.getNoticeURL();
		if (noticeOrientation ==2) {
			url =list.getNoticeURL2();
			if(null!=url&&!url.equals("")&&!url.equals("null")){
				MLog.i("@","@:url2 not null?"+url);
			}else{
				url =list.getNoticeURL();
				MLog.i("@","@:url2 is null set 2 url1 = "+url);
			}
		} 
		if(null!=url&&!url.equals("")&&!url.equals("null"))
			webview.loadUrl(url);
	}

	public void show(){
		rootview.setVisibility(View.VISIBLE);
		isShowing=true;
	}
}
