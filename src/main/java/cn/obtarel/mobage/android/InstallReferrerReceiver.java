/*
 * Receives a broadcast carrying a "referrer" extra, URL-decodes it and stores it in private
 * SharedPreferences under one key; getInstallRefferrer reads that value back for the rest of the
 * code. doNetHttpClient performs a single HTTP GET with redirects turned off and ten-second
 * timeouts and returns the response body as text.
 */
package cn.obtarel.mobage.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.obtarel.mobage.android.lang.MLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class InstallReferrerReceiver extends BroadcastReceiver {
	
	/**
	 * 10 * 1000 = 10000 ms, used both for connecting and for waiting on socket reads.
	 */
	static final int CONNECTION_TIMEOUT_MS = 10 * 1000;
	static final int SOCKET_TIMEOUT_MS = 10 * 1000;
	/**
	 * The simple class name, used to tag every log line from this receiver.
	 */
	static String TAG = InstallReferrerReceiver.class.getSimpleName();
	
	//Shared Prefrences
	private static String PREFS_INSTALL_REFERRER = "InstallReferrerReceiver_preferences";
	private static String PREFS_INSTALL_REFERRER_KEY = "install_referrer";

	@Override
	public void onReceive(Context context, Intent intent) {
		//Intent里面有具体数据
		MLog.d(TAG, "InstallReferrerReceiver.onReceive:" + intent);
		String ref = intent.getStringExtra("referrer");
		MLog.d(TAG, "InstallReferrerReceiver.onReceive:" + String.format("ref: %s", ref));
		// Without the extra nothing is written, so any value stored earlier is kept.
		if(ref == null){
			return;
		}
		// The single-argument decode uses the platform default charset; a referrer that does not
		// decode is kept as it came. A later broadcast overwrites the stored value.
		String referrer;
		try {
			referrer = URLDecoder.decode(ref);
		} catch (IllegalArgumentException e) {
			referrer = ref;
		}

		MLog.d(TAG, "InstallReferrerReceiver.onReceive:" + String.format("referrer: %s", referrer));
		if (referrer != null) {
			// Private mode keeps the file readable only by this app; commit writes synchronously,
			// so the value is on disk before onReceive returns.
			SharedPreferences prefs = context.getSharedPreferences(PREFS_INSTALL_REFERRER, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PREFS_INSTALL_REFERRER_KEY, referrer);
			editor.commit();
		}
	}

	/**
	  * install referrerを保存した情報を取得する。
	  * @param context
	  * @return　referrerの文字列
	  */
	public static String getInstallRefferrer(Context context){
		  SharedPreferences prefs = context.getSharedPreferences(PREFS_INSTALL_REFERRER, Context.MODE_PRIVATE);
		  // Returns null when no referrer broadcast has ever been stored.
		  String installRefferrer =  prefs.getString(PREFS_INSTALL_REFERRER_KEY, null);
		  
		  return installRefferrer;
	 }
	
	/**
	 * Returns the body for any status below 400, or an empty string for a 4xx or 5xx status and
	 * when the request throws a ClientProtocolException or IOException.
	 */
	private String doNetHttpClient(String u) {

    	MLog.d(TAG, "doNetHttpClient:" + u);
		
    	HttpParams params = new BasicHttpParams();
    	//防止重定向
    	params.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);

    	HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT_MS);
    	HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MS);
    	
    	HttpClient client = new DefaultHttpClient(params);
    	HttpGet request = new HttpGet(u);
    	final String sReturn ="";

    	try {
    		HttpResponse response;
    		response = client.execute(request);//可能有ERROR，如IOException
    		int httpStatusCode = response.getStatusLine()
    				.getStatusCode();
    		if(httpStatusCode<400){
    			InputStream objStream = response.getEntity().getContent();

    			// No charset is given, so the body is decoded with the platform default.
    			InputStreamReader objReader = new InputStreamReader(objStream);
    			BufferedReader objBuf = new BufferedReader(objReader);
    			StringBuilder objJson = new StringBuilder();
    			String sLine = "";        
    			// readLine drops line breaks, so the lines are joined directly: a body of "a\nb"
    			// comes back as "ab".
    			while((sLine = objBuf.readLine()) != null){
    				objJson.append(sLine);
    			}
    			String result = objJson.toString();
    			// The stream is closed only after the whole body has been read.
    			objStream.close();
    			return result;
    		}

    	} catch (ClientProtocolException e) {
    		MLog.d(TAG, "doNetHttpClient() error:",e);
    	} catch (IOException e) {
    		MLog.d(TAG, "doNetHttpClient() error:",e);
    	}
    	return sReturn;
    }
}
