package com.soldaren.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.soldaren.base.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * File and path helpers. Extensions are returned without the dot.
 */
public class FileUtils {
	private static final String TAG = "FileUtils";
	private static Context sContext;

	/** Audio properties read from a file. */
	public static class AudioInfo {
		public int bitrate;
	}

	/** Width and height of a video. */
	public static class Dimensions {
		public int width;
		public int height;
	}

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static boolean fileExists(String path) {
		return path != null && path.length() > 0 && new File(path).exists();
	}

	public static boolean isFileExists(String path) {
		return fileExists(path);
	}

	public static boolean isFileExist(String path) {
		return fileExists(path);
	}

	public static boolean exists(String path) {
		return fileExists(path);
	}

	public static boolean dirExists(String path) {
		return path != null && new File(path).isDirectory();
	}

	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File f = new File(path);
		return f.exists() && f.delete();
	}

	public static boolean delete(String path) {
		return deleteFile(path);
	}

	/** Deletes everything under dir, and dir itself. */
	public static void clearDir(String dir) {
		if (dir != null) {
			deleteRecursive(new File(dir));
		}
	}

	private static void deleteRecursive(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteRecursive(c);
			}
		}
		f.delete();
	}

	public static boolean makeDir(String dir) {
		File f = new File(dir);
		return f.isDirectory() || f.mkdirs();
	}

	/** Name after the last separator. */
	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		int pos = path.lastIndexOf('/');
		return pos < 0 ? path : path.substring(pos + 1);
	}

	public static String getFileNameWithoutExt(String path) {
		return removeExtension(getFileName(path));
	}

	/** Path up to, without, the last separator. */
	public static String getParentPath(String path) {
		if (path == null) {
			return "";
		}
		int pos = path.lastIndexOf('/');
		return pos < 0 ? "" : path.substring(0, pos);
	}

	/** Text after the last dot of the file name, or "". */
	public static String getFileExtension(String path) {
		String name = getFileName(path);
		int pos = name.lastIndexOf('.');
		return pos < 0 ? "" : name.substring(pos + 1);
	}

	public static String getFileExt(String path) {
		return getFileExtension(path);
	}

	public static String getExtension(String path) {
		return getFileExtension(path);
	}

	/** The path without the dot and extension of its file name. */
	public static String removeExtension(String path) {
		if (path == null) {
			return "";
		}
		int dot = path.lastIndexOf('.');
		if (dot < 0 || dot < path.lastIndexOf('/')) {
			return path;
		}
		return path.substring(0, dot);
	}

	public static long getFileSize(String path) {
		File f = new File(path);
		return f.exists() ? f.length() : 0;
	}

	public static boolean renameFile(String from, String to) {
		File src = new File(from);
		if (!src.exists()) {
			return false;
		}
		File dst = new File(to);
		if (dst.getParentFile() != null) {
			dst.getParentFile().mkdirs();
		}
		return src.renameTo(dst);
	}

	public static boolean copyFile(File src, File dst) {
		if (src == null || !src.exists()) {
			return false;
		}
		if (dst.getParentFile() != null) {
			dst.getParentFile().mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			Logger.error(TAG, "copyFile failed: " + e.getMessage());
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	public static boolean writeFile(String path, byte[] data) {
		File f = new File(path);
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			out.write(data);
			return true;
		} catch (IOException e) {
			Logger.error(TAG, "writeFile failed: " + e.getMessage());
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	public static boolean writeFile(String path, String content) {
		try {
			return writeFile(path, content.getBytes("UTF-8"));
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean writeString(String path, String content) {
		return writeFile(path, content);
	}

	public static boolean writeStringToFile(String path, String content) {
		return writeFile(path, content);
	}

	/** Writes the value as decimal text. */
	public static boolean writeLong(String path, long value) {
		return writeFile(path, String.valueOf(value));
	}

	/** Appends the file's lines, each followed by a newline, to buffer. */
	public static void readFile(StringBuffer buffer, String path) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(path));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				buffer.append(line).append('\n');
			}
		} finally {
			reader.close();
		}
	}

	/** Bitrate from the file's metadata; null when it can't be read. */
	public static AudioInfo getAudioInfo(String path) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(path);
			String br = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
			AudioInfo info = new AudioInfo();
			info.bitrate = NumberParser.parseInt(br, 0);
			return info;
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				mmr.release();
			} catch (IOException e) {
				// nothing to free
			}
		}
	}

	/** Video width and height from metadata; 0 when unknown. */
	public static Dimensions getVideoSize(String path) {
		Dimensions d = new Dimensions();
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(path);
			d.width = NumberParser.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
			d.height = NumberParser.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
		} catch (RuntimeException e) {
			Logger.error(TAG, "getVideoSize failed: " + e.getMessage());
		} finally {
			try {
				mmr.release();
			} catch (IOException e) {
				// nothing to free
			}
		}
		return d;
	}

	public static boolean saveVideoThumbnail(String videoPath, String jpgPath) {
		Bitmap bmp = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
		if (bmp == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(jpgPath);
			return bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	/** Copies the video's audio track into its own file. */
	public static boolean extractAudio(String videoPath, String audioPath) {
		MediaExtractor extractor = new MediaExtractor();
		MediaMuxer muxer = null;
		try {
			extractor.setDataSource(videoPath);
			int track = -1;
			MediaFormat format = null;
			for (int i = 0; i < extractor.getTrackCount(); i++) {
				MediaFormat f = extractor.getTrackFormat(i);
				String mime = f.getString(MediaFormat.KEY_MIME);
				if (mime != null && mime.startsWith("audio/")) {
					track = i;
					format = f;
					break;
				}
			}
			if (track < 0) {
				return false;
			}
			extractor.selectTrack(track);
			muxer = new MediaMuxer(audioPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			int outTrack = muxer.addTrack(format);
			muxer.start();
			ByteBuffer buf = ByteBuffer.allocate(1024 * 1024);
			android.media.MediaCodec.BufferInfo info = new android.media.MediaCodec.BufferInfo();
			while (true) {
				int size = extractor.readSampleData(buf, 0);
				if (size < 0) {
					break;
				}
				info.offset = 0;
				info.size = size;
				info.presentationTimeUs = extractor.getSampleTime();
				info.flags = extractor.getSampleFlags();
				muxer.writeSampleData(outTrack, buf, info);
				extractor.advance();
			}
			muxer.stop();
			return true;
		} catch (Exception e) {
			Logger.error(TAG, "extractAudio failed: " + e.getMessage());
			deleteFile(audioPath);
			return false;
		} finally {
			extractor.release();
			if (muxer != null) {
				try {
					muxer.release();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/** File path behind a file:// or content:// uri, or null. */
	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			Logger.error(TAG, "getPathFromUri failed: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public static Bitmap getBitmapFromUri(Context context, Uri uri) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
