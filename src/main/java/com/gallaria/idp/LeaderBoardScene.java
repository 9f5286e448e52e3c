/*
 * Shows the high-score board with a button that shares the top recorded time and a corner button
 * that sends a message to the activity. init builds the board once and sets up both buttons,
 * onEnter shows the buttons and attaches the refreshed board to root2d, and onExit detaches and
 * hides them again. So init must run before onEnter. The board's scores are refreshed on both
 * enter and resume.
 */
package com.gallaria.idp;

import net.alsavex.chaos.ChsButton;

/**
 * ハイスコア画面
 * 
 */
public final class LeaderBoardScene extends BaseScene {

    /** テイクに挑戦ボタン */
    private ChsButton challenge = null;
    /** OnlineランキングButton */
    private ChsButton onlineLeaderBoard = null;
    /** ランキング表取得 */
    private LeaderBoard leaderBoard = null;

    @Override
    public void init() {
        super.init();
        initTitle("wgt/wgt_leaderboard.png");
        // ランキング表を初期化
        if (leaderBoard == null) {
            // Created only on the first init, so later inits reuse the same board and its position
            // is set just once.
            leaderBoard = new LeaderBoard();
            leaderBoard.setPosition(0, scrHeight / 2.0F);
        }
        // テイクに挑戦ボタンを初期化
        challenge = initBtn(challenge, "Challenge");
        float scale = reduceSize(challenge);
        // The button's y is half of scrHeight plus the scaled board height plus the button height.
        // For example, scrHeight 800, board height 200, scale 0.5 and button height 60 give h 960
        // and y 480.
        float h = scrHeight + leaderBoard.height * scale + challenge.getHeight();
        challenge.setPosition(scrWidth / 2.0F, h/2);
        initOnlineLeaderBoardBtn();
    }

    /** 「OnlineLeaderBoard」BTN初期化 */
    private void initOnlineLeaderBoardBtn() {
        // Built only once, so sprites, anchor and listener are not registered again on a later
        // init.
        if (onlineLeaderBoard == null) {
            onlineLeaderBoard = new ChsButton("onlineLeaderBoard");
            onlineLeaderBoard.setSprite("btn/btn_more_normal.png", 0);
            onlineLeaderBoard.setSprite("btn/btn_more_pushed.png", 1);
            reduceSize(onlineLeaderBoard);
            // With anchor (1, 0), the position below pins the button's right edge to the screen
            // corner.
            onlineLeaderBoard.setAnchor(1, 0);
            onlineLeaderBoard.setTouchListener(this,
                "onOnlineLeaderBoardBtnRelease", ChsButton.Action.RELEASE);
            onlineLeaderBoard.setPosition(scrWidth, 0);
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        showBtn(challenge);
        showBtn(onlineLeaderBoard);
        setBackBtnVisible(true);
        // Refreshed before it is attached, so the board is first drawn with the current scores.
        leaderBoard.update();
        // Added on every enter and removed on exit, so the board is never attached twice.
        root2d.addChild(leaderBoard);
    }

    @Override
    public void onResume() {
        // Only refreshes the scores, since the board is still attached from onEnter.
        leaderBoard.update();
    }

    @Override
    public void onExit() {
        // Undoes onEnter, with the base scene's onExit running last.
        root2d.removeChild(leaderBoard);
        hideBtn(challenge);
        hideBtn(onlineLeaderBoard);
        super.onExit();
    }

    /**
     * テイクに挑戦ボタン押した時の処理
     * 
     * @param bt 押されたBTN
     */
    public void onChallengeBtnRelease(ChsButton bt) {
        audioEngine.playEffect("1click.ogg");
        // Shares the first entry of recordScores, and sendToShare switches to different text when
        // this string is "init".
        String ts = LeaderBoard.scoreTimeToString(LeaderBoard.recordScores[0]);
        MIP.sendToShare(ts);
    }

    /**
     * OnlineランキングButton押したときの処理
     * 
     * @param target 押されたButton
     */
    public void onOnlineLeaderBoardBtnRelease(ChsButton target) {
        audioEngine.playEffect("1click.ogg");
        ADragPaperActivity.app.sendMessToMe(6);
    }
}
