/*
 * Shows one centred line with Util.prjectName followed by the installed package's versionName.
 */
package com.velnonia.ipcam;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shown from the player's settings button: the program's name and version.
 */
public class VersionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays empty when the package lookup fails, so the screen still shows the name.
		String version = "";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		// versionName can be null in the package info, and the check turns that into an empty
		// suffix.
		text.setText(Util.prjectName + " " + (version == null ? "" : version));
		setContentView(text);
	}
}
