/*
 * onCreate builds a new ChsGame, registers the scenes, and gives the GL view a ChsRender that
 * enters SplashScene once the surface has a size. Touches are copied and queued to the renderer.
 * Lifecycle calls go to the GL view, the audio engine and the current scene, and GameLoopListener
 * pause and resume toggle render.isPaused. Scenes reach the UI thread through sendMessToMe, and
 * the handler maps each code to ad visibility, a dialog or a dashboard page.
 */
package com.gallaria.idp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.obtarel.mobage.android.AbstractMobageActivity;
import cn.obtarel.mobage.android.GameLoopListener;
import cn.obtarel.mobage.android.MobageAPI;

import com.gallaria.idp.dena.R;

import net.alsavex.chaos.ChsGame;
import net.alsavex.chaos.ChsRender;
import net.alsavex.chaos.ChsScene;
import net.alsavex.chaos.ChsSceneManager;
import net.alsavex.chaos.ChsTouchEmitter;
import net.alsavex.chaos.audio.ChsSimpleAudioEngine;

/**
 * The game's activity: a GL view rendered by ChsRender, with the platform's toolbar and notices
 * around it. Scenes talk to it through sendMessToMe.
 */
public class ADragPaperActivity extends AbstractMobageActivity implements GameLoopListener {
	/**
	 * Set to the instance in each onCreate.
	 */
	public static ADragPaperActivity app = null;
	
	private static final String SETTING_NAME = "ADragPaper";
	private GLSurfaceView glSurfaceView;
	private ChsRender render;
	private View adLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = this;
		setContentView(R.layout.main);
		setGameLoopListener(this);
		
		// ChsGame purges the touch, scene and resource managers, so it must come before the scenes
		// are added or they would be dropped.
		new ChsGame(this, getSharedPreferences(SETTING_NAME, MODE_PRIVATE));
		ChsScene[] scenes = {
			new SplashScene(), new LoadScene(), new MainMenuScene(), new IThemeScene(), new GameScene(),
			new CongratScene(), new LeaderBoardScene(), new OptionsScene(), new ExtraScene()
		};
		for (ChsScene scene : scenes) {
			// Each scene is registered under its simple class name; ChsRender below enters the one
			// named SplashScene.
			ChsSceneManager.getInstance().addScene(scene.getClass().getSimpleName(), scene);
		}
		
		adLayout = findViewById(R.id.adLayout);
		render = new ChsRender("SplashScene");
		glSurfaceView = (GLSurfaceView) findViewById(R.id.glSurfaceView);
		glSurfaceView.setPreserveEGLContextOnPause(true);
		glSurfaceView.setRenderer(render);
		// Touches are handled on the render thread, where the scenes live.
		glSurfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				// The event is copied because the framework reuses the original after onTouch
				// returns. The copy is recycled on the render thread once it has been handled.
				// Returning true keeps the rest of the gesture coming here.
				final MotionEvent e = MotionEvent.obtain(event);
				render.queueEvent(new Runnable() {
					@Override
					public void run() {
						ChsTouchEmitter.onTouch(v, e);
						e.recycle();
					}
				});
				return true;
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		glSurfaceView.onPause();
		ChsSimpleAudioEngine.getInstance().onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		glSurfaceView.onResume();
		ChsSimpleAudioEngine.getInstance().onResume();
		ChsScene scene = ChsSceneManager.getInstance().getCurrentScene();
		if (scene != null) {
			scene.onResume();
		}
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so the key never closes the activity by itself. The current scene
		// decides, and nothing happens before a scene has been entered.
		ChsScene scene = ChsSceneManager.getInstance().getCurrentScene();
		if (scene != null) {
			scene.onBackPressed();
		}
	}
	
	@Override
	public void onGamePause() {
		render.isPaused = true;
	}
	
	@Override
	public void onGameResume() {
		render.isPaused = false;
	}
	
	/**
	 * Asks the UI thread for something the scenes can't do themselves.
	 */
	public void sendMessToMe(int what) {
		handler.sendEmptyMessage(what);
	}
	
	/**
	 * The Handler is created on the UI thread along with the activity, so handleMessage runs there
	 * even when sendMessToMe is called from the render thread. Codes not listed are ignored.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adLayout.setVisibility(View.VISIBLE);
				break;
			case 2:
				adLayout.setVisibility(View.GONE);
				break;
			case 5:
				showNameDialog();
				break;
			case 6:
				MobageAPI.launchDashboardWithGameRankingPage(ADragPaperActivity.this, getApplicationContext(), "1");
				break;
			case 11:
				MobageAPI.launchDashboardWithGameTopPage(ADragPaperActivity.this, getApplicationContext());
				break;
			case 12:
				new AlertDialog.Builder(ADragPaperActivity.this)
				.setTitle("抱歉")
				.setMessage("你的设备不支持帧缓冲对象(GL_OES_framebuffer_object)，无法运行本游戏。")
				.setPositiveButton("确定", null)
				.show();
				break;
			case 13:
				showRateDialog();
				break;
			}
		}
	};
	
	private void showNameDialog() {
		final EditText nameEdit = new EditText(this);
		nameEdit.setSingleLine();
		// The field starts from NameInputer.text. Only OK passes the edited text to
		// NameInputer.updateText; Cancel changes nothing.
		nameEdit.setText(NameInputer.text);
		new AlertDialog.Builder(this)
		.setTitle("请输入你的名字")
		.setView(nameEdit)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				NameInputer.updateText(nameEdit.getText().toString());
			}
		})
		.setNegativeButton("取消", null)
		.show();
	}
	
	private void showRateDialog() {
		new AlertDialog.Builder(this)
		.setTitle("给我们评分")
		.setMessage("喜欢爱卷纸吗？给它评个分吧！")
		.setPositiveButton("去评分", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Rated goes into the SharedPreferences that onCreate gave to ChsGame, and it is
				// written before the store page opens. commit writes it synchronously.
				SharedPreferences.Editor editor = ChsGame.activeGame.setting.edit();
				editor.putBoolean("Rated", true);
				editor.commit();
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
			}
		})
		.setNegativeButton("以后再说", null)
		.show();
	}
}
