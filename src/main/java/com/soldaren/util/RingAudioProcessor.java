/*
 * Loads an audio file or listens to the player's PCM stream, builds data for drawing a waveform,
 * and saves a selected range (start and end as fractions of the whole) as a new file. In STOP
 * state the player feeds onPcmData and saving cuts the player's mp3 source. parseLocalFile and
 * decodeLocalFile switch to PAUSE and start a background task. The parse task builds gainData
 * through MusicFile; the decode task writes a temporary WAV and caches thinned PCM chunks. saveAs
 * then picks a save path from the state and from whether mSoundFile is set, and every task reports
 * to the caller's Handler with the MSG_ codes. The decode thread and the WAV encoding loop share
 * the mIsSaveCanceled flag as their stop signal.
 */
package com.soldaren.util;

import android.os.Handler;
import android.os.Message;

import com.soldaren.base.log.Logger;
import com.soldaren.incallhh.R;
import com.soldaren.player.AudioDecoder;
import com.soldaren.player.NativeAACDecoder;
import com.soldaren.player.NativeMP3Decoder;
import com.soldaren.player.PlayerManager;
import com.soldaren.player.PlayerNotifier;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.audio.MusicFile;
import com.soldaren.util.mp3.Mp3Encoder;
import com.soldaren.util.mp3.Mp3Exception;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Registered as a PCM listener in the constructor, so the player delivers chunks to onPcmData
 * until release unregisters it.
 */
public class RingAudioProcessor implements PlayerNotifier.PcmListener {
	private static final String LOG_TAG = "WavDataProcess";
	/**
	 * Handler message codes. MSG_PROGRESS carries an integer percent in obj; MSG_ERROR carries a
	 * text in obj from most paths, but encodeWavToMp3 sends it empty.
	 */
	public static final int MSG_START = 1;
	public static final int MSG_PROGRESS = 2;
	public static final int MSG_SAVE_SUCCESS = 3;
	public static final int MSG_ERROR = 4;
	public static final int MSG_DECODE_FAILED = 11;
	public static final int MSG_DECODE_DONE = 12;
	public static final int MSG_DECODE_START = 13;

	static {
		// Runs once when the class is initialised; a load failure is only logged, so the class
		// still loads.
		try {
			NativeLibLoader.load("mp3lame");
		} catch (UnsatisfiedLinkError e) {
			Logger.error("WavDataProcess", "加载libmp3lame失败");
			e.printStackTrace();
		}
	}

	/**
	 * Starts in STOP state with the full selection 0..1, so the instance begins by following the
	 * player.
	 */
	private RingAudioProcessor() {
		mState = STATE_STOP;
		mStartPosition = 0;
		mEndPosition = 1;
		mLock = new Object();
		mPcmDataCache = new ArrayList<short[]>();
		PlayerManager.getInstance().registerPcmListener(this);
	}

	/**
	 * The holder class is only initialised on the first call here, which runs the constructor and
	 * registers the listener at that point.
	 */
	public static RingAudioProcessor getInstance() {
		return InstanceHolder.INSTANCE;
	}

	//静态工具类
	public static class Logarithm {
		/**
		 * 取对数
		 * @param value	实数
		 * @param base	底数
		 * @return 以base为底value的对数
		 */
		public static double logBase(double value, double base) {
			// Change of base, for example logBase(8, 2) = ln 8 / ln 2 = 3.
			return Math.log(value) / Math.log(base);
		}
	}

	/**
	 * State of current player.
	 */
	private static final int STATE_STOP = 0;
	/**
	 * PAUSE is set once a local parse or decode has been started; STOP means data and duration
	 * come from the player.
	 */
	private static final int STATE_PAUSE = 1;

	private int mState;

	//语音剪辑相关参数，一个相对于开头的位置百分比
	private float mStartPosition, mEndPosition;

	//PCM数据，从原始文件中读取
	private ArrayList<short[]> mPcmDataCache;
	/**
	 * Guards mPcmDataCache, and mTotalSamples during reset.
	 */
	private Object mLock;
	/**
	 * Kept between decodes and reused when it supports the next file's extension; only reset
	 * closes it.
	 */
	private AudioDecoder mDecoder;

	//PCM采样率，单声道还是双声道
	private int mSampleRate;
	/**
	 * mSampleRate and mChannels are filled by whichever task ran last, and ParseTask and
	 * DecodeTask fill them from different getters.
	 */
	private int mChannels;
	private int mBitrate;
	/**
	 * Set only by ParseTask and used as the divisor in timeToSample.
	 */
	private int mFrameSize;

	//PCM采样总数
	private long mTotalSamples;

	//解码线程
	private Thread mDecodeThread;

	//文件的音频数据
	private String mAudioPath = null;
	private MusicFile mSoundFile;
	private Handler mHandler;
	/**
	 * Number of points in the last chunk thinned by DecodeTask; getChunkSize returns it outside
	 * STOP state.
	 */
	private int mChunkSize;
	/**
	 * Filled from the decoder's duration in seconds and used only to size the WAV header.
	 */
	private int mFrameCount;

	private String mSavePath;
	private Thread mSaveThread;

	/**
	 * Polled by the DecodeTask loop and the encodeWavToMp3 loop. Parse, decode and save each clear
	 * it before starting.
	 */
	private boolean mIsSaveCanceled;

	//获取到每个波形真正的震动值
	private double[] gainData;        //画图用的原始数据

	//设置开始位置
	public void setStartPosition(float startPosition) {
		// Not range-checked; the value is used directly as a fraction in saving and duration.
		mStartPosition = startPosition;
	}

	//设置结束位置
	public void setEndPosition(float endPosition) {
		// Not range-checked, like the start position.
		mEndPosition = endPosition;
	}

	/**
	 * 解码线程工作类
	 */
	private class DecodeTask implements Runnable {
		/**
		 * Turns true once read returns 0 and the decoder reports end of file; the next pass of the
		 * loop then sends MSG_DECODE_DONE.
		 */
		private boolean isFinished = false;

		@Override
		public void run() {
			// 8192 shorts per read; the whole buffer is written to the WAV file each pass.
			short[] shortBuf = new short[8192]; //解码缓冲区
			int numSamples;

			long t = System.currentTimeMillis();
			mHandler.sendEmptyMessage(MSG_DECODE_START);
			Logger.info(LOG_TAG, "begin decode local audio, path:" + mAudioPath);
			// The existing decoder is kept only if one of its supported formats matches the file
			// extension, ignoring case; otherwise a new one is chosen below.
			boolean useCurrentDecoder = false;
			if (mDecoder != null) {
				String[] formats = mDecoder.getSupportedFormats();
				for (String format : formats) {
					if (format.equalsIgnoreCase(getFileExtension())) {
						Logger.debug(LOG_TAG, "useCurrentDecoder = true!");
						useCurrentDecoder = true;
						break;
					}
				}
				if (!useCurrentDecoder) {
					mDecoder = null;
				}
			}

			// Only aac and mp3 get a decoder; any other extension, including "" for an empty path,
			// ends the task with MSG_DECODE_FAILED.
			if (mDecoder == null) {
				if (getFileExtension().equalsIgnoreCase("aac")) {
					mDecoder = new NativeAACDecoder();
				} else if (getFileExtension().equalsIgnoreCase("mp3")) {
					mDecoder = new NativeMP3Decoder();
				} else {
					mHandler.sendEmptyMessage(MSG_DECODE_FAILED);
					Logger.error(LOG_TAG, "begin decode not support format");
					return;
				}
			}

			// A negative open result is treated as failure.
			int ret = mDecoder.open(mAudioPath);

			if (ret < 0) {
				mHandler.sendEmptyMessage(MSG_DECODE_FAILED);
				Logger.error(LOG_TAG, "decode mp3, load file failed");
				return;
			}

			mChannels = mDecoder.getChannels();
			mSampleRate = mDecoder.getSampleRate();
			mBitrate = mDecoder.getBitrate();
			mFrameCount = mDecoder.getDurationSeconds();

			// Zero channels is a failure; it would also make chunkSize below 0 and the division
			// numSamples / chunkSize throw.
			if (mChannels == 0) {
				mHandler.sendEmptyMessage(MSG_DECODE_FAILED);
				Logger.error(LOG_TAG, "decode mp3, load file failed");
				return;
			}

			//创建一个wav文件，作临时解码文件
			FileOutputStream wavOut = null;
			try {
				wavOut = new FileOutputStream(getDecodeTempPath());
				// Header length estimated from whole seconds: 30 s at 44100 Hz with 2 channels
				// gives 30*44100*2*2 = 5,292,000 bytes.
				int fileLen = mFrameCount * mSampleRate * mChannels * 2;
				WaveFileUtil.writeWaveHeader(wavOut, fileLen, mSampleRate, mChannels);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_DECODE_FAILED);
				Logger.error(LOG_TAG, "decode mp3, create decode wav temp file failed");
				return;
			}

			// For stereo chunkSize is 80, so one point is kept for every 80 decoded shorts.
			final int chunkSize = mChannels * 40; //每隔chunkSize个采样取一个点，用于绘制波形

			//取消时，mIsSaveCanceled会被置为真
			while (true) {
				// Checked before each read; cancelling leaves the loop without MSG_DECODE_DONE,
				// but the file is still closed below.
				if (mIsSaveCanceled) {
					Logger.info(LOG_TAG, "cancel");
					break;
				}

				if (isFinished) {
					Logger.debug(LOG_TAG, "finish decoding!");
					mHandler.sendEmptyMessage(MSG_DECODE_DONE);
					break;
				}

				// A zero read with no end of file just repeats the loop and reads again.
				if ((numSamples = mDecoder.read(shortBuf)) == 0) {
					isFinished = mDecoder.isEof();
					continue;
				}

				//转换为byte数据
				byte[] buf = IoUtils.shortsToBytes(shortBuf, 0, 8192);

				// A write failure is only printed; decoding and thinning go on.
				try {
					wavOut.write(buf);
				} catch (IOException e) {
					e.printStackTrace();
				}

				//取波形绘制的数据
				int sub = numSamples / chunkSize;
				// Example: 8192 samples with chunkSize 80 gives 102 points, taken from indices 0,
				// 80, 160 and so on up to 8080.
				mChunkSize = sub;
				short[] dataBuff = new short[sub];
				int i = 0, j = 0;
				// Picks the first sample of each window of chunkSize; samples past the last whole
				// window are dropped.
				while (i < sub && j < numSamples) {
					dataBuff[i] = shortBuf[j];
					i++;
					j = i * chunkSize;
				}
				// A null sender keeps the state at PAUSE while the points are added to the cache
				// and to mTotalSamples.
				onPcmData(null, dataBuff);
			}

			// Reached on both cancel and normal end, so the temp WAV is always closed once it was
			// opened.
			try {
				wavOut.flush();
				wavOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			Logger.info(LOG_TAG, "finish decode local audio, cost time:"+(System.currentTimeMillis()-t));
		}
	}

	/**
	 * Parses the file through MusicFile and builds gainData; the two listed exception types end
	 * the task with MSG_DECODE_FAILED.
	 */
	private class ParseTask implements Runnable {

		@Override
		public void run() {
			long t = System.currentTimeMillis();
			Logger.debug(LOG_TAG, "begin parse local audio file");
			mHandler.sendEmptyMessage(MSG_DECODE_START);
			try {
				// A null progress callback is passed; the fields below are only set if open
				// succeeds.
				mSoundFile = MusicFile.open(mAudioPath, null);
				mSampleRate = mSoundFile.getFrameCount();
				mChannels = mSoundFile.getTrackCount();
				mFrameSize = mSoundFile.getDuration();
				// Needs mSoundFile set just above, and runs before MSG_DECODE_DONE so that
				// listeners can draw at once.
				computeGainData();
				mHandler.sendEmptyMessage(MSG_DECODE_DONE);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Logger.debug(LOG_TAG, "file not found exp");
				mHandler.sendEmptyMessage(MSG_DECODE_FAILED);
			}catch (IOException e) {
				mHandler.sendEmptyMessage(MSG_DECODE_FAILED);
				e.printStackTrace();
				Logger.debug(LOG_TAG, "IO exp");
			}
			Logger.debug(LOG_TAG, "end parse local audio file, cost time:"+(System.currentTimeMillis()-t));
		}
	}

	/**
	 * Smooths the per-frame gains, finds a low (5%) and high (1%) cut from a 256-bin histogram,
	 * and maps each frame into 0..1, squared.
	 */
	private void computeGainData() {
		// First, smooth the frame gains.
		int frameCount = mSoundFile.getBitrate();
		int[] frameGains = mSoundFile.getSegmentTypes();
		double[] smoothedGains = new double[frameCount];
		// Example of the smoothing for more than two frames: gains [3, 6, 9] become [4.5, 6, 7.5],
		// the ends using two-point means and the middle three-point means.
		if (frameCount == 1) {
			smoothedGains[0] = frameGains[0];
		} else if (frameCount == 2) {
			smoothedGains[0] = frameGains[0];
			smoothedGains[1] = frameGains[1];
		} else if (frameCount > 2) {
			smoothedGains[0] =
					((frameGains[0] / 2.0) +
							(frameGains[1] / 2.0));
			for (int i = 1; i < frameCount - 1; i++) {
				smoothedGains[i] =
						((frameGains[i - 1] / 3.0) +
								(frameGains[i] / 3.0) +
								(frameGains[i + 1] / 3.0));
			}
			smoothedGains[frameCount - 1] =
					((frameGains[frameCount - 2] / 2.0) +
							(frameGains[frameCount - 1] / 2.0));
		}

		// Find the maximum amplitude and a scale factor
		// so the values fit into 0..255.
		double maxGain = 1.0;
		for (int i = 0; i < frameCount; i++) {
			double gain = smoothedGains[i];
			if (gain > maxGain) {
				maxGain = gain;
			}
		}

		double scaleFactor;
		if (maxGain > 255.0) {
			scaleFactor = 255 / maxGain;
		} else {
			scaleFactor = 1.0;
		}

		// Build histogram of 256 bins and figure out the lower
		// and upper thresholds.

		int[] histogram = new int[256];
		double pointThreshold = 0;
		double maxPointValue = 0;

		for (int i = 0; i < frameCount; i++) {
			double value1 = smoothedGains[i] * scaleFactor;
			int value = (int)(value1);
			// Clamped to 0..255 so that every value indexes a valid bin.
			if (value < 0) {
				value = 0;
			}
			if (value > 255) {
				value = 255;
			}
			if (value > maxPointValue) {
				maxPointValue = value;
			}
			histogram[value] += 1;
		}
		double sum = 0;
		int i = 0;
		// frameCount / 20 is integer division: for 1000 frames the threshold is the first bin
		// where the running count reaches 50; under 20 frames the loop is skipped and the
		// threshold stays 0.
		while (i < 255 && sum < frameCount / 20) {
			sum += histogram[i];
			i += 1;
		}
		pointThreshold = i;

		sum = 0;
		// Walks down from the highest bin until 1% of frames are passed (10 of 1000), never below
		// 2; under 100 frames nothing is skipped.
		while (maxPointValue > 2.0 && sum < frameCount / 100) {
			sum += histogram[(int) maxPointValue];
			maxPointValue -= 1;
		}

		//maxPointValue值才是最大值
		//pointThreshold值才是最小值
		double[] tmpGainData = new double[frameCount];

		//转化成最终数据
		for (i = 0; i < frameCount; i++) {
			double value = smoothedGains[i] * scaleFactor;

			// Example: value 100 with threshold 20 and max 180 gives (100-20)/160 = 0.5, stored as
			// 0.25 after squaring.
			value = (value - pointThreshold)
					/ (maxPointValue - pointThreshold);
			if (value < 0.0) {
				value = 0.0;
			}
			if (value > 1.0) {
				value = 1.0;
			}

			tmpGainData[i] = value * value;

		}

		// The array is replaced only at this point, so readers keep the previous array until the
		// new values are ready.
		gainData = new double[frameCount];

		//保存数据
		for (i = 0; i < frameCount; i++) {
			gainData[i] = tmpGainData[i];
		}

	}

	/**
	 * 缓存PCM数据，用于绘制波形。
	 */
	@Override
	public void onPcmData(PlayerNotifier sender, short[] data) {
		// A non-null sender means the player is calling, which returns the processor to STOP
		// state; DecodeTask passes null.
		if (sender != null) {
			mState = STATE_STOP;
		}
		// Updated outside the lock, unlike the cache.
		mTotalSamples += data.length;
		synchronized (mLock) {
			// Empty arrays are not cached; the clone keeps later changes to the caller's array out
			// of the cache.
			if (mPcmDataCache != null && data.length > 0) {
				mPcmDataCache.add(data.clone());
			}
		}
	}

	/**
	 * Initializing and starting parse.
	 *
	 * @param handler Handler for parse state messages.
	 */
	public void parseLocalFile(String file, Handler handler) {
		// Stops a running parse or decode by interrupting it and setting the cancel flag, then
		// blocks until it ends. ParseTask does not poll the flag, so a parse is waited out.
		if (mDecodeThread != null && mDecodeThread.isAlive()) {
			mDecodeThread.interrupt();
			mIsSaveCanceled = true;
			try {
				mDecodeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Cleared so that points from the previous file are not drawn with the new one.
		synchronized (mLock) {
			mPcmDataCache.clear();
		}

		File unSavedAudio = new File(file);
		// A missing file is only logged; the task itself then reports the outcome through the
		// handler.
		if (!unSavedAudio.exists()) {
			Logger.error(LOG_TAG, "file not exist, :"+ file);
		}

		mAudioPath = file;
		Logger.info(LOG_TAG, "local file path:" + mAudioPath);
		mHandler = handler;

		// Cleared only after the old thread has ended, so it cannot stop the new task.
		mIsSaveCanceled = false;

		mDecodeThread = new Thread(new ParseTask());
		mDecodeThread.setName("decode local audio thread");
		mDecodeThread.start();
		// Set after start, so the new task may already be sending messages while the state is
		// still STOP.
		mState = STATE_PAUSE;
	}

	/**
	 * init and start decode the file
	 *
	 * @param file
	 */
	public void decodeLocalFile(String file, Handler handler) {
		if (mDecodeThread != null && mDecodeThread.isAlive()) {
			mDecodeThread.interrupt();
			mIsSaveCanceled = true;

			try {
				mDecodeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		synchronized (mLock) {
			mPcmDataCache.clear();
		}

		File unSavedAudio = new File(file);
		if (!unSavedAudio.exists()) {
			Logger.error(LOG_TAG, "file not exist, :"+ file);
		}

		mAudioPath = file;
		// A null mSoundFile sends saveAs to the WAV-to-mp3 path and makes getDuration return 0.
		mSoundFile = null;
		mHandler = handler;

		mIsSaveCanceled = false;

		mDecodeThread = new Thread(new DecodeTask());
		mDecodeThread.setName("decode local audio thread");
		mDecodeThread.start();
		mState = STATE_PAUSE;
	}

	private String getDecodeTempPath() {
		// The same temp file is written by DecodeTask and read back by encodeWavToMp3.
		return StoragePaths.getDirPath(3) + "decode.wav";
	}

	/**
	 * In STOP mode the player's mp3 source is cut with Mp3Encoder; otherwise a parsed local file
	 * is cut through MusicFile and a decoded one is encoded from the temp wav.
	 */
	public void saveAs(final String savePath, final Handler handler) {
		mSavePath = savePath;
		mHandler = handler;
		mIsSaveCanceled = false;   // a save cancelled earlier does not stop this one
		if (mState == STATE_STOP) {
			// STOP branch: the player's mp3 source is renamed, copied or cut by saveFile.
			mSaveThread = new Thread(new Runnable() {
				@Override
				public void run() {
					saveFile(PlayerManager.getInstance().getSourcePath("mp3"), savePath, handler);
				}
			});
			mSaveThread.start();
		} else if (mSoundFile == null) {
			mSaveThread = new Thread(new Runnable() {
				@Override
				public void run() {
					encodeWavToMp3(savePath, handler);
				}
			});
			mSaveThread.start();
		} else {
			//编辑模式下，就将本地文件拷贝到目标路径中
			//编辑模式的目标文件必须为mp3
			mSaveThread = new Thread(){
				@Override
				public void run() {
					mHandler.sendEmptyMessage(MSG_START);

					Logger.debug(LOG_TAG, "begin to save, edit mode, local file:" + mSavePath);
					//判断是不是使用原新文件
					boolean notChange = mStartPosition == 0f && mEndPosition == 1f;
					if (notChange) {
						//不需要裁减，只重命名或拷贝
						File orgFile = new File(mAudioPath);
						File destFile = new File(savePath);
						// Same parent directory uses renameFile; otherwise the file is copied with
						// copyFile.
						if (orgFile.getParent().equals(destFile.getParent())) {
							//目录相同，重命名就可以
							if (FileUtils.renameFile(mAudioPath, savePath)) {
								handler.sendEmptyMessage(MSG_SAVE_SUCCESS);
							} else {
								Message msg = handler.obtainMessage();
								msg.what = MSG_ERROR;
								msg.obj = "保存失败，重命名文件出错";
								handler.sendMessage(msg);
								Logger.error(LOG_TAG, "保存失败，重命名文件出错， audio path:" + mAudioPath + ", savePath:" + savePath);
								return;
							}
						} else {
							if (FileUtils.copyFile(orgFile, destFile)) {
								handler.sendEmptyMessage(MSG_SAVE_SUCCESS);
							} else {
								Message msg = handler.obtainMessage();
								msg.what = MSG_ERROR;
								msg.obj = "保存失败，拷贝文件出错";
								handler.sendMessage(msg);
								Logger.error(LOG_TAG, "保存失败，拷贝文件出错， audio path:" + mAudioPath + ", savePath:" + savePath);
								return;
							}
						}
					} else {
						//被编辑过，必须进行裁剪
						double start = (getDuration() * mStartPosition) * 0.001;
						double end = (getDuration() * mEndPosition) * 0.001;
						int startFrame = timeToSample(start);
						int endFrame = timeToSample(end);
						int startPosition = startFrame;
						int selectedFrame = endFrame - startFrame;
						Logger.debug(LOG_TAG, "save ring, duration:" + (int) (end - start + 0.5));
						File outFile = new File(mSavePath);
						try {
							// Writes selectedFrames frames starting at startPosition; the result
							// is then reopened with a callback that always returns true.
							mSoundFile.process(outFile, startPosition, selectedFrame);
							MusicFile.ProgressCallback progressCallback = new MusicFile.ProgressCallback() {
								@Override
								public boolean accept(double fractionComplete) {
									return true;
								}
							};
							MusicFile.open(mSavePath, progressCallback);
						} catch (Exception e) {
							String errorDesc;
							// Full storage is recognised only by this exact exception message; any
							// other exception gets the generic save error text.
							if ("No space left on device".equals(e.getMessage())) {
								errorDesc = RingDDApp.getContext().getResources().getString(R.string.record_ring_sd_full);
							} else {
								errorDesc = RingDDApp.getContext().getResources().getString(R.string.record_save_error);
							}
							Message msg = new Message();
							msg.what = MSG_ERROR;
							msg.obj = errorDesc;
							mHandler.sendMessage(msg);
							Logger.debug(LOG_TAG, "begin to save, edit mode, save error, msg:" + errorDesc);
							return;
						}
						Logger.debug(LOG_TAG, "begin to save, edit mode, save complete");
						mHandler.sendEmptyMessage(MSG_SAVE_SUCCESS);
					}
				}
			};
			mSaveThread.start();
		}
	}

	/**
	 *  在播放模式，返回播放器的时长
	 *  在编辑模式，根据音频文件计算时长，单位ms
	 * @return 时长
	 */
	public int getDuration() {
		// Parse mode: getDuration()/getFrameCount() seconds times getBitrate(). For example
		// 1152/44100*1000 ≈ 26.12 s gives 26122 ms. Decode mode returns 0.
		if (mState == STATE_STOP) {
			return PlayerManager.getInstance().getDuration();
		} else if (mSoundFile != null){
			double numFrames = mSoundFile.getFrameCount();
			double durationInSeconds = 0;
			if (numFrames > 0) {
				durationInSeconds = mSoundFile.getDuration() * 1.0 / numFrames;
			}
			double len = durationInSeconds * mSoundFile.getBitrate();
			return (int)(len * 1000);
		} else {
			return 0;
		}
	}

	/**
	 * 返回选取的片断时长
	 *
	 * @return
	 */
	public int getSelectedDuration() {
		int source = getDuration();
		// Example: 30000 ms with selection 0.25..0.75 gives 15000 ms.
		return (int) (source * (mEndPosition - mStartPosition));
	}

	public String getFilePath() {
		// In STOP state the player's path is returned, otherwise the local file path.
		if (mState == STATE_STOP) {
			return PlayerManager.getInstance().getFilePath();
		} else {
			return mAudioPath;
		}
	}

	public int timeToSample(double time){
		// Rounds half up: 7.5 s with mSampleRate 44100 and mFrameSize 1152 gives 287.1 + 0.5, cast
		// to 287. While mFrameSize is still 0, a positive time casts from infinity to
		// Integer.MAX_VALUE and time 0 gives 0.
		int sample = (int)((time * 1.0 * mSampleRate / mFrameSize) + 0.5);
		return sample;
	}

	public int msToPosition(int ms) {
		int position;
		if (mState == STATE_STOP) {
			// Example: 15000 ms of 30000 ms in a 1,000,044-byte file gives 0.5 * 1,000,000 =
			// 500,000.
			File file = new File(PlayerManager.getInstance().getFilePath());
			// In STOP mode ms / getDuration() is used as a fraction of the file length past its
			// 44-byte header.
			position = (int) ((ms / (float)getDuration()) * (file.length() - 44));
		} else {
			// Seconds become a sample index and then a section index through mSoundFile; without a
			// parsed file the position is 0.
			int sample = timeToSample(ms * 0.001);
			if (mSoundFile != null) {
				position = mSoundFile.getSectionIndex(sample);
			} else {
				position = 0;
			}
		}

		return position;
	}

	/**
	 * Sends MSG_START first, then exactly one success or error message for the cases handled here.
	 */
	private void saveFile(String soruce, String savePath, Handler handler) {
		try {
			handler.sendEmptyMessage(MSG_START);

			// Same source and target path counts as success with nothing written.
			if (soruce.equals(savePath)) {
				//如果路径和文件名一样，直接保存成功，无需拷贝
				handler.sendEmptyMessage(MSG_SAVE_SUCCESS);
				return;
			}

			//判断是不是使用原新文件
			boolean notChange = mStartPosition == 0f && mEndPosition == 1f;

			if (notChange) {
				//不需要裁减，只重命名或拷贝
				File orgFile = new File(soruce);
				File destFile = new File(savePath);
				if (orgFile.getParent().equals(destFile.getParent())) {
					//目录相同，重命名就可以
					if (FileUtils.renameFile(soruce, savePath)) {
						handler.sendEmptyMessage(MSG_SAVE_SUCCESS);
					} else {
						sendError(handler, "保存失败，文件重命名出错");
					}
				} else {
					if (FileUtils.copyFile(orgFile, destFile)) {
						handler.sendEmptyMessage(MSG_SAVE_SUCCESS);
					} else {
						sendError(handler, "保存失败，文件拷贝出错");
					}
				}
			} else {
				long duration = getDuration();
				Mp3Encoder mp3Encoder = new Mp3Encoder(soruce);
				// Selection fractions are scaled by the player's duration to get the range passed
				// to encodeRange.
				long startPosition = (long) (mStartPosition * duration);
				long endPosition = (long) (mEndPosition * duration);
				mp3Encoder.encodeRange(startPosition, endPosition, savePath);
				handler.sendEmptyMessage(MSG_SAVE_SUCCESS);
			}
		} catch (Mp3Exception e) {
			Logger.error(LOG_TAG, "MP3Exception");
			sendError(handler, "保存失败，MP3Exception");
			e.printStackTrace();
		} catch (IOException e) {
			Logger.error(LOG_TAG, "IOException");
			sendError(handler, "保存失败，IOException");
			e.printStackTrace();
		}
	}

	/**
	 * A null handler means nothing is sent.
	 */
	private void sendError(Handler handler, String msg) {
		if (handler != null) {
			Message hdlMsg = handler.obtainMessage();
			hdlMsg.what = MSG_ERROR;
			hdlMsg.obj = msg;
			handler.sendMessage(hdlMsg);
		}
	}

	/**
	 * 编码wav成mp3
	 * @param savePath
	 * @param handler
	 */
	private void encodeWavToMp3(String savePath, Handler handler) {
		Logger.info(LOG_TAG, "encodeWavToMp3 in");
		long startTime = System.currentTimeMillis();
		handler.sendEmptyMessage(MSG_START);

		RandomAccessFile pcmFile = null;
		try {
			// The mode argument depends on whether the decoded audio is mono; channels and rate
			// come from the last decode.
			NativeMP3Lame.getInstance().initEncoder(mChannels, mSampleRate, 128, mChannels == 1 ? 3 : 0, 5);
			NativeMP3Lame.getInstance().setTargetFile(savePath);

			//准备读取pcm数据进行解码
			byte[] buffer = new byte[16 * 1024];

			pcmFile = new RandomAccessFile(getDecodeTempPath(), "r");
			long totalSize = pcmFile.length();
			// The start offset is a fraction of the whole temp file's length, so it counts the
			// header bytes as well.
			long readFileSize = (long) (totalSize * mStartPosition);

			// An even offset keeps reads on 16-bit sample boundaries: 1,000,001 becomes 1,000,002.
			if (readFileSize % 2 != 0) {
				//确保从偶数字节位置开始读
				readFileSize += 1;
			}

			pcmFile.seek(readFileSize);
			// Number of 16 KiB reads in the selection, used for progress: 5,292,044 bytes with a
			// half selection gives 161.
			int chunkCount = (int) (totalSize * (mEndPosition - mStartPosition) / buffer.length);
			int readPercentage = 0;
			while (true) {
				if (mIsSaveCanceled) {
					Logger.debug(LOG_TAG, "cancel");
					break;
				}

				readFileSize = pcmFile.getFilePointer();
				// With end at exactly 1 this check is skipped and reading runs to end of file.
				if (mEndPosition != 1f && readFileSize >= (long) (totalSize * mEndPosition)) {
					Logger.warn(LOG_TAG, "decoding to the edit end pos");
					break;
				}

				int read_length;
				// The last read is trimmed so that no bytes past the end offset are encoded.
				if (mEndPosition != 1f && (long) (totalSize * mEndPosition - readFileSize) < buffer.length) {
					//未处理的文件大小小于一次读取数据的大小，只需要处理剩余的这部分数据
					Logger.warn(LOG_TAG, "remaining data not enough, read:" +
							(int)(totalSize * mEndPosition - readFileSize) + "  curreadsize:" + readFileSize + "  totalSize:" + totalSize);
					read_length = pcmFile.read(buffer, 0, (int)(totalSize * mEndPosition - readFileSize));
				} else {
					read_length = pcmFile.read(buffer);
				}

				if (read_length <= 0) {
					Logger.warn(LOG_TAG, "decoding to the file end");
					break;
				}

				short[] shortBuffer = IoUtils.bytesToShorts(buffer, 0, read_length);
				// Two bytes per sample, so the sample count is half the bytes read.
				int encodeLength = NativeMP3Lame.getInstance().encodeSamples(shortBuffer, read_length / 2);
				Logger.debug(LOG_TAG, "process:" + (int) (((float) readPercentage / chunkCount) * 100) + " encode code:" + encodeLength);
				readPercentage++;
				Message msg = new Message();
				msg.what = MSG_PROGRESS;
				// Percent of reads done so far, sent through mHandler rather than the handler
				// parameter.
				msg.obj = (int) (((float) readPercentage / chunkCount) * 100);
				mHandler.sendMessage(msg);
			}

			// A cancelled encode sends no final message at all.
			if (!mIsSaveCanceled) {
				handler.sendEmptyMessage(MSG_SAVE_SUCCESS);
				long time = System.currentTimeMillis() - startTime;
				Logger.info(LOG_TAG, "decode wav to mp3 success, cost time:"+time);
			}
		} catch (FileNotFoundException e) {
			// Errors here are sent without obj, so receivers get no text.
			handler.sendEmptyMessage(MSG_ERROR);
			e.printStackTrace();
			Logger.error(LOG_TAG, "FileNotFoundException");
		} catch (IOException e) {
			handler.sendEmptyMessage(MSG_ERROR);
			e.printStackTrace();
			Logger.error(LOG_TAG, "IOException");
		} finally {
			// The encoder is destroyed and the file closed whether the encode succeeded, failed or
			// was cancelled.
			NativeMP3Lame.getInstance().destroyEncoder();
			if (pcmFile != null) {
				try {
					pcmFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public String getFileName() {
		// A null or empty path gives "", which DecodeTask treats as an unsupported format.
		if (mAudioPath != null && !(mAudioPath.equals(""))) {
			return FileUtils.getFileName(mAudioPath);
		} else {
			return "";
		}
	}

	public String getFileExtension() {
		if (mAudioPath != null && !(mAudioPath.equals(""))) {
			return FileUtils.getFileExtension(mAudioPath);
		} else {
			return "";
		}
	}

	/**
	 * Sets the flag and waits; of the save paths here only encodeWavToMp3 polls it, so the other
	 * paths run to their end before join returns.
	 */
	public void cancelSave() {

		if (mSaveThread != null && mSaveThread.isAlive()) {
			mIsSaveCanceled = true;
			try {
				mSaveThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops the decode loop through mIsSaveCanceled, which stays true until the next parse, decode
	 * or save clears it. Then the selection, cache and decoder are reset.
	 */
	public void reset() {
		// Unlike parse and decode, this does not interrupt; it only sets the flag and waits.
		if (mDecodeThread != null && mDecodeThread.isAlive()) {
			mIsSaveCanceled = true;
			try {
				mDecodeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		mState = STATE_STOP;
		mStartPosition = 0;
		mEndPosition = 1;

		// Cache and counter are cleared together under the lock. gainData and mSoundFile are left
		// as they are.
		synchronized (mLock) {
			mPcmDataCache.clear();
			mTotalSamples = 0;
		}

		// The only place the decoder is closed.
		if (mDecoder != null) {
			mDecoder.close();
			mDecoder = null;
			Logger.debug(LOG_TAG, "decoder release");
		}
	}

	public void release() {
		Logger.debug(LOG_TAG, "release");
		// reset runs before unregistering; the singleton itself stays and can still be used.
		reset();
		PlayerManager.getInstance().unregisterPcmListener(this);
	}

	public long getSampleCount() {
		// STOP gives the sum of cached points; otherwise the gainData length, or 0 before any
		// parse.
		if (getState() == STATE_STOP) {
			return mTotalSamples;
		} else {
			if (gainData != null) {
				return gainData.length;
			} else {
				return 0;
			}
		}
	}

	public int getChunkSize() {
		// STOP uses the player's chunk size, matching the chunks the player delivered to the
		// cache.
		if (mState == STATE_STOP) {
			return PlayerManager.getInstance().getChunkSize();
		} else {
			return mChunkSize;
		}
	}

	public int getState() {
		return mState;
	}

	/**
	 * begin and end index cached chunks; end 0 means up to the last chunk. Each cached chunk is
	 * assumed to be getChunkSize long, and a shorter one ends in a caught exception and null.
	 */
	public synchronized short[] getDrawData(int begin, int end, int resampleSize) {
		if (getState() == STATE_STOP) {
			if (getChunkSize() == 0) {
				Logger.error(LOG_TAG, "getBlockBufferSize == 0");
				return null;
			}

			synchronized (mLock) {
				try {
					if (end == 0) {
						//结束位置为0就一直取完
						end = mPcmDataCache.size();
					}
					if (end <= begin) {
						Logger.error(LOG_TAG, "getDrawData  end <= begin");
						return null;
					}

					int sourceSize = (end - begin) * getChunkSize();
					int chunkSize = getChunkSize();
					// Example: chunks 0..10 of 100 points give 1000 source points; with
					// resampleSize 500, rate 2 keeps every second point.
					if (sourceSize <= resampleSize) {
						short[] sourceData = new short[sourceSize];
						for (int i = 0; i < sourceSize; i++) {
							sourceData[i] = mPcmDataCache.get(i / chunkSize + begin)[i % chunkSize];
						}
						return sourceData;
					} else {
						short[] targetData = new short[resampleSize];
						float rate = sourceSize / (float)resampleSize;
						// Stops at the end of the cache, leaving any remaining target entries at
						// 0.
						for (int i = 0, j = 0; i < resampleSize && j / chunkSize + begin < mPcmDataCache.size(); i++, j = (int) (i * rate)) {
							targetData[i] = mPcmDataCache.get(j / chunkSize + begin)[j % chunkSize];
						}
						return targetData;
					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			Logger.error(LOG_TAG, "getDrawData  return null");
			return null;
		} else {
			if (gainData == null){
				return null;
			} else if (gainData.length == 0){
				return null;
			}

            if (gainData.length < resampleSize){

                //放大之后乘以最大short值，中间点线性插值
                double rate = (double) resampleSize / gainData.length;
                short[] targetData = new short[resampleSize];
				int previousFrameRate = 0;

                for (int i = 0; i < gainData.length; i++){
                    int j = (int) (i * rate);

                    if (j >= resampleSize){
                        break;
                    }

                    // Gain 0.25 becomes 8191 after multiplying by Short.MAX_VALUE.
                    targetData[j] = (short) (gainData[i] * Short.MAX_VALUE);

                    if (i != 0) {
                        for (int k = previousFrameRate + 1; k < j; k++) {
                            double sampleValue = targetData[k - 1] + (targetData[j] - targetData[previousFrameRate]) / rate;
                            targetData[k] = (short) sampleValue;
                        }
                    }

					previousFrameRate = j;
                }

                    Logger.debug(LOG_TAG, "mTotalGainData.length < resamplesize, length:" + gainData.length);
                return targetData;

            } else {
                //缩小之后取相邻两点的平均值，再乘以最大short值
                short[] targetData = new short[resampleSize];
                // Example: 1000 gains into 250 slots gives rate 4. Slot i reads index
                // (int)(i*rate), set in the loop update after i++, and averages it with the index
                // just before it.
                float rate = gainData.length / (float) resampleSize;
				int previousFrameRate = 0;
                for (int i = 0; i < resampleSize; previousFrameRate = (int) (i * rate)) {
                    if (previousFrameRate >= gainData.length) {
                        break;
                    }

                    if (i == 0) {
                        targetData[i] = (short) (gainData[previousFrameRate] * Short.MAX_VALUE);
                    } else {
                        double sampleValue = (gainData[previousFrameRate] + gainData[previousFrameRate - 1]) / 2.0 * Short.MAX_VALUE;
                        targetData[i] = (short) sampleValue;
                    }
					i++;
                }
                Logger.debug(LOG_TAG, "mTotalGainData.length > resamplesize, length:" + gainData.length + " resample size:"+resampleSize);

                return targetData;
            }
		}
	}

	/**
	 * Public and static, so INSTANCE is only created when this class is first used.
	 */
	public static class InstanceHolder {
		public static RingAudioProcessor INSTANCE = new RingAudioProcessor();
	}
}
