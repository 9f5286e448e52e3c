package com.gallaria.idp;

import android.content.Intent;

/**
 * 共通処理
 * 
 */
public final class MIP {

    /**
     * 共有
     * 
     * @param timeScore タイム
     */
    public static void sendToShare(String timeScore) {
        // The time is inserted into the text. The text is replaced when the time is "init".
        String msg = "我在#爱卷纸#中打出了" + timeScore + "!!";
        // 未プレイの場合は"init"が渡される
        if (timeScore.contentEquals("init")) {
            msg = "我玩了#爱卷纸#!!";
        }
        // The download text is appended in both cases.
        msg += "这是一个简单有趣容易上瘾的小游戏 iOS下载:http://download.example/ios Android下载:http://download.example/android ";
        sendEMail("", "推荐一个好游戏给你!", msg);
    }

    /**
     * メールクライアントを選択させて送信する
     * 
     * @param to メールアドレス
     * @param subject 件名
     * @param body 本文
     */
    public static void sendEMail(String to, String subject, String body) {
        Intent it = new Intent(Intent.ACTION_SEND);
        it.putExtra(Intent.EXTRA_EMAIL, "");
        it.putExtra(Intent.EXTRA_TEXT, body);
        it.putExtra(Intent.EXTRA_SUBJECT, subject);
        it.setType("text/plain");
        String menuTitle = "Choose Client";
        // A chooser lets the user pick any app that accepts text/plain. Request code 10 tags the
        // result.
        Intent choose = Intent.createChooser(it, menuTitle);
        ADragPaperActivity.app.startActivityForResult(choose, 10);
  }

  /**
   * SMSを送る
   */
  public static void sendSms(String to, String subject, String body) {
      // Instead of SENDTO, use ACTION_VIEW, and use the vnd.android-dir/mms-sms type.
      Intent it = new Intent(Intent.ACTION_VIEW);
      // This is the message.
      it.putExtra("sms_body", "The SMS text");
      it.setType("vnd.android-dir/mms-sms");
      ADragPaperActivity.app.startActivity(it);
  }

}
