package com.telmetor.pluginguest;

import static org.junit.Assert.assertTrue;

/** For the user centre tests: the way from the launcher to the user centre panel of the home screen. */
final class UserCentre {

	private UserCentre() {
	}

	/** Opens the app, answers the upgrade offer with "以后再说" and opens the user centre with the home's round button. */
	static Phone open(Phone device) throws Exception {
		Phone phone = device.launch();
		assertTrue(phone.waitFor("以后再说", 20000));
		phone.tap("以后再说");
		for (long end = System.currentTimeMillis() + 20000;;) {
			try {
				phone.tapId("usercenter_img");
				break;
			} catch (IllegalArgumentException notShownYet) {
				if (System.currentTimeMillis() > end)
					throw notShownYet;
				phone.idle(200);
			}
		}
		phone.idle(800);
		return phone;
	}
}
