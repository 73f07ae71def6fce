/*
 * Registers three fake modules at y 100, 500 and 900 with a PositionManageUtil over a 360 by 640
 * ScrollView, then records which modules get notifyAnim, and with what delay, at two scroll
 * offsets.
 */
package com.dravidor.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.ScrollView;

import com.telmetor.bnf.dl.IPositionListener;
import com.telmetor.bnf.dl.IPositionManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PositionManageUtilTest {

	private final List<String> anims = new ArrayList<String>();

	/**
	 * Each fake reports the fixed location (0, y), adds and removes itself on the manager, and
	 * logs name@delay.
	 */
	private IPositionListener module(final String name, final int y) {
		return new IPositionListener() {
			public void notifyAnim(int animDelay) {
				anims.add(name + "@" + animDelay);
			}

			public void registToManager(IPositionManager manager) {
				manager.add(this);
			}

			public void unreistFromManager(IPositionManager manager) {
				manager.remove(this);
			}

			public int[] getLocations() {
				return new int[] { 0, y };
			}
		};
	}

	@Test
	public void onlyTheModulesOnScreenAnimateStaggeredInListOrder() {
		ScrollView scroll = new ScrollView(RuntimeEnvironment.getApplication());
		scroll.layout(0, 0, 360, 640);
		PositionManageUtil manager = new PositionManageUtil(scroll);
		for (IPositionListener pl : new IPositionListener[] { module("a", 100), module("b", 500), module("c", 900) })
			pl.registToManager(manager);
		manager.storeListenerPositions(0);
		manager.reportItemsPosition();

		manager.listener(0);
		// At scroll 0 the visible height is 640, so c at 900 is left out; a and b get delays 0 and
		// 300, one step of 300 per module.
		assertEquals("[a@0, b@300]", anims.toString());
		anims.clear();
		manager.listener(300);
		assertEquals("[a@0, b@300, c@600]", anims.toString());
	}
}
