package cn.obtarel.mobage.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtarel.mobage.android.lang.MLog;
import cn.obtarel.mobage.android.widget.LoadingView;

import org.json.JSONObject;

public class MobageWebViewClient extends WebViewClient {
	private static final String TAG = "MobageWebViewClient";
	private static final boolean DEBUG = false;

	private final String baseHost;
	private final String baseUrl;
	private String userAgent;
	// Connection Time out.
	static final int CONNECTION_TIMEOUT_MS =10 *1000;
	static final int SOCKET_TIMEOUT_MS =10 *1000;
	private static  String CONNECTION_ALERT_DIALOG_TITLE ="Server connection failed.";
	private static  String CONNECTION_ALERT_DIALOG_MESSAGE ="Unable to connect to server. Please check your connection before attempting to access again.";
	private WebView mWebView;
	private JSONObject mOnAuthChallengeCallback = null;
	private Mobage mMobage;
	LoadingView mProgress;
	private Button closeButton;
	private ImageView titleImageView;
	private TextView titleTextView;
	public MobageWebViewClient(Mobage mMobage, WebView mWebView) {
		super();
		this.mMobage = mMobage;
		this.mWebView = mWebView;
		this.baseHost = mMobage.getWebServer();
		this.baseUrl = "http://" + this.baseHost;
		userAgent = mWebView.getSettings().getUserAgentString();
		MLog.v(TAG, "userAgent=" + userAgent);
		Activity activity = mMobage.getMobageActivity();
		mProgress = new LoadingView(activity);
		closeButton = (Button)activity.findViewById(R.id.close_button);
	}
	/**
	 * Handle Auth Challenge. Uses stored credentials when present; otherwise
	 * records host and realm in the auth challenge callback object and cancels.
	 */
	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
			String host, String realm) {
		MLog.d(TAG, "onReceivedHttpAuthRequest" + host + realm);
		// The WebView returns null when nothing is stored for this host and realm; otherwise index
		// 0 is the user name and index 1 the password.
		String[] cred = view.getHttpAuthUsernamePassword(host, realm);
		if (cred == null) {
			MLog.i(TAG, "Http Auth is required");
			// When a callback object is set, it receives "host" and "realm" keys so the caller can
			// see which challenge failed.
			if (mOnAuthChallengeCallback != null) {
				try {
					mOnAuthChallengeCallback.put("host", host);
					mOnAuthChallengeCallback.put("realm", realm);
				} catch (Exception e) {
					MLog.e(TAG, e.getMessage());
				}

			}
			// The request is cancelled even after recording, so no login prompt appears and the
			// page load fails.
			handler.cancel();
		} else {
			handler.proceed(cred[0], cred[1]);
		}
	}

	 @Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		 // Every certificate error ends the load; no page with an SSL error is shown.
		 handler.cancel();
	}

	/**
	 * Handle ngcore commands and file: download links.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		MLog.v(TAG, "webView.loadUrl=" + url);
		CookieManager cookieManager = CookieManager.getInstance();
		MLog.v(TAG, "CookieManager.getCookie(baseUrl + \"/\")="+cookieManager.getCookie(baseHost + "/"));
		
		MLog.v(TAG,"CookieManager.hasCookies()="+cookieManager.hasCookies());
		boolean hasCMD = false;
		// The ngcore check runs before the null check, which is safe because a null url fails url
		// != null. Returning true stops the WebView from loading the command URL.
		if (url!= null && url.startsWith("ngcore://")){
			mMobage.handleNgcoreCommand(url,this);
			MLog.v(TAG, "shouldOverrideUrlLoading return true"+url);
			return true;
		}

		if(url == null) return false;
		//for download
		MLog.d(TAG, "URL ==> " + url);
		// Both tests together mean the url starts with "file:".
		if(url.contains("file:") && url.indexOf("file:") == 0){
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			String url_download = url.substring(url.indexOf("file://") + "file://".length());
			MLog.d(TAG, "Download URL ==> " + url);
			Uri content_uri_browsers = Uri.parse(url_download);
			intent.setData(content_uri_browsers);
			try {
				mMobage.getMobageActivity().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				MLog.e(TAG, "no activity for " + url, e);
			}
			hasCMD = true;
		}
		
		// False lets the WebView load every URL that is neither a command nor a file link.
		return hasCMD;
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The loading view is shown for every navigation, including redirects, and is hidden again
        // only in onPageFinished or on a loadUrl exception.
        showProgressDialog();

		super.onPageStarted(view, url, favicon);
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Flushes cookies from the session to storage after each finished page.
		CookieSyncManager.getInstance().sync();
		MLog.v(TAG, "onPageFinished.url=" + url);
		disableProgressDialog();

		
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// Errors are only logged; hiding the loading view relies on onPageFinished.
		MLog.d(TAG, "onReceivedError" + errorCode + ":" + description + ":" + failingUrl);
	}
	
	void showProgressDialog()
	{
		MLog.v("TAG", "showProgressDialog()");
		mProgress.show();
	}
	protected void disableProgressDialog()
	{
		MLog.v("TAG", "disableProgressDialog()");
		mProgress.dismiss();
	}
	
	protected void showConnectionAlertDialog()
	{
		// The OK button has no listener, so it only dismisses the dialog.
		new AlertDialog.Builder(mMobage.getMobageActivity()).setTitle(CONNECTION_ALERT_DIALOG_TITLE).setMessage(CONNECTION_ALERT_DIALOG_MESSAGE).setPositiveButton("OK", null).show();
	}
	
	void showConnectionAlertDialog(String message)
	{
		// The extra message is appended on a new line after the standard text.
		new AlertDialog.Builder(mMobage.getMobageActivity()).setTitle(CONNECTION_ALERT_DIALOG_TITLE).setMessage(CONNECTION_ALERT_DIALOG_MESSAGE+"\n"+message).setPositiveButton("OK", null).show();
	}
	
	boolean canGoBackWebView()
	{
		return mWebView.canGoBack();
	}

	public void urlConnection(String url) {
		try {
			MLog.d(TAG, "urlConnection.url="+url);
			// Failures that show up later as load errors do not reach this catch; only an
			// exception thrown by loadUrl itself hides the loading view and shows the alert.
			mWebView.loadUrl(url);
		} catch (Exception e) {
			MLog.e(TAG, "Error", e);
			disableProgressDialog();
			showConnectionAlertDialog();
		}
		
	}

	void onClickHomeButton(View v) {
		
	}

	void onClickGameButton(View v) {

	}
	

	void onClickBackButton(View v) {
		onClickBackButton();
	}
	void onClickBackButton() {
		// Nothing happens when there is no page to go back to.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		}
		
	}

	void onClickForwardButton(View v) {
		if (mWebView.canGoForward()) {
			mWebView.goForward();
		}
	}

	void onClickReloadButton(View v) {
		mWebView.reload();
	}

	void onCallClose() {
	}


}
