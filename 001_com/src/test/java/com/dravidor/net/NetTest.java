/*
 * Runs the app's network layer against a local StubServer: signed JSON calls through
 * CommonDataLoader, a call to a stopped server, a member token the server should reject, image
 * decoding at a requested size, a plugin download with an md5 check, and restoring a saved member
 * from disk. setUp points the router at the stub and fixes the app key and secret, so the expected
 * signature can be recomputed. Replies come back on worker threads, so tests wait with await,
 * which keeps idling the main looper. Graphics run natively so decoded bitmaps have real sizes.
 */
package com.dravidor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.model.MemberModel;
import com.dravidor.model.ModuleData;
import com.dravidor.model.ModuleItem;
import com.dravidor.statesync.ActorStateAsyncHelper;
import com.dravidor.utils.Constants;
import com.dravidor.utils.UserUtil;
import com.telmetor.bnf.net.BitmapListener;
import com.telmetor.bnf.net.ImgRequestLoader;
import com.telmetor.bnf.net.PluginPkgLoader;
import com.telmetor.bnf.utils.ApiUtils;
import com.telmetor.bnf.utils.FileMD5Verify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetTest {
	private StubServer server;
	private Context ctx;
	private File plugin;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		plugin = File.createTempFile("plugin", ".apk");
		FileOutputStream out = new FileOutputStream(plugin);
		// The temporary plugin file is 70000 zero bytes followed by a short text; it is passed to
		// the stub server, and the download test checks what arrives against the md5 the module
		// list gives.
		out.write(new byte[70000]);
		out.write("plug-in bytes".getBytes("UTF-8"));
		out.close();
		server = StubServer.start(0, plugin);
		OpenApi.setRouter(server.routerUrl());
		Constants.setAppKeyAndSecret("key", "secret", "wx");
	}

	@After
	public void tearDown() {
		server.stop();
		plugin.delete();
		// The loader and the logged-in member are shared across tests, so they are stopped,
		// released and cleared after each one.
		CommonDataLoader.getInstance(ctx).stop();
		CommonDataLoader.getInstance(ctx).release();
		UserUtil.logout(ctx);
	}

	/** Idles the main looper while real time passes, until cond holds (at most 10 s). */
	private static void await(java.util.concurrent.Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The condition is checked once more after the loop so a timeout fails with a message
		// instead of returning quietly.
		assertTrue("timed out", cond.call());
	}

	/** Records the callbacks in order, noting whether each ran on the main looper. */
	private static class Recorder<T> implements Response.Listener<T> {
		final List<String> events = new ArrayList<String>();
		T result;
		VolleyError error;

		private void note(String e) {
			// A callback off the main looper gets an @worker suffix, so an expected list like
			// [start, response] also proves every callback ran on the main thread.
			events.add(e + (Looper.myLooper() == Looper.getMainLooper() ? "" : "@worker"));
		}

		public void onStart() {
			note("start");
		}

		public void onResponse(T response) {
			result = response;
			note("response");
		}

		public void onErrorResponse(VolleyError e) {
			error = e;
			note("error");
		}

		boolean done() {
			// Done once start and one outcome, a response or an error, are recorded.
			return events.size() > 1;
		}
	}

	private ModuleData moduleList() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", OpenApi.MODULE_LIST);
		final Recorder<ModuleData> rec = new Recorder<ModuleData>();
		GewaraJSONRequest<ModuleData> request = new GewaraJSONRequest<ModuleData>(ModuleData.class, params, rec);
		CommonDataLoader.getInstance(ctx).startHttpLoader(request);
		await(rec::done);
		assertEquals("[start, response]", rec.events.toString());
		// the form carries the signature of the other fields
		Map<String, String> sent = new TreeMap<String, String>(request.getParams());
		String sign = sent.remove("sign");
		sent.remove("signmethod");
		assertEquals(ApiUtils.signRequest(new TreeMap<String, String>(sent), "secret"), sign);
		return rec.result;
	}

	@Test
	public void signedCallComesBackParsed() throws Exception {
		ModuleData data = moduleList();
		assertTrue(data.success());
		assertEquals("com.telmetor.pluginguest", data.data.get(0).packagename);
	}

	@Test
	public void deadServerGivesError() throws Exception {
		// With the server stopped the request must end in an error, still after a start callback.
		server.stop();
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", OpenApi.MODULE_LIST);
		Recorder<ModuleData> rec = new Recorder<ModuleData>();
		CommonDataLoader.getInstance(ctx).startHttpLoader(new GewaraJSONRequest<ModuleData>(ModuleData.class, params, rec));
		await(rec::done);
		assertEquals("[start, error]", rec.events.toString());
		assertEquals("网络异常", rec.error.getMessage());
	}

	@Test
	public void staleMemberTokenBroadcastsIllegal() throws Exception {
		final List<Intent> got = new ArrayList<Intent>();
		ctx.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter("MEMBERENCODE_ILLEGAL"));
		MemberModel member = new MemberModel();
		member.memberId = "10001";
		member.memberToken = "not-issued";
		UserUtil.saveInstance(ctx, member);
		ActorStateAsyncHelper praise = ActorStateAsyncHelper.getInstance(ctx);
		// Member token not-issued is saved before the praise request for actor 101, so the request
		// carries that token.
		praise.updateactor("101", 3, false);
		praise.operate("101");
		// Advancing the main looper clock by one second lets any delayed work behind operate run
		// before the real-time wait for the MEMBERENCODE_ILLEGAL broadcast.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
		await(() -> !got.isEmpty());
	}

	@Test
	public void imageHintDecodesAtThatSize() throws Exception {
		final Bitmap[] got = new Bitmap[1];
		// The w and h query values ask for 64 by 48, and the decoded bitmap must have exactly that
		// size.
		ImgRequestLoader.getInstance(ctx).startImageRequest(server.baseUrl() + "/img/guest.png?w=64&h=48", new BitmapListener() {
			@Override
			public void onResponse(Bitmap bitmap) {
				got[0] = bitmap;
			}
		});
		await(() -> got[0] != null);
		assertEquals(64, got[0].getWidth());
		assertEquals(48, got[0].getHeight());
	}

	@Test
	public void pluginDownloadPassesMd5() throws Exception {
		ModuleItem item = moduleList().data.get(0);
		Recorder<String> rec = new Recorder<String>();
		final List<Float> progress = new ArrayList<Float>();
		PluginPkgLoader.getInstance(ctx).startPluginLoader(item.download, item.getFileName(), rec, progress::add);
		await(rec::done);
		assertEquals("[start, response]", rec.events.toString());
		assertTrue(rec.result.endsWith("/qianzu/cache/pluginguest.apk"));
		assertTrue(FileMD5Verify.md5sum(rec.result, item.md5));
		// Progress arrives as fractions, and the last one reported must be exactly 1.
		assertEquals(1f, progress.get(progress.size() - 1), 0f);
	}

	@Test
	public void savedMemberSurvivesRestart() throws Exception {
		MemberModel member = new MemberModel();
		member.memberId = "10002";
		member.memberToken = "token";
		UserUtil.saveInstance(ctx, member);
		Field field = UserUtil.class.getDeclaredField("memberModel");
		field.setAccessible(true);
		// Clearing the static member leaves only what saveInstance wrote, so restoreIntance must
		// rebuild the id and token from it.
		field.set(null, null); // the process ends: only the disk is left
		assertTrue(!UserUtil.isUserLogin());
		UserUtil.restoreIntance(ctx);
		assertEquals("10002", UserUtil.getMemberId());
		assertEquals("token", UserUtil.getMemberEncode());
	}
}
