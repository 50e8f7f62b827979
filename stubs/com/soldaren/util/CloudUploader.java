package com.soldaren.util;

/**
 * Stand-in for the cloud object storage client (Baidu BOS bucket melnodex-ring-user-upload).
 * Public urls of uploaded objects are built for real; uploads need the bucket's credentials,
 * which this build doesn't have, so nothing is sent and every upload reports failure.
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
		return false;
	}

	public static boolean uploadFile(String localPath, String name, CloudFileType type) {
		return upload(localPath, name, type);
	}
}
