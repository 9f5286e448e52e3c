package net.alsavex.chaos;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * The running game: its activity and its settings. A new game starts the engine afresh, since
 * the GL context and the views of the earlier one are gone.
 */
public class ChsGame {
	public static ChsGame activeGame = null;
	public Activity activity;
	public SharedPreferences setting;
	
	public ChsGame(Activity activity, SharedPreferences setting){
		this.activity = activity;
		this.setting = setting;
		activeGame = this;
		ChsTouchEmitter.purge();
		ChsSceneManager.purge();
		ChsResourceManager.purge();
	}
}
