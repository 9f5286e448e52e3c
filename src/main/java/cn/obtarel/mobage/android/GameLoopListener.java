/*
 * Callbacks a game implements so notice screens can pause and resume its loop.
 */
package cn.obtarel.mobage.android;

public interface GameLoopListener {
	
	public void onGamePause();
	public void onGameResume();

}
