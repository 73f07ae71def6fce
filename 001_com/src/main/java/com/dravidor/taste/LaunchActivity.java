/*
 * Launcher activity that adds nothing to the plugin main activity's startup.
 */
package com.dravidor.taste;

import android.os.Bundle;

import com.dravidor.activity.PluginMainActivity;

public class LaunchActivity extends PluginMainActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
