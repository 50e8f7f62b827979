package com.soldaren.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the cloud object storage client (Baidu BOS bucket melnodex-ring-user-upload).
 * Public urls of uploaded objects are built as the app names them; an upload sends the file with
 * a plain HTTP PUT to that url (the bucket's credentials can't be had), which the run's proxy
 * setting hands to the server stand-in, which keeps the object and serves it back.
 */
public class CloudUploader {
	private static final String BUCKET_PATH = "/melnodex-ring-user-upload";

	/** Kind of uploaded file; each has its own folder in the bucket. */
	public enum CloudFileType {
		recordRing("record-ring"), editRing("edit-ring"), video("video"), audio("audio"), cover("cover"),
		userHead("user-head"), userBkg("user-bkg");

		final String folder;

		CloudFileType(String folder) {
			this.folder = folder;
		}
	}

	public static String getUrl(String name, CloudFileType type) {
		return HttpRequestUtil.withProtocol(AppConfig.getInstance().getString(AppConfig.bcsDomainName))
				+ BUCKET_PATH + "/" + type.folder + "/" + name;
	}

	public static boolean upload(String localPath, String name, CloudFileType type) {
		File file = new File(localPath);
		if (!file.isFile()) {
			return false;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(getUrl(name, type)).openConnection();
			connection.setRequestMethod("PUT");
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode(file.length());
			try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			}
			return connection.getResponseCode() == 200;
		} catch (Exception e) {
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static boolean uploadFile(String localPath, String name, CloudFileType type) {
		return upload(localPath, name, type);
	}
}
