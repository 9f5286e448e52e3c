/*
 * Shows the end-of-round result: the finished time, a success or failure sprite, a name field when
 * the time reaches the leaderboard, and Ok, PlayAgain and submit buttons. setTimeScore must be
 * called before the scene is entered, since onEnter formats that value, checks it against the
 * leaderboard and picks the sprite from it. The Ok, PlayAgain and back handlers run saveScore and
 * only then set state, and update switches scenes on the next frame. The submit button sends the
 * score through the Mobage SDK obtained from the launching activity's intent.
 */
package com.gallaria.idp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.obtarel.mobage.android.MobageAPI;
import cn.obtarel.mobage.android.SDK;

import java.util.HashMap;

import net.alsavex.chaos.ChsBMFnt;
import net.alsavex.chaos.ChsButton;
import net.alsavex.chaos.ChsGame;
import net.alsavex.chaos.ChsResourceManager;
import net.alsavex.chaos.ChsSceneManager;
import net.alsavex.chaos.ChsSprite;

public final class CongratScene extends BaseScene {
	private static final int STATE_OK = 3;

	private static final int STATE_PLAY_AGAIN = 2;

	private ChsSprite stefSucceed = null;
	private ChsSprite stefFailed = null;
	private ChsSprite currentStef = null;

	private long timeScore;

	private ChsButton shareBtn = null;

	private ChsButton okBtn = null;

	private ChsButton againBtn = null;

	private boolean isGotIntoTop = false;

	private ChsBMFnt timeText = new ChsBMFnt();
	private String timeTextCN = "00";

	private NameInputer nameInputer = null;

	private ChsSprite submitBtnSpr = null;
	private ChsSprite submitBtnSprPressed = null;
	private ChsButton submitBtn = null;

	/**
	 * Loads the high-density or normal images by screen density but registers both under the plain
	 * names, so the button's sprite keys work for either density.
	 */
	private void initsubmitBtn() {

		submitBtnSpr = new ChsSprite();
		submitBtnSprPressed = new ChsSprite();

		if (ChsResourceManager.getInstance().getDensity() == DisplayMetrics.DENSITY_HIGH) {
			submitBtnSpr.setImage("submit_1_hd.png");
			submitBtnSprPressed.setImage("submit_2_hd.png");
		} else {
			submitBtnSpr.setImage("submit_1.png");
			submitBtnSprPressed.setImage("submit_2.png");
		}

		ChsResourceManager.getInstance().addSprite("submit_1.png", submitBtnSpr);
		ChsResourceManager.getInstance().addSprite("submit_2.png",
				submitBtnSprPressed);

		submitBtn = new ChsButton("submit");
		submitBtn.setSprite("submit_1.png", 0);
		submitBtn.setSprite("submit_2.png", 1);
		submitBtn.setAnchor(0.5f, 0.5f);
		reduceSize(submitBtn);
		submitBtn.setTouchListener(this, "onSubmitBtnRelease",
				ChsButton.Action.RELEASE);

		submitBtn.setPosition(scrWidth * 0.5f, scrHeight * 0.61f);
	}

	public void init() {
		super.init();

		initNameInputer();

		initBtns();
		initStef();
		initTimeText();

		initsubmitBtn();
		
		// The SDK object arrives as the serializable "sdk" extra of the activity's intent; it and
		// the application context are used only by onSubmitBtnRelease.
		mobageSdk = (SDK) ADragPaperActivity.app
				.getIntent().getSerializableExtra("sdk");
		context = ADragPaperActivity.app.getApplicationContext();
	}

	/**
	 * The name field starts off-screen at scale 0 and stays hidden until updateScore finds a
	 * top-ranked time.
	 */
	private void initNameInputer() {
		nameInputer = new NameInputer();
		nameInputer.init();
		nameInputer.setAnchor(0.5f, 0.5f);
		nameInputer.setPosition(-scrWidth / 2.0f, -scrHeight / 2.0f);
		nameInputer.setScale(0, 0);

	}

	public void onEnter() {
		super.onEnter();

		// Order matters: updateScore sets isGotIntoTop, which showStef reads to choose the sprite.
		initScoreText();
		updateScore();
		showBtns();
		showStef();

		showBtn(submitBtn);

		audioEngine.playEffect("8toilet.ogg");

		ADragPaperActivity.app.sendMessToMe(1);
		ADragPaperActivity.app.sendMessToMe(3);

	}

	public void onExit() {

		root2d.removeChild(currentStef);
		nameInputer.setVisible(false);

		root2d.removeChild(nameInputer);

		hideBtns();

		hideBtn(submitBtn);
		ADragPaperActivity.app.sendMessToMe(4);
		super.onExit();

	}

	public void onResume() {
		NameInputer.isNeedUpdate = true;
	}

	/**
	 * state is polled each frame, so a button handler only records the choice and the scene change
	 * happens here on the next update.
	 */
	public void update(float dt) {
		switch (state) {
		case STATE_PLAY_AGAIN:
			ChsSceneManager.getInstance().replaceScene("GameScene");
			break;
		case STATE_OK:
			ChsSceneManager.getInstance().replaceScene("MainMenuScene");

			break;
		default:
			break;
		}

		super.update(dt);
	}

	public void onChallengeBtnRelease(ChsButton btn) {
	}

	/**
	 * If saveScore refuses (top-ranked time with an empty name), the click sound is skipped and
	 * the scene stays.
	 */
	public void onOkBtnRelease(ChsButton btn) {
		if (saveScore()) {
			audioEngine.playEffect("1click.ogg");
			state = STATE_OK;
		}
	}

	public void onPlayAgainBtnRelease(ChsButton btn) {
		if (saveScore()) {
			audioEngine.playEffect("1click.ogg");
			state = STATE_PLAY_AGAIN;
		}
	}

	public void onNameInputBtnRelease(ChsButton btn) {
		audioEngine.playEffect("1click.ogg");
		ADragPaperActivity.app.sendMessToMe(5);
	}

	void setTimeScore(long ts) {
		this.timeScore = ts;
	}

	private void initBtns() {
		// Ok sits at a quarter of the width and PlayAgain at three quarters, both at six eighths
		// of the height.
		okBtn = initBtn(okBtn, "Ok");
		okBtn.setPosition(scrWidth / 4.0f, scrHeight / 8.0f * 6);

		againBtn = initBtn(againBtn, "PlayAgain");
		againBtn.setPosition(scrWidth / 4.0f * 3, scrHeight / 8.0f * 6);

	}

	private void initStef() {
		// Reads nameInputer.height, so init must call initNameInputer before initStef.
		float stefY = scrHeight / 3.0f - nameInputer.height / 2.0f;

		stefSucceed = ChsResourceManager.getInstance().getSprite(
				"wgt/wgt_stef_succeed.png");
		stefSucceed.setAnchor(0.45f, 0.5f);
		reduceSize(stefSucceed);
		stefSucceed.setPosition(scrWidth / 2.0f, stefY);
		// The same timeText is made a child of both sprites; only the sprite chosen in showStef is
		// attached to root2d.
		stefSucceed.addChild(timeText);

		stefFailed = ChsResourceManager.getInstance().getSprite(
				"wgt/wgt_stef_failed.png");
		stefFailed.setAnchor(0.45f, 0.5f);
		reduceSize(stefFailed);
		stefFailed.setPosition(scrWidth / 2.0f, stefY);
		stefFailed.addChild(timeText);
	}

	private void initTimeText() {
		timeText.init("font_time.fnt");
		if (ChsResourceManager.getInstance().getDensity() == DisplayMetrics.DENSITY_HIGH) {
			timeText.setScale(2.0f, 2.0f);
		}

		timeText.setAnchor(0.5f, 0.5f);
		timeText.setPosition(0, 10f);
	}

	/**
	 * timeScore is in hundredths of a second. For 7534: minute 1, second 75 - 60 = 15, centisecond
	 * 7534 - 6000 - 1500 = 34, giving "01:15:34" and the matching Chinese-unit string used for
	 * submission.
	 */
	private void initScoreText() {
		long ts = timeScore;
		long minute = (ts / 6000);
		long second = (ts / 100 - minute * 60);
		long centisecond = ts - minute * 6000 - second * 100;

		timeText.setString(String.format("%02d:%02d:%02d", minute, second,
				centisecond));
		timeTextCN = String.format("%02d分%02d.%02d秒", minute, second,
				centisecond);
	}

	private void updateScore() {

		// Scores are reloaded before the top check so it compares against the stored leaderboard.
		LeaderBoard.lastScore = LeaderBoard.scoreTimeToString(timeScore);
		LeaderBoard.loadScores();

		isGotIntoTop = LeaderBoard.isGotIntoTop(timeScore);
		if (isGotIntoTop) {
			NameInputer.isNeedUpdate = true;
			// Prefills the field with the saved player name, or the default when none is stored.
			NameInputer.text = ChsGame.activeGame.setting.getString(
					"playerName", "小明");
			nameInputer.setScale(1, 1);
			// Placed at one third of the height, offset by half of the success sprite's scaled
			// height.
			nameInputer.setPosition(scrWidth / 2.0f, scrHeight / 3.0f + stefSucceed.height * stefSucceed.scale.y / 2.0f);
			this.root2d.addChild(nameInputer);
			nameInputer.setVisible(true);
		}

	}

	/**
	 * Returns false only for a top-ranked time with an empty name, which blocks leaving the scene;
	 * otherwise it stores the name in the settings and the score in the leaderboard before
	 * returning true.
	 */
	private boolean saveScore() {
		if (isGotIntoTop) {
			if (NameInputer.text.length() <= 0) {
				return false;
			}
			SharedPreferences.Editor settingEditor = ChsGame.activeGame.setting
					.edit();
			settingEditor.putString("playerName", NameInputer.text);
			settingEditor.commit();

			LeaderBoard.updateScore(timeScore, NameInputer.text);
			LeaderBoard.saveScores();
		}
		return true;
	}

	private void showStef() {

		// Unknown game types keep Long.MAX_VALUE, so nearly any time counts as a success. Classic
		// and normal need under 1200 (12 s), and advance needs under 1800 (18 s).
		long goodTimeScore = Long.MAX_VALUE;

		int gameType = setting.getInt("GameType", GameScene.MODE_CLASSIC);
		switch (gameType) {
		case GameScene.MODE_CLASSIC:
		case GameScene.MODE_NORMAL:
			goodTimeScore = 12 * 100;
			break;
		case GameScene.MODE_ADVANCE:
			goodTimeScore = 18 * 100;
			break;
		default:
			break;
		}
		// The comparison is strict, so exactly 1200 in classic mode shows the failure sprite.
		if (timeScore < goodTimeScore) {
			currentStef = stefSucceed;
		} else {
			currentStef = stefFailed;
		}

		// A leaderboard time always shows the success sprite, whatever the mode threshold says.
		if (isGotIntoTop) {
			currentStef = stefSucceed;
		}

		root2d.addChild(currentStef);

	}

	private void showBtns() {
		showBtn(okBtn);
		showBtn(againBtn);

	}

	private void hideBtns() {
		hideBtn(okBtn);
		hideBtn(againBtn);
	}

	/**
	 * Back behaves like PlayAgain and returns to GameScene, not the main menu.
	 */
	public void onBackPressed() {
		if (saveScore()) {
			audioEngine.playEffect("1click.ogg");
			state = STATE_PLAY_AGAIN;
		}
	}

	public void onSubmitBtnRelease(ChsButton btn) {
		// 生成 Map
		HashMap<String, String> scoreData = new HashMap<String, String>();
		
		// Inverts the time so faster rounds score higher: 7534 gives 604000 - 7534 = 596466. A
		// time above 604000 gives a negative score.
		scoreData.put("score",
				String.format("%d", 604000L - timeScore));
		Log.d("SampleActivity", String.format("%d", timeScore));
		// 补充数据
		scoreData.put("score_str", timeTextCN);
		audioEngine.playEffect("1click.ogg");
		
		// When the SDK reports the save, the dashboard page is opened with the returned data; the
		// result flag is not checked.
		SDK.SaveFinishDataListner mSaveFinishDataListner = new SDK.SaveFinishDataListner() {

			@Override
			public void mobageDidSaveFinishData(HashMap<String, String> data, boolean result) {
				MobageAPI.launchDashboardWithSaveFinishDataPage(
						ADragPaperActivity.app, context, data);
			}
		};
		mobageSdk.saveFinishData(ADragPaperActivity.app, context, scoreData, mSaveFinishDataListner);
	}

	Context context;
	SDK mobageSdk;

}
