/*
 * Fetches the message count and group id for the current game and shows the count as a button
 * image. doMsgGroup starts a NetTask. Its doInBackground posts game_id to the web server's
 * /_get_common_info path through getMsgGroup and reads group_id and mm_left from the JSON reply
 * with ParseData. Its onPostExecute, on the UI thread, stores the group id in the static groupID
 * and picks a drawable from MSG_NUM. A network or parse failure ends as null, which leaves the
 * button and groupID unchanged.
 */
package cn.obtarel.mobage.android.httphelper;

import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.widget.ImageButton;

import cn.obtarel.mobage.android.GlobalVAR;
import cn.obtarel.mobage.android.R;
import cn.obtarel.mobage.android.lang.MLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgGroupHelper
{
    static final String TAG = "MsgGroupHelper";
    /**
     * Shared by all instances. It stays "" until a fetch succeeds, and each later success
     * overwrites it.
     */
    public static String groupID = "";
    /**
     * The index is the message count: 0 is the plain bar image, 1 to 9 are the numbered images,
     * and 10 is the _99 image used for any count above 9.
     */
    static final int[] MSG_NUM = {
        R.drawable.mobage_bar_message,
        R.drawable.mobage_bar_message_01, R.drawable.mobage_bar_message_02,
        R.drawable.mobage_bar_message_03, R.drawable.mobage_bar_message_04,
        R.drawable.mobage_bar_message_05, R.drawable.mobage_bar_message_06,
        R.drawable.mobage_bar_message_07, R.drawable.mobage_bar_message_08,
        R.drawable.mobage_bar_message_09, R.drawable.mobage_bar_message_99,
    };

    /**
     * Each call starts a new AsyncTask, which has to be started from the UI thread. The empty
     * string argument is not read by doInBackground.
     */
    public void doMsgGroup(ImageButton imgBtn)
    {
        NetTask netTask = new NetTask(imgBtn);
        netTask.execute("");
    }


    /**
     * Returns the raw response body, or "" on any exception. ParseData then fails on "" and yields
     * null, so nothing is updated.
     */
    public static String getMsgGroup(String url)
    {
        try
        {
            HttpParams paramsTimeout = new BasicHttpParams();
            // Redirects are not followed, so a redirect reply comes back as its own body text
            // instead of the target page.
            paramsTimeout.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
            // Timeouts are 10000 milliseconds, the same as the values in SDK.
            HttpConnectionParams.setConnectionTimeout(paramsTimeout, 10000);
            HttpConnectionParams.setSoTimeout(paramsTimeout, 10000);

            //POST通信のために、urlを使用してHttpRequestを作成します。
            HttpClient client = new DefaultHttpClient(paramsTimeout);
            HttpPost request = new HttpPost(url);

            String userAgentString = GlobalVAR.mobage.getUserAgent();
            String Cookie = null;
            CookieManager mManager = CookieManager.getInstance();
            // Sends whatever cookie the WebView cookie store holds for the web server address.
            Cookie = mManager.getCookie(GlobalVAR.mobage.getWebServer() + "/");
            //ヘッダの設定
            request.setHeader("User-Agent", userAgentString);
            request.setHeader("Cookie", Cookie);

            MLog.d(TAG, "User-Agent:" + userAgentString);
            MLog.d(TAG, "Cookie:" + (Cookie != null ? "(set)" : "(none)"));

            // The form holds a single pair, game_id, which UrlEncodedFormEntity sends as a
            // URL-encoded form body.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            MLog.d("@", "@post gameid:" + GlobalVAR.mobage.getSDK().getGameId());
            nameValuePairs.add(new BasicNameValuePair("game_id", GlobalVAR.mobage.getSDK().getGameId()));
            request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = client.execute(request);
            // The body is read before the shutdown on the next line, because shutting down the
            // connection manager closes the connection it comes from.
            String data = EntityUtils.toString(response.getEntity());
            client.getConnectionManager().shutdown();
            MLog.i(TAG, "@" + data);
            return data;
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Both keys are required: non-JSON text or a missing key throws JSONException, which is caught
     * and turned into null. The result is {group_id, mm_left} in that order, and onPostExecute
     * reads it by index.
     */
    public static String[] ParseData(String data)
    {
        try
        {
            JSONObject obj = new JSONObject(data);
            String grounpid = obj.getString("group_id");
            String msg = obj.getString("mm_left");
            MLog.i("@", "@grounpid:" + grounpid);
            MLog.i("@", "@msg:" + msg);
            String[] rst = {grounpid, msg};
            return rst;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    class NetTask extends AsyncTask<String, Integer, String[]>
    {

        ImageButton btn;
        public NetTask(ImageButton imgBtn)
        {
            btn = imgBtn;
        }
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(String... params)
        {
            String getContentURL = "http://" + GlobalVAR.mobage.getWebServer() + "/_get_common_info";
            String responseData = getMsgGroup(getContentURL);
            return ParseData(responseData);
        }

        @Override
        protected void onPostExecute(String[] result)
        {
            if (result != null)
            {
                groupID = result[0];
                // mm_left is parsed as an int. For example, "12" becomes 12, is clamped to 10 and
                // selects mobage_bar_message_99, while "3" selects mobage_bar_message_03.
                int msgnum = Integer.valueOf(result[1]);
                MLog.i("msg", "@get msg num:" + msgnum);
                if (msgnum > 9)
                {
                    msgnum = 10;
                }
                btn.setImageResource(MSG_NUM[msgnum]);
            }
        }
    }
}
