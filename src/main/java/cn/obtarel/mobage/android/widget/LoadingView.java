package cn.obtarel.mobage.android.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The progress indicator shown over the activity while a page of the web server loads.
 */
public class LoadingView extends ProgressDialog {

	public LoadingView(Activity activity) {
		super(activity);
		setMessage("Loading...");
	}
}
