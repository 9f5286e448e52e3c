package cn.obtarel.mobage.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieManager;

import cn.obtarel.mobage.android.lang.MLog;
import cn.obtarel.mobage.android.lang.SDKException;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SDK implements Serializable
{
    private static final String TAG = "SDK";
    private static final long serialVersionUID = 4850103753477916717L;
    /**
     * The value is 10000, and HttpConnectionParams reads it as milliseconds, so a connection
     * attempt waits at most ten seconds.
     */
    public static final int CONNECTION_TIMEOUT_SEC = (1000 * 10);
    /**
     * The same 10000 millisecond limit, applied as the socket read timeout for each wait on
     * incoming data.
     */
    public static final int SOCKET_TIMEOUT_SEC = (1000 * 10);
    public static final String SDK_VERSION = "8";
    public static final String EXTRA_KEY_SDK = "sdk";
    /**
     * Every state field below is a String, so the whole object can be serialized; within this
     * class only the package-level setters assign them.
     */
    private String userId;
    private String mSessionId;
    private String apiServer;
    private String localKey;
    private String gameId;
    private String gameKey;
    private String baseDomain;
    private String mDeviceId;
    private String mCarrier;

    public String getSDKVersion()
    {
        return SDK_VERSION;
    }

    public final String getGameId()
    {
        return gameId;
    }

    void setGameId(String gameId)
    {
        this.gameId = gameId;
    }

    public final String getGameKey()
    {
        return gameKey;
    }

    void setGameKey(String gameKey)
    {
        this.gameKey = gameKey;
    }

    public final String getBaseDomain()
    {
        return baseDomain;
    }

    void setBaseDomain(String baseDomain)
    {
        this.baseDomain = baseDomain;
    }

    public final String getDeviceId()
    {
        return mDeviceId;
    }

    void setDeviceId(String mDeviceId)
    {
        this.mDeviceId = mDeviceId;
    }

    public final String getCarrier()
    {
        return mCarrier;
    }

    void setCarrier(String mCarrier)
    {
        this.mCarrier = mCarrier;
    }

    public final String getSessionId()
    {
        return mSessionId;
    }

    void setSessionId(String sessionId)
    {
        this.mSessionId = sessionId;
    }

    public String getLocalKey()
    {
        return localKey;
    }

    void setLocalKey(String localKey)
    {
        this.localKey = localKey;
    }

    String getApiServer()
    {
        return apiServer;
    }

    void setApiServer(String apiServer)
    {
        this.apiServer = apiServer;
    }

    /**
     * @return userId
     */
    public String getUserId()
    {
        return userId;
    }

    void setUserId(String userId)
    {
        this.userId = userId;
    }

    /**
     * スコア(ゲームの記録)を別スレッドで登録します。
     * @param activity
     * @param context
     * @param finishData スコア情報
     * @param listner   スコア登録の結果を受け取るリスナー
     */
    public void saveFinishData(Activity activity, Context context, HashMap<String, String> finishData,
                               SaveFinishDataListner listner)
    {
        // Returns at once. The listener is called later from the new thread, not from the caller's
        // thread, so a listener that touches views has to switch back to the UI thread itself.
        SaveFinishDataThread thread = new SaveFinishDataThread(activity, context, finishData, listner);
        thread.start();
    }

    /**
     * スコア登録用のスレッド
     */
    class SaveFinishDataThread extends Thread
    {

        private Activity activity;
        private Context context;
        private HashMap<String, String> finishData;
        private SaveFinishDataListner listner;

        /**
         * コンストラクタ
         * @param activity
         * @param context
         * @param finishData スコア情報
         * @param listner    スコア登録の結果を受け取るリスナー
         */
        public SaveFinishDataThread(Activity activity, Context context, HashMap<String, String> finishData,
                                    SaveFinishDataListner listner)
        {
            this.activity = activity;
            this.context = context;
            this.finishData = finishData;
            this.listner = listner;
        }

        /**
         * スコア登録
         */
        public void run()
        {
            // ret starts as false, so a failure in hashing, URL building or the network still
            // reaches the listener as false.
            boolean ret = false;
            try
            {
                ret = runSaveFinishData(activity, context, finishData);
            }
            catch (Exception e)
            {
                MLog.e(TAG, "saveFinishData error", e);
            }
            // Called on every path, including after an exception, and it receives the same map the
            // caller passed in, not data from the server.
            listner.mobageDidSaveFinishData(finishData, ret);
        }
    }


    /**
     * スコア(ゲームの記録)を登録します。
     * スコア登録用のURLを使用してスコアを登録します。
     * @param activity
     * @param context
     * @param finishData スコア情報
     * @throws SDKException ネットワークに不具合があった場合
     *
     */
    private boolean runSaveFinishData(Activity activity, Context context, HashMap<String, String> finishData)
        throws SDKException
    {
        MLog.d(TAG, "finishData:" + finishData);
        String score = finishData.get("score");
        // score_str must be present: URLEncoder.encode throws on null, and the thread then reports
        // false.
        String scoreStr = finishData.get("score_str");

        //スコア登録用のHashを生成
        String hashString = Utils.getScoreHashString(this, score);
        MLog.d(TAG, "SDK hashString:" + hashString);

        // スコア登録先のURLを作成します。
        String apiurl = null;
        try
        {
            // score is appended raw while score_str is URL-encoded, so score has to be URL-safe
            // text such as digits. For example, score "1200" and score_str "1,200 pt" give
            // ...&score=1200&score_str=1%2C200+pt. chk carries the game key and hash carries the
            // value from Utils.
            apiurl = "http://" + apiServer + "/_score_reg_sdk"
                     + "?_CODE=" + URLEncoder.encode("あ", "UTF-8") + "&game_id=" + getGameId()
                     + "&score=" + score
                     + "&score_str=" + URLEncoder.encode(scoreStr, "UTF-8")
                     + "&chk=" + getGameKey()
                     + "&hash=" + hashString;
        }
        catch (UnsupportedEncodingException e)
        {
        }

        // create a param object to set timeout values
        HttpParams paramsTimeout = new BasicHttpParams();
        // Redirects are turned off so that execute returns the 3xx response itself and its
        // Location header can be read below.
        paramsTimeout.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
        HttpConnectionParams.setConnectionTimeout(paramsTimeout, CONNECTION_TIMEOUT_SEC);
        HttpConnectionParams.setSoTimeout(paramsTimeout, SOCKET_TIMEOUT_SEC);

        //GET通信のために、apiurlを使用してHttpRequestを作成します。
        HttpClient client = new DefaultHttpClient(paramsTimeout);
        HttpGet request = new HttpGet(apiurl);

        //ヘッダの設定
        String userAgentString = GlobalVAR.mobage.getUserAgent();
        String Cookie = null;
        //取得されたCookieを適切なヘッダと共にセットします。
        CookieManager mManager = CookieManager.getInstance();
        // The cookie is looked up for the web server address with a trailing slash, in the cookie
        // store that Android WebViews share, so the request carries the cookie the WebView holds
        // for that host.
        Cookie = mManager.getCookie(GlobalVAR.mobage.getWebServer() + "/");
        request.setHeader("User-Agent", userAgentString);
        request.setHeader("Cookie", Cookie);

        MLog.d(TAG, "User-Agent:" + userAgentString);
        MLog.d(TAG, "Cookie:" + (Cookie != null ? "(set)" : "(none)"));

        // 通信を行います。
        HttpResponse response = null;
        try
        {
            // Protocol and I/O failures both become SDKException, which SaveFinishDataThread.run
            // catches and reports as false.
            response = client.execute(request);
        }
        catch (ClientProtocolException e)
        {
            throw new SDKException("saveFinishData request error", e);
        }
        catch (IOException e)
        {
            throw new SDKException("saveFinishData request error", e);
        }

        // ステータスラインを取得
        StatusLine status = response.getStatusLine();
        int code = status.getStatusCode();

        boolean result = false;
        // Only 302, 301 and 307 count as an answer. A 200 or an error status only logs a warning,
        // and the method returns false.
        if (HttpStatus.SC_MOVED_TEMPORARILY == code || HttpStatus.SC_MOVED_PERMANENTLY == code ||
                HttpStatus.SC_TEMPORARY_REDIRECT == code)
        {

            Header location = response.getFirstHeader("location");
            String respurl = "";
            if (location != null)
            {
                respurl = location.getValue();
            }
            //レスポンスURLの確認
            MLog.d(TAG, "response header=" + respurl);
            if (respurl != null && respurl.startsWith("ngcore://"))
            {
                // Success needs this prefix and also a send_complete key in the Bundle that
                // Utils.parseUrl builds from the URL; without that key, result stays false.
                if (respurl.startsWith("ngcore:///send_score"))
                {
                    Bundle responseParam = Utils.parseUrl(respurl);
                    MLog.d(TAG, "urlBundle=" + responseParam);
                    if (responseParam.containsKey("send_complete"))
                    {
                        result = true;
                    }
                }
                else
                {
                    //返り値が異なる場合以下処理を行う
                    MLog.w(TAG, "invalid command=" + respurl);
                    MobageAPI.launchDashboardWithHomePage(activity, context);
                }
            }
        }
        else
        {
            MLog.w(TAG, "invalid http status code=" + status.getStatusCode());
        }
        // Each call builds its own DefaultHttpClient, so shutting down its connection manager here
        // releases that call's connections and nothing is reused between requests.
        client.getConnectionManager().shutdown();

        return result;
    }


    /**
     * <p>ログインチェックの結果を受け取るリスナー<p>
     */
    interface CheckLoginListner
    {
        public void onFinish(String url);
        /**
         * Receives a text description of a non-redirect status, a non-ngcore Location, or a thrown
         * exception.
         */
        public void onError(String message);
    }

    /**
     * <h5>ログインチェックするためのクラス</h5>
     */
    class CheckLoginThread extends Thread
    {

        private Activity activity;
        private Context context;
        private String url;
        private CheckLoginListner listner;

        /**
         * ログインチェックするためのコンストラクタ<br>
         * @param activity
         * @param context
         * @param url        チェック先のパス
         * @param listner    ログインチェック結果を受け取るリスナー
         */
        CheckLoginThread(Activity activity, Context context, String url, CheckLoginListner listner)
        {
            this.activity = activity;
            this.context = context;
            this.url = url;
            this.listner = listner;
        }

        public void run()
        {
            try
            {
                // runCheckLogin reports the ordinary outcomes itself. This catch covers
                // SDKException from the network and any other exception, and turns each into
                // onError.
                runCheckLogin(activity, context, url, listner);
            }
            catch (Exception e)
            {
                MLog.e(TAG, "error", e);
                listner.onError("error exception:" + e);
            }
        }
    }

    /**
     * <h3>ログインをチェックするためのメソッド</h3>
     */
    void checkLogin(Activity activity, Context context, String url, CheckLoginListner listner)
    {
        // Returns at once; the outcome arrives only through the listener, and the boolean from
        // runCheckLogin is discarded.
        CheckLoginThread cl = new CheckLoginThread(activity, context, url, listner);
        cl.start();
    }

    /**
     * <h3>ログインをチェックするためのメソッド</h3>
     * @throws SDKException
     */
    boolean runCheckLogin(Activity activity, Context context, String urlValue, CheckLoginListner listner)
        throws SDKException
    {
        MLog.d(TAG, "url:" + urlValue);
        String apiurl = "http://" + apiServer + urlValue;

        // create a param object to set timeout values
        HttpParams paramsTimeout = new BasicHttpParams();
        paramsTimeout.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
        HttpConnectionParams.setConnectionTimeout(paramsTimeout, CONNECTION_TIMEOUT_SEC);
        HttpConnectionParams.setSoTimeout(paramsTimeout, SOCKET_TIMEOUT_SEC);

        //GET通信のために、apiurlを使用してHttpRequestを作成します。
        HttpClient client = new DefaultHttpClient(paramsTimeout);
        HttpGet request = new HttpGet(apiurl);

        //ヘッダの設定
        String userAgentString = GlobalVAR.mobage.getUserAgent();
        String Cookie = null;
        //取得されたCookieを適切なヘッダと共にセットします。
        CookieManager mManager = CookieManager.getInstance();
        Cookie = mManager.getCookie(GlobalVAR.mobage.getWebServer() + "/");
        request.setHeader("User-Agent", userAgentString);
        request.setHeader("Cookie", Cookie);

        MLog.d(TAG, "User-Agent:" + userAgentString);
        MLog.d(TAG, "Cookie:" + (Cookie != null ? "(set)" : "(none)"));

        // 通信を行います。
        HttpResponse response = null;
        try
        {
            response = client.execute(request);
        }
        catch (ClientProtocolException e)
        {
            throw new SDKException("saveFinishData request error", e);
        }
        catch (IOException e)
        {
            throw new SDKException("saveFinishData request error", e);
        }

        // ステータスラインを取得
        StatusLine status = response.getStatusLine();
        int code = status.getStatusCode();


        boolean result = false;
        if (HttpStatus.SC_MOVED_TEMPORARILY == code || HttpStatus.SC_MOVED_PERMANENTLY == code ||
                HttpStatus.SC_TEMPORARY_REDIRECT == code)
        {

            Header location = response.getFirstHeader("location");
            String respurl = "";
            if (location != null)
            {
                respurl = location.getValue();
            }

            //レスポンスURLの確認
            MLog.d(TAG, "response header=" + respurl);
            if (respurl != null && respurl.startsWith("ngcore://"))
            {
                listner.onFinish(respurl);
                result = true;
            }
            else
            {
                //返り値が異なる場合以下処理を行う
                listner.onError("invalid url=" + respurl);
            }
        }
        else
        {
            // A 200 or an error status is reported as an error, because only a redirect carries
            // the answer.
            listner.onError("invalid http status code=" + status.getStatusCode());
        }
        client.getConnectionManager().shutdown();

        // true only when onFinish was called on this path; on the others, onError has already been
        // called.
        return result;
    }


    /**
     * スコアの登録結果を受け取るリスナー
     */
    public interface SaveFinishDataListner
    {
        /**
         * スコアの登録結果を受け取る
         * 以下のように呼び出す事ができる
         * <code><pre>
         * public void mobageDidSaveFinishData(HashMap&lt;String, String&gt; responseParams, boolean finish)
         * {
         *   if (finish)
         *   {
         *     // スコアの登録に成功
         *   }
         *   else
         *   {
         *     // スコアの登録に失敗
         *   }
         * }
         * </pre></code>
         * @param responseParams  登録を依頼したスコア情報
         * @param finish  スコアの登録がうまくいった場合は、true<br>
         *  うまくいかなかった場合は、false<br>
         */
        void mobageDidSaveFinishData(HashMap<String, String> responseParams, boolean finish);
    }


}
