package com.dravidor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.model.ChannelDetailModel;
import com.dravidor.net.CommonDataLoader;
import com.dravidor.net.GewaraJSONRequest;
import com.dravidor.net.OpenApi;
import com.dravidor.video.PlayActivity;
import com.telmetor.bnf.model.ChannelDetail;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubs.server.StubServer;

/**
 * Shared test support: the stub server in-process, the app pointed at it, Robolectric's media player taking a stream's
 * length from the server, real-time idling and the player screen opened as the app opens it.
 */
public final class TestApp {
	private static StubServer server;

	private TestApp() {
	}

	/** The plug-in file the build makes, seen from this module or from the project root; null when not built. */
	public static File pluginFile() {
		for (String path : new String[] {"../002_pluginguest/target/pluginguest.apk", "002_pluginguest/target/pluginguest.apk"}) {
			File f = new File(path);
			if (f.isFile())
				return f;
		}
		return null;
	}

	/** Starts the stub server on a free port, points the app at it (API_PATH + router) and installs the media info provider. */
	public static StubServer start() {
		server = StubServer.start(0, pluginFile());
		Context ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences("bnf_prefs", Context.MODE_PRIVATE).edit().putString("API_PATH", server.routerUrl()).commit();
		OpenApi.setRouter(server.routerUrl());
		ShadowMediaPlayer.setMediaInfoProvider(TestApp::mediaInfo);
		return server;
	}

	public static StubServer server() {
		return server;
	}

	public static void stop() {
		CommonDataLoader.getInstance(RuntimeEnvironment.getApplication()).cancelAllHttpRequest();
		if (server != null)
			server.stop();
		server = null;
	}

	/**
	 * The device's player: the stream's length comes from its X-Content-Duration header; the whole (small) stream is
	 * read, so the player reports it fully buffered once playing. Null (an unplayable source) for any other answer.
	 */
	private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
		try {
			Field f = DataSource.class.getDeclaredField("dataSource");
			f.setAccessible(true);
			HttpURLConnection c = (HttpURLConnection) new URL((String) f.get(source)).openConnection();
			try {
				String seconds = c.getHeaderField("X-Content-Duration");
				if (c.getResponseCode() != 200 || seconds == null)
					return null;
				c.getInputStream().close();
				ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) (Double.parseDouble(seconds) * 1000), 50);
				info.scheduleEventAtOffset(1, (mp, smp) -> buffered(mp, 100));
				return info;
			} finally {
				c.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static void buffered(MediaPlayer mp, int percent) {
		try {
			Field f = MediaPlayer.class.getDeclaredField("mOnBufferingUpdateListener");
			f.setAccessible(true);
			MediaPlayer.OnBufferingUpdateListener l = (MediaPlayer.OnBufferingUpdateListener) f.get(mp);
			if (l != null)
				l.onBufferingUpdate(mp, percent);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Idles the main looper while ms of real time pass, its clock kept level with the real time (frames may move it a
	 * little ahead; it then waits for the real time), so network replies land.
	 */
	public static void idle(long ms) {
		long real = System.currentTimeMillis(), clock = SystemClock.uptimeMillis();
		while (System.currentTimeMillis() - real < ms) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			long behind = clock + Math.min(System.currentTimeMillis() - real, ms) - SystemClock.uptimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(behind, 0)));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(clock + ms - SystemClock.uptimeMillis(), 0)));
	}

	/** Asks the server, through the app's request, for a show's videos and returns the one with this videoid. */
	public static ChannelDetail channel(String showid, String videoid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "com.dravidor.video.videoList");
		params.put("showid", showid);
		final ChannelDetailModel[] got = new ChannelDetailModel[1];
		CommonDataLoader.getInstance(RuntimeEnvironment.getApplication()).startCacheLoader("",
				new GewaraJSONRequest<ChannelDetailModel>(ChannelDetailModel.class, params, new Response.Listener<ChannelDetailModel>() {
					public void onStart() {
					}

					public void onResponse(ChannelDetailModel response) {
						got[0] = response;
					}

					public void onErrorResponse(VolleyError error) {
						throw new IllegalStateException(error);
					}
				}), true);
		for (int i = 0; i < 500 && got[0] == null; i++)
			idle(10);
		for (ChannelDetail c : got[0].data)
			if (videoid.equals(c.videoid))
				return c;
		throw new IllegalArgumentException("no video " + videoid + " in show " + showid);
	}

	/** PlayActivity as a video click opens it (extra CHANNEL_ITEM), created, resumed and visible. */
	public static ActivityController<PlayActivity> openPlayer(ChannelDetail channel) {
		return open(new Intent().putExtra(PlayActivity.CHANNEL_ITEM, channel));
	}

	/** PlayActivity as the channel list opens it (extra SHOWID), created, resumed and visible. */
	public static ActivityController<PlayActivity> openPlayer(String showid) {
		return open(new Intent().putExtra(PlayActivity.SHOWID, showid));
	}

	private static ActivityController<PlayActivity> open(Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtras(extras);
		return Robolectric.buildActivity(PlayActivity.class, intent).setup();
	}

	/** Does what the device does once a TextureView is on screen: hands its listener a surface. */
	public static void surface(TextureView view) {
		TextureView.SurfaceTextureListener l = view.getSurfaceTextureListener();
		if (l != null)
			l.onSurfaceTextureAvailable(new SurfaceTexture(0), Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1));
	}
}
