/*
 * Drives DataManager through restore and save for two video ids, 1001 and 2001, and checks that
 * each id gets back only the option and answer set under it.
 */
package com.dravidor.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
	/** Slips: save kept the choices of the video it saved for the next one, and a second save threw. */
	@Test
	public void eachVideoKeepsOnlyItsOwnChoices() throws Exception {
		// The static instance is cleared first so getInstance builds a fresh manager with no
		// choices left from earlier tests.
		Field f = DataManager.class.getDeclaredField("mManager");
		f.setAccessible(true);
		f.set(null, null);
		DataManager data = DataManager.getInstance(RuntimeEnvironment.getApplication());
		data.restore("1001");
		data.updateSelectedOptionId("1001-v1", "1001-v1-o2");
		data.updateQAResult("1001-q1", "right");
		data.save("1001");
		data.restore("2001");
		data.save("2001");
		data.save("2001");
		// Restoring 2001 after its saves must show none of the values set while 1001 was restored.
		data.restore("2001");
		assertNull(data.getSelectedOptionId("1001-v1"));
		assertNull(data.getQAResult("1001-q1"));
		data.save("2001");
		data.restore("1001");
		assertEquals("1001-v1-o2", data.getSelectedOptionId("1001-v1"));
		assertEquals("right", data.getQAResult("1001-q1"));
	}
}
