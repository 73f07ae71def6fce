package com.telmetor.pluginguest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.BasicNetwork;
import com.telmetor.bnf.dl.DLLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.server.StubServer;

/**
 * The device and the user for the start (AppStart) and the tests: the stub server in this process, the app pointed at it
 * through its API_PATH setting, the launcher activity, the activities it starts, touches, keys and screens.
 * The test class must use {@code @LazyApplication(ON)}: the setting is written before the Application is created.
 */
public class Phone {

	public static final String APP = "com.dravidor.taste";
	public static final String LAUNCHER = APP + ".LaunchActivity";
	public static final String GUEST_LAUNCHCLASS = "com.telmetor.pluginguest.GuestClassInflate";

	/** The plug-in file the module builds (surefire runs in the module's folder). */
	public static File pluginFile() {
		return new File(System.getProperty("basedir", "."), "target/pluginguest.apk");
	}

	public final StubServer server;
	public final File screens = new File(System.getProperty("basedir", "."), "target/start");
	private final List<Entry> stack = new ArrayList<Entry>();
	private final Set<TextureView> surfaced = Collections.newSetFromMap(new WeakHashMap<TextureView, Boolean>());
	private final Set<View> watched = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
	/** What the app started outside itself (another app's activity, such as the package installer), oldest first. */
	public final List<Intent> outside = new ArrayList<Intent>();
	private int toasts;
	private boolean ended;
	private long downloads;
	private Bitmap frame;

	private static class Entry {
		ActivityController<? extends Activity> controller;
		Intent intent;
		int requestCode = -1;
		boolean landscape;
	}

	/** Points the app at the server and readies the device (storage, player); the Application is not created yet. */
	public Phone(StubServer server) throws Exception {
		this.server = server;
		pointAppAt(server.routerUrl());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowView.setUseRealViewAnimations(true); // they advance as the windows are drawn (frames)
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// a stream takes a moment to prepare, as on a phone: longer than a frame, so a new view gets its surface first
				return new ShadowMediaPlayer.MediaInfo(streamLength(source), 50);
			}
		});
	}

	/**
	 * Writes {@code API_PATH} into the app's "bnf_prefs" before the Application exists (it reads the setting in onCreate):
	 * the preferences file in the data folder Robolectric gives the app.
	 */
	static void pointAppAt(String routerUrl) throws Exception {
		if (RuntimeEnvironment.application != null)
			throw new IllegalStateException("the Application exists already: use @LazyApplication(ON)");
		Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists(APP + "-dataDir").resolve("shared_prefs");
		Files.createDirectories(prefs);
		String url = routerUrl.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
		String xml = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n    <string name=\"API_PATH\">"
				+ url + "</string>\n</map>\n";
		Files.write(prefs.resolve("bnf_prefs.xml"), xml.getBytes(StandardCharsets.UTF_8));
	}

	/** The device's player learns a stream's length from the server's X-Content-Duration header (seconds). */
	static int streamLength(DataSource source) {
		try {
			Field f = DataSource.class.getDeclaredField("dataSource");
			f.setAccessible(true);
			HttpURLConnection c = (HttpURLConnection) new URL((String) f.get(source)).openConnection();
			try {
				String d = c.getHeaderField("X-Content-Duration");
				return d == null ? -1 : (int) (Double.parseDouble(d) * 1000);
			} finally {
				c.disconnect();
			}
		} catch (Exception e) {
			return -1;
		}
	}

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Creates the Application (from the manifest) and opens the launcher activity. */
	public Phone launch() throws Exception {
		Application app = app();
		String path = app.getSharedPreferences("bnf_prefs", 0).getString("API_PATH", null);
		if (!server.routerUrl().equals(path))
			throw new IllegalStateException("the app did not read API_PATH from its settings: " + path);
		app.registerActivityLifecycleCallbacks(new FirstLayout());
		// used by a finger, a phone is in touch mode: no view takes focus (and scrolls itself into view) on its own
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
				.setSoftInputVisibilityHandler(this::keyboard);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(APP, System.getProperty("launcher", LAUNCHER));
		open(main, -1);
		idle(0);
		return this;
	}

	/**
	 * A device creates, starts and resumes an activity and adds its window in one message, so its first layout comes
	 * before any later message (a server reply); Robolectric runs queued messages between those steps. The views get
	 * the window's size as soon as onCreate has run, as they would have it by the time a reply is handled.
	 */
	private static final class FirstLayout implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityPostCreated(Activity a, android.os.Bundle state) {
			// a window of an older theme (no system bar backgrounds) needs its view root to lay out: it waits for it
			if ((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) == 0)
				return;
			DisplayMetrics dm = a.getResources().getDisplayMetrics();
			View decor = a.getWindow().getDecorView();
			decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
		}

		public void onActivityCreated(Activity a, android.os.Bundle state) {
		}

		public void onActivityStarted(Activity a) {
		}

		public void onActivityResumed(Activity a) {
		}

		public void onActivityPaused(Activity a) {
		}

		public void onActivityStopped(Activity a) {
		}

		public void onActivitySaveInstanceState(Activity a, android.os.Bundle state) {
		}

		public void onActivityDestroyed(Activity a) {
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private void open(Intent intent, int requestCode) throws Exception {
		Entry e = new Entry();
		e.intent = intent;
		e.requestCode = requestCode;
		Class cls = Class.forName(intent.getComponent().getClassName());
		Entry below = top();
		if (below != null)
			below.controller.pause();
		e.landscape = landscape(intent.getComponent());
		turn(e.landscape);
		e.controller = Robolectric.buildActivity(cls, intent);
		stack.add(e);
		e.controller.setup();
		if (below != null)
			below.controller.saveInstanceState(new android.os.Bundle()).stop();
	}

	/** How the user holds the phone for the activity: on its side for one the manifest declares landscape, else as it is. */
	private boolean landscape(ComponentName c) throws Exception {
		int o = app().getPackageManager().getActivityInfo(c, 0).screenOrientation;
		return o == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || o == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				|| o == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || o == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
				|| app().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/** Turns the phone if it is not held so; says whether it turned. */
	private static boolean turn(boolean landscape) {
		if (landscape == (RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE))
			return false;
		RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
		return true;
	}

	private Entry top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	public Activity activity() {
		Entry t = top();
		return t == null ? null : t.controller.get();
	}

	public boolean ended() {
		return ended;
	}

	/** Runs the main looper while real time passes, then follows started and finished activities. */
	public void idle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms, last = System.currentTimeMillis();
		do {
			long slice = Math.min(20, Math.max(0, end - System.currentTimeMillis()));
			if (slice > 0)
				Thread.sleep(slice);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(now - last, TimeUnit.MILLISECONDS);
			last = now;
			frames();
			downloads();
			follow();
			if (!ended)
				surfaces();
		} while (!ended && System.currentTimeMillis() < end);
	}

	/**
	 * A device draws each shown window every frame (view animations advance only while drawn, at the frame's drawing
	 * time), and drawing is where a window tells its scroll listeners that a view scrolled; Robolectric's windows have
	 * no surface and never draw, so the frame is done here.
	 */
	private void frames() throws Exception {
		Field info = View.class.getDeclaredField("mAttachInfo");
		info.setAccessible(true);
		java.lang.reflect.Method dispatch = android.view.ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
		dispatch.setAccessible(true);
		List<View> shown = windows();
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			Object attach = info.get(root);
			if (attach == null)
				continue;
			Field scrolled = attach.getClass().getDeclaredField("mViewScrollChanged");
			scrolled.setAccessible(true);
			if (scrolled.getBoolean(attach)) {
				scrolled.setBoolean(attach, false);
				dispatch.invoke(root.getViewTreeObserver());
			}
			if (!shown.contains(root) || root.getWidth() == 0 || root.getHeight() == 0)
				continue;
			Field time = attach.getClass().getDeclaredField("mDrawingTime");
			time.setAccessible(true);
			time.setLong(attach, SystemClock.uptimeMillis());
			if (frame == null || frame.getWidth() < root.getWidth() || frame.getHeight() < root.getHeight())
				frame = Bitmap.createBitmap(Math.max(root.getWidth(), root.getHeight()),
						Math.max(root.getWidth(), root.getHeight()), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(frame));
		}
	}

	/**
	 * The soft keyboard, as the app asks for it: while it is up it takes 2/5 of the screen's height from the window's
	 * visible frame (Robolectric's is the display's app bounds), and the window lays out again as it comes and goes.
	 */
	private void keyboard(boolean up) {
		DisplayMetrics dm = app().getResources().getDisplayMetrics();
		app().getResources().getDisplayAdjustments().getConfiguration().windowConfiguration.setAppBounds(0, 0,
				dm.widthPixels, up ? dm.heightPixels * 3 / 5 : dm.heightPixels);
		for (View w : WindowManagerGlobal.getInstance().getWindowViews())
			w.requestLayout();
	}

	/**
	 * The system's download service: carries out each request the app gave the download manager (fetches its URL into
	 * its destination file, marks it successful) and announces it with ACTION_DOWNLOAD_COMPLETE.
	 */
	private void downloads() throws Exception {
		ShadowDownloadManager manager = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
		for (DownloadManager.Request r; (r = manager.getRequest(downloads)) != null; downloads++) {
			ShadowDownloadManager.ShadowRequest request = shadowOf(r);
			File to = new File(request.getDestination().getPath());
			to.getParentFile().mkdirs();
			try (InputStream in = new URL(request.getUri().toString()).openStream()) {
				Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			request.setTotalSize(to.length());
			request.setBytesSoFar(to.length());
			request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
			System.out.println("(download " + downloads + ": " + request.getUri() + " -> " + to + ", " + to.length() + " bytes)");
			app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
					.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloads));
		}
	}

	/** Waits (as the step wait does) until the text is visible, at most maxMs. */
	public boolean waitFor(String text, long maxMs) throws Exception {
		long end = System.currentTimeMillis() + maxMs;
		while (!ended && !texts().contains(text) && System.currentTimeMillis() < end)
			idle(200);
		return texts().contains(text);
	}

	/** Creates the Application and leaves a plug-in file where the app keeps its download, as an earlier start would. */
	public File savedPlugin(byte[] bytes) throws Exception {
		app();
		File saved = BasicNetwork.newFile("pluginguest.apk");
		Files.write(saved.toPath(), bytes);
		return saved;
	}

	/** The server's guest module of the home template ("index"), as the server sends it. */
	public JsonObject homeGuestModule() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.routerUrl()).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("method=com.dravidor.app.template.data&templateCode=index".getBytes(StandardCharsets.UTF_8));
		JsonObject reply = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))
				.getAsJsonObject();
		for (JsonElement m : reply.getAsJsonArray("data"))
			if (m.getAsJsonObject().has("launchclass")
					&& GUEST_LAUNCHCLASS.equals(m.getAsJsonObject().get("launchclass").getAsString()))
				return m.getAsJsonObject();
		throw new AssertionError("no guest module on the server's home: " + reply);
	}

	private void follow() throws Exception {
		for (;;) {
			printToasts();
			if (ended)
				return;
			if (ShadowProcess.wasKilled(Process.myPid())) {
				ended("the process was killed");
				return;
			}
			ShadowActivity.IntentForResult r = activity() == null ? null
					: shadowOf(activity()).getNextStartedActivityForResult();
			if (r != null) {
				shadowOf(app()).getNextStartedActivity();
				Intent next = r.intent;
				ComponentName c = next.resolveActivity(app().getPackageManager());
				if (c == null || !c.getPackageName().equals(APP)) {
					System.out.println("(started outside the app: " + next
							+ (next.getData() == null ? "" : ", data " + next.getData()) + ")");
					outside.add(next);
					continue;
				}
				next.setComponent(c);
				System.out.println("-> " + c.getShortClassName());
				open(next, r.requestCode);
				continue;
			}
			boolean changed = false;
			for (int i = stack.size() - 1; i >= 0; i--) {
				Entry e = stack.get(i);
				if (!e.controller.get().isFinishing() && !e.controller.get().isDestroyed())
					continue;
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				System.out.println("<- " + e.controller.get().getClass().getSimpleName() + " finished");
				if (wasTop)
					e.controller.pause();
				Entry t = top();
				if (wasTop && t != null) {
					if (e.requestCode >= 0)
						shadowOf(t.controller.get()).receiveResult(e.intent,
								shadowOf(e.controller.get()).getResultCode(),
								shadowOf(e.controller.get()).getResultIntent());
					t.controller.restart().resume();
					// the phone back as the user held it for that activity, which a turn relaunches (as a device does)
					if (turn(t.landscape))
						t.controller.configurationChange(new Configuration(app().getResources().getConfiguration()));
				}
				if (!e.controller.get().isDestroyed())
					e.controller.stop().destroy();
				changed = true;
			}
			if (stack.isEmpty()) {
				ended("its last activity finished");
				return;
			}
			if (!changed)
				return;
		}
	}

	/**
	 * Does what the device does once a TextureView is attached and laid out on screen: hands its listener a surface,
	 * once per view (as com.dravidor.TestApp.surface does in the app's tests). Also after each layout of a window, as
	 * a frame may pass within one idle slice.
	 */
	private void surfaces() {
		for (final View w : windows()) {
			if (watched.add(w))
				w.getViewTreeObserver().addOnGlobalLayoutListener(() -> surfaces(w));
			surfaces(w);
		}
	}

	private void surfaces(View window) {
		List<View> views = new ArrayList<View>();
		collect(window, views);
		for (View v : views)
			if (v instanceof TextureView && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && !surfaced.contains(v)
					&& ((TextureView) v).getSurfaceTextureListener() != null) {
				surfaced.add((TextureView) v);
				((TextureView) v).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), v.getWidth(),
						v.getHeight());
			}
	}

	private void ended(String why) {
		ended = true;
		System.out.println("The app has ended (" + why + ").");
	}

	private void printToasts() {
		if (toasts < ShadowToast.shownToastCount()) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	// ---- windows and views

	/** The windows the user sees, bottom first: the top activity's, its dialogs and pop-ups (not those of activities below). */
	public List<View> windows() {
		Set<Object> below = new HashSet<Object>();
		for (int i = 0; i < stack.size() - 1; i++) {
			View decor = stack.get(i).controller.get().getWindow().peekDecorView();
			if (decor != null) {
				below.add(decor);
				if (decor.getWindowToken() != null)
					below.add(decor.getWindowToken());
				if (decor.getLayoutParams() instanceof WindowManager.LayoutParams
						&& ((WindowManager.LayoutParams) decor.getLayoutParams()).token != null)
					below.add(((WindowManager.LayoutParams) decor.getLayoutParams()).token);
			}
		}
		List<View> all = new ArrayList<View>();
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			if (v.isShown() && !below.contains(v) && !(lp instanceof WindowManager.LayoutParams
					&& ((WindowManager.LayoutParams) lp).token != null && below.contains(((WindowManager.LayoutParams) lp).token)))
				all.add(v);
		}
		return all;
	}

	private View topWindow() {
		List<View> w = windows();
		if (w.isEmpty())
			throw new IllegalStateException("no window is shown");
		return w.get(w.size() - 1);
	}

	/** Whether the user can see the view: shown, not fully transparent, partly on screen. */
	static boolean visible(View v) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect()))
			return false;
		for (View a = v; a != null; a = a.getParent() instanceof View ? (View) a.getParent() : null)
			if (a.getAlpha() <= 0f)
				return false;
		return true;
	}

	static void collect(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Visible texts, window by window, in drawing order. */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		for (View w : windows()) {
			List<View> views = new ArrayList<View>();
			collect(w, views);
			for (View v : views)
				if (v instanceof TextView && visible(v)) {
					TextView t = (TextView) v;
					String s = t.getText().toString().trim();
					if (s.isEmpty() && t.getHint() != null && v instanceof EditText)
						s = "[" + t.getHint() + "]";
					if (!s.isEmpty())
						texts.add(s.replace('\n', ' '));
				}
		}
		return texts;
	}

	/** The resource name of a view's id, looked up in the plug-in's table for views inside a plug-in layout. */
	static String idName(View v) {
		if (v.getId() == View.NO_ID || v.getId() == 0)
			return null;
		Resources res = v.getResources();
		for (View a = v; a != null; a = a.getParent() instanceof View ? (View) a.getParent() : null)
			if (a instanceof DLLayout && ((DLLayout) a).getDLPluginPackage() != null) {
				res = a.getResources();
				break;
			}
		try {
			return res.getResourceEntryName(v.getId());
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	private View findById(String name) {
		List<View> views = new ArrayList<View>();
		collect(topWindow(), views);
		for (View v : views)
			if (name.equals(idName(v)) && v.isShown())
				return v;
		throw new IllegalArgumentException("no shown view with id " + name + " in the top window");
	}

	private View findByText(String text) {
		List<View> views = new ArrayList<View>();
		collect(topWindow(), views);
		View part = null;
		for (View v : views)
			if (v instanceof TextView && visible(v)) {
				String s = ((TextView) v).getText().toString().trim();
				if (s.equals(text))
					return v;
				if (part == null && s.contains(text))
					part = v;
			}
		if (part == null)
			throw new IllegalArgumentException("no visible text \"" + text + "\" in the top window");
		return part;
	}

	/** The middle of the view's visible part, in its window. */
	private static float[] centre(View v) {
		Rect r = new Rect();
		if (!v.getGlobalVisibleRect(r))
			throw new IllegalArgumentException("the view is not on screen");
		int[] at = new int[2];
		v.getRootView().getLocationOnScreen(at);
		return new float[] { r.exactCenterX() - at[0], r.exactCenterY() - at[1] };
	}

	/** A finger down and up on the middle of the view's visible part. */
	public void touch(View v) throws Exception {
		float[] c = centre(v);
		press(v.getRootView(), c[0], c[1]);
	}

	/** A finger down and up at that point of the screen (the screenshots' pixels), on the top window. */
	public void tapAt(float x, float y) throws Exception {
		View root = topWindow();
		int[] at = new int[2];
		root.getLocationOnScreen(at);
		press(root, x - at[0], y - at[1]);
	}

	private void press(View root, float x, float y) throws Exception {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		root.dispatchTouchEvent(down);
		down.recycle();
		idle(50);
		MotionEvent up = MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
		root.dispatchTouchEvent(up);
		up.recycle();
		idle(100);
	}

	/** A finger on the middle of the view moves up by dy pixels (down for a negative dy), rests, and lifts: no fling. */
	public void drag(View v, int dy) throws Exception {
		View root = v.getRootView();
		float[] c = centre(v);
		float x = c[0], y = c[1];
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		root.dispatchTouchEvent(e);
		e.recycle();
		for (int i = 1; i <= 10; i++) {
			idle(16);
			e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - dy * i / 10f, 0);
			root.dispatchTouchEvent(e);
			e.recycle();
		}
		idle(150);
		e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y - dy, 0);
		root.dispatchTouchEvent(e);
		e.recycle();
		idle(100);
	}

	public View view(String idName) {
		return findById(idName);
	}

	public void tap(String text) throws Exception {
		touch(findByText(text));
	}

	public void tapId(String name) throws Exception {
		touch(findById(name));
	}

	public void type(String name, String text) throws Exception {
		View v = findById(name);
		if (!(v instanceof EditText))
			throw new IllegalArgumentException(name + " is no text field");
		touch(v);
		EditText e = (EditText) v;
		e.requestFocus();
		e.setText(text);
		e.setSelection(e.length());
		idle(100);
	}

	public void key(int code) throws Exception {
		InputMethodManager imm = (InputMethodManager) app().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (code == KeyEvent.KEYCODE_BACK && shadowOf(imm).isSoftInputVisible()) {
			// back goes to the keyboard, which closes
			imm.hideSoftInputFromWindow(topWindow().getWindowToken(), 0);
			idle(100);
			return;
		}
		View root = topWindow();
		long t = SystemClock.uptimeMillis();
		root.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
		root.dispatchKeyEvent(new KeyEvent(t, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
		idle(100);
	}

	/** Prints the current activity and its visible texts, and saves a PNG of the windows. */
	public File screen(String name) throws Exception {
		Activity a = activity();
		System.out.println("== screen " + name + ": " + (a == null ? "(no activity)" : a.getClass().getName()));
		for (String t : texts())
			System.out.println("   " + t);
		DisplayMetrics dm = app().getResources().getDisplayMetrics();
		Bitmap bmp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		for (View w : windows()) {
			ViewGroup.LayoutParams lp = w.getLayoutParams();
			if (lp instanceof WindowManager.LayoutParams
					&& (((WindowManager.LayoutParams) lp).flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
				canvas.drawColor(Color.argb((int) (255 * ((WindowManager.LayoutParams) lp).dimAmount), 0, 0, 0));
			int[] at = new int[2];
			w.getLocationOnScreen(at);
			canvas.save();
			canvas.translate(at[0], at[1]);
			w.draw(canvas);
			canvas.restore();
		}
		// the screen shows black behind the windows (a TextureView drawn without its hardware layer clears its area),
		// and the soft keyboard, while it is up, below the visible frame that keyboard() left
		Bitmap shown = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(shown);
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(bmp, 0, 0, null);
		if (shadowOf((InputMethodManager) app().getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible()) {
			canvas.clipRect(0, app().getResources().getDisplayAdjustments().getConfiguration().windowConfiguration
					.getAppBounds().bottom, dm.widthPixels, dm.heightPixels);
			canvas.drawColor(Color.DKGRAY);
		}
		bmp = shown;
		screens.mkdirs();
		File png = new File(screens, name + ".png");
		OutputStream out = new FileOutputStream(png);
		try {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("   (saved " + png.getAbsolutePath() + ")");
		return png;
	}

	/** One step of a script: wait, tap, tapid, tapat (x y), swipe (id, pixels up), type, back, menu, screen. */
	public void step(String line) throws Exception {
		String[] w = line.trim().split("\\s+", 2);
		String arg = w.length > 1 ? w[1].trim() : "";
		switch (w[0]) {
		case "wait":
			idle(Long.parseLong(arg));
			break;
		case "tap":
			tap(arg);
			break;
		case "tapid":
			tapId(arg);
			break;
		case "tapat": {
			String[] p = arg.split("\\s+", 2);
			tapAt(Float.parseFloat(p[0]), Float.parseFloat(p[1]));
			break;
		}
		case "swipe": {
			String[] p = arg.split("\\s+", 2);
			drag(findById(p[0]), Integer.parseInt(p[1]));
			break;
		}
		case "type": {
			String[] p = arg.split("\\s+", 2);
			type(p[0], p.length > 1 ? p[1] : "");
			break;
		}
		case "back":
			key(KeyEvent.KEYCODE_BACK);
			break;
		case "menu":
			key(KeyEvent.KEYCODE_MENU);
			break;
		case "screen":
			screen(arg.isEmpty() ? "screen" : arg);
			break;
		default:
			throw new IllegalArgumentException("unknown step: " + line);
		}
	}
}
