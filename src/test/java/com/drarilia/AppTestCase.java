package com.drarilia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drarilia.model.UserModel;
import com.drarilia.sp.UserSPManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.ApiServer;

/**
 * Base of the app's tests: one stand-in API server for the run, the app pointed at it, a device
 * with free storage, and nobody logged in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static ApiServer server;
	private static int phones = 0;

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			server = ApiServer.start(0);
			System.setProperty("drarilia.api", "http://127.0.0.1:" + server.getPort());
		}
	}

	@Before
	public void resetDevice() {
		ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		UserSPManager.ClearLogin();
		UserSPManager.saveVlaueByKey(UserSPManager.ISFIRSTOPEN, "");
	}

	/** Runs the main looper until the condition holds (the HTTP client answers on other threads). */
	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets queued work and pending HTTP calls settle for a moment. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the step with the app's API calls sent to base; calls made after it reach the server again. */
	protected static void withApi(String base, Runnable step) {
		String api = System.getProperty("drarilia.api");
		System.setProperty("drarilia.api", base);
		try {
			step.run();
		} finally {
			System.setProperty("drarilia.api", api);
		}
	}

	/** Runs the step with the API server out of reach, as with no network. */
	protected static void offline(Runnable step) {
		withApi("http://127.0.0.1:1", step);
	}

	/** Puts a JPEG of w x h pixels on the image host under key, as an earlier upload did. */
	protected static void putImage(String key, int w, int h) {
		try {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/qiniu/" + key)
					.openConnection();
			c.setDoOutput(true);
			c.setRequestMethod("PUT");
			try (OutputStream out = c.getOutputStream()) {
				out.write(jpeg.toByteArray());
			}
			c.getInputStream().close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** POSTs form params to the stand-in server and returns its JSON reply. */
	protected static JsonObject api(String path, String... keyValues) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < keyValues.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
						.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path)
					.openConnection();
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Registers a new user through the server's SMS-code flow; returns the user. */
	protected static UserModel newUser(String name) {
		String mobile = "138" + String.format("%08d", (System.nanoTime() / 1000 + phones++) % 100000000);
		api("/api/user/get_sms_code", "mobile", mobile);
		JsonObject reply = api("/api/user/register", "u_mobile", mobile, "smscode", server.smsCode(mobile),
				"u_login_pwd", "secret1");
		UserModel user = new Gson().fromJson(reply.get("data"), UserModel.class);
		api("/api/user/update_user_info", "u_id", user.getU_id(), "u_name", name, "u_sex", "1", "u_birthday", "",
				"u_dream", "", "u_kinds", "", "u_avatar_path", "");
		user.setU_name(name);
		return user;
	}

	/** Logs the user in on the device, as a successful login does. */
	protected static void loginAs(UserModel user) {
		UserSPManager.saveLogin(user);
	}
}
