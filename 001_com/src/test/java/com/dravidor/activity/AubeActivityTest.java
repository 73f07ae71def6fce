/*
 * Robolectric tests of the show list screen against the stub server. They check the rows the list
 * shows, opening the player from a row, and which screen hosts the server dialog. Each test starts
 * the server and builds a resumed AubeActivity. Teardown destroys the activity before it stops the
 * server.
 */
package com.dravidor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.TestApp;
import com.dravidor.video.PlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AubeActivityTest {
	private ActivityController<AubeActivity> list;

	@Before
	public void setUp() {
		TestApp.start();
		list = Robolectric.buildActivity(AubeActivity.class).setup();
	}

	@After
	public void tearDown() {
		list.pause().stop().destroy();
		TestApp.stop();
	}

	private RecyclerView rows() {
		RecyclerView rv = (RecyclerView) list.get().findViewById(R.id.root_recycler);
		// Measuring and laying out at a fixed 720 by 4000 px makes the recycler bind a view holder
		// for every row. findViewHolderForAdapterPosition gives null for rows that are not bound.
		rv.measure(0, 0);
		rv.layout(0, 0, 720, 4000);
		return rv;
	}

	private String text(RecyclerView rv, int position, int id) {
		// Reads the text of one view inside a bound row, found by its id.
		return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
	}

	@Test
	public void theListShowsTheServersShows() {
		// 800 ms of real time lets the list request reach the stub server and its reply land on
		// the main looper.
		TestApp.idle(800);
		RecyclerView rv = rows();
		assertEquals(3, rv.getAdapter().getItemCount());
		assertEquals("周末狂欢夜", text(rv, 1, R.id.item_title));
		assertEquals("乐队现场，安静地听歌", text(rv, 2, R.id.item_desc));
	}

	@Test
	public void aRowTapOpensThePlayerForThatShowsVideo() {
		TestApp.idle(800);
		rows().findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_root).performClick();
		// The row tap only records the intent, so the test opens the player itself with the same
		// SHOWID extra the intent carries.
		Intent started = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<PlayActivity> player = TestApp.openPlayer(started.getStringExtra(PlayActivity.SHOWID));
		// This waits again so the player's own request for the show's videos can answer before the
		// title is read.
		TestApp.idle(800);
		assertEquals("深夜音乐厅 第1期", ((TextView) player.get().findViewById(R.id.playTitle)).getText().toString());
		player.pause().stop().destroy();
	}

	/** Slip: the server dialog was built on the screen that first asked for it, even after that screen had gone. */
	@Test
	public void theServerDialogOpensOnTheScreenThatAsksForIt() {
		// The first screen asks for the dialog, the dialog is closed, and that screen is
		// destroyed. A new screen then asks again.
		list.get().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		ShadowDialog.getLatestDialog().dismiss();
		list.pause().stop().destroy();
		list = Robolectric.buildActivity(AubeActivity.class).setup();
		list.get().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// The dialog's context wraps an activity, and its base context must be the second screen,
		// not the destroyed first one.
		assertSame(list.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
	}
}
