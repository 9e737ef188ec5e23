package com.drarilia.util;

import android.os.Handler;
import android.os.Looper;

import com.yj.http.HttpCacheUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传文件到七牛: puts each file under a key "<prefix>_<millis>_<i>.jpg" on the image host
 * (PUT <api base>/qiniu/<key>, served back at QiniuUtil.getImageUrl(key)), one after the other on
 * a background thread, and hands the keys back in the order of the files on the main thread.
 */
public class QiniuFileUpload {

	public interface UploadHandler {
		void onSuccess(String[] fileNames);

		void onFailure();
	}

	private String prefix;
	private File[] files;
	private UploadHandler handler;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public QiniuFileUpload(String prefix, File[] files, UploadHandler handler) {
		this.prefix = prefix;
		this.files = files;
		this.handler = handler;
	}

	public void startUpload() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String[] keys = new String[files.length];
				boolean ok = true;
				long millis = System.currentTimeMillis();
				try {
					for (int i = 0; i < files.length; i++) {
						keys[i] = upload(files[i], prefix + "_" + millis + "_" + i + ".jpg");
					}
				} catch (Exception e) {
					e.printStackTrace();
					ok = false;
				}
				final boolean success = ok;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							handler.onSuccess(keys);
						} else {
							handler.onFailure();
						}
					}
				});
			}
		}).start();
	}

	private String upload(File file, String key) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(HttpCacheUtil.getApiBase() + "/qiniu/" + key)
				.openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("PUT");
		c.setRequestProperty("Content-Type", "image/jpeg");
		OutputStream out = c.getOutputStream();
		InputStream in = new FileInputStream(file);
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		out.close();
		// An error status makes getInputStream throw, which fails the whole upload.
		InputStream rin = c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		while ((n = rin.read(buf)) > 0) {
			body.write(buf, 0, n);
		}
		rin.close();
		c.disconnect();
		return new JSONObject(body.toString("UTF-8")).getString("key");
	}
}
