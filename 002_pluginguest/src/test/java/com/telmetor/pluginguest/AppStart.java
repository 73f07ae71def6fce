package com.telmetor.pluginguest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import stubs.server.StubServer;

/**
 * The start, not a test (surefire does not pick this name by default): runs the app under Robolectric with the stub
 * server in this process and follows a step script, the file named by -Dsteps (default: home.steps, the home screen).
 * From the project's root: mvn -B -q verify -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dsteps=FILE]
 * Screens are saved under 002_pluginguest/target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {

	@Test
	public void start() throws Exception {
		List<String> steps = script(System.getProperty("steps", ""));
		StubServer server = StubServer.start(0, Phone.pluginFile());
		try {
			System.out.println("stub server: " + server.baseUrl());
			Phone phone = new Phone(server).launch();
			int n = 0;
			for (String line : steps) {
				n++;
				if (phone.ended()) {
					System.out.println("(the app has ended; the remaining steps are not run)");
					break;
				}
				System.out.println("> " + line);
				try {
					phone.step(line);
				} catch (IllegalArgumentException e) {
					System.out.println("!! step " + n + " failed: " + e.getMessage());
					if (!phone.ended())
						phone.screen("failed");
					throw new AssertionError("step " + n + " (" + line + "): " + e.getMessage());
				}
			}
		} finally {
			server.stop();
		}
	}

	/** The script's steps, without blank lines and # comments. A relative name is looked up from the project's root. */
	static List<String> script(String name) throws Exception {
		String text;
		if (name.isEmpty()) {
			InputStream in = AppStart.class.getResourceAsStream("/home.steps");
			try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
				text = s.hasNext() ? s.next() : "";
			}
		} else {
			File f = new File(name);
			File module = new File(System.getProperty("basedir", ".")).getAbsoluteFile();
			if (!f.isAbsolute())
				f = new File(module.getParentFile(), name).exists() ? new File(module.getParentFile(), name)
						: new File(module, name);
			text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		}
		List<String> steps = new ArrayList<String>();
		for (String line : text.split("\r?\n"))
			if (!line.trim().isEmpty() && !line.trim().startsWith("#"))
				steps.add(line.trim());
		return steps;
	}
}
