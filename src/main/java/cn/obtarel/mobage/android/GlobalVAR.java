/*
 * Process-wide static state shared by the game activity and Mobage screens; isActivityVisible is
 * true when either visibility flag is set.
 */
package cn.obtarel.mobage.android;

import android.app.Activity;

public class GlobalVAR{

	public static String packageName;
	public static Activity mobageActivity;
	public static Activity game;
    public static Mobage mobage;
    public static boolean isMobageVisible = false;
    public static boolean isGameVisible = false;
    
    public static boolean isActivityVisible(){
    	
    	return isMobageVisible || isGameVisible;
    }
    
}
