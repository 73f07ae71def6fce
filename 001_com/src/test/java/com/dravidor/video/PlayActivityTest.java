package com.dravidor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
	private ActivityController<PlayActivity> player;

	@Before
	public void setUp() {
		TestApp.start();
		player = TestApp.openPlayer(TestApp.channel("1", "1001"));
		TestApp.surface(player.get().mMajorVideo.getTextureView());
	}

	@After
	public void tearDown() {
		player.pause().stop().destroy();
		TestApp.stop();
	}

	private String label(int id) {
		return ((TextView) player.get().findViewById(id)).getText().toString();
	}

	@Test
	public void aVideoFromTheServerPlaysAndItsTimeAdvances() {
		TestApp.idle(1500);
		assertEquals("周末狂欢夜 第1期", label(R.id.playTitle));
		assertEquals("03:00", label(R.id.videoDuration));
		String before = label(R.id.playDuration);
		TestApp.idle(1200);
		assertNotEquals(before, label(R.id.playDuration));
	}
}
