/*
 * Plays MP3 and AAC files by decoding them with a native decoder picked from the file extension
 * and streaming the 16-bit PCM into an AudioTrack. play() first resets any earlier session, then
 * opens the decoder, builds the track and the PCM buffer, and starts a decode thread and a play
 * thread. The two threads pass a single buffer between them: decodeFrame fills pcmBuffer only
 * while pcmCount is 0, and writeToTrack empties it. Both methods are synchronized on this object
 * and wake each other with notifyAll. decoderLock guards the decoder and trackLock guards the
 * AudioTrack, and reset() ends both threads before it closes either.
 */
package com.soldaren.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.SurfaceHolder;

import com.soldaren.base.log.Logger;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.PhoneUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 **	音频播放模块，使用 AudioTrack 播放解码后的 PCM 数据
 */
public class AudioTrackPlayer extends PlayerBase {
	/**
	 * The PCM buffer length, counted in shorts, is rounded up to a multiple of this; the bit mask
	 * in play() needs it to be a power of two.
	 */
	private static final int BLOCK_SIZE = 4096;
	private static final String TAG = "MelnodexAudioPlayer";
	/**
	 * Held around every AudioTrack call shared between the caller and the play thread, so a write
	 * never overlaps pause, play, stop or release.
	 */
	private final Object trackLock = new Object();
	private AudioDecoder decoder;
	private AudioTrack audioTrack = null;
	private final Object decoderLock = new Object();
	/**
	 * Single-slot handoff between the threads: pcmCount > 0 means pcmBuffer holds samples that
	 * have not yet been written to the track.
	 */
	private short[] pcmBuffer = null;
	private int pcmCount = 0;
	/**
	 * Set by stopPlayback() and cleared at the start of play(); either thread leaves its loop when
	 * it sees this set.
	 */
	private boolean playOver = false;
	/**
	 * Set when a decoder read returns no samples and the decoder reports end of file; it lets
	 * writeToTrack stop waiting for data.
	 */
	private boolean decodeEof = false;
	private DecodeThread decodeThread = null;
	private PlayThread playThread = null;

	private final Object syncLock = new Object();

	@Override
	public int getCurrentPosition() {
		return (decoder == null) ? 0 : decoder.getPosition();
	}

	@Override
	public int getDuration() {
		// The decoder reports whole seconds, so the result has one-second resolution; for example,
		// 185 s becomes 185000 ms.
		return (decoder == null) ? 0 : decoder.getDurationSeconds() * 1000;
	}

	@Override
	public void pause() {
		Logger.debug(TAG,"func: pause");

		if (!isPlaying())
			return;

		// The state changes before the track is paused, so a writeToTrack that takes trackLock
		// next sees isPaused() and skips its write.
		setState(3);
		synchronized (trackLock) {
			if (audioTrack != null) {
				try {
					audioTrack.pause();
				} catch (IllegalStateException e) {
					Logger.logException(e);
				}
			}
		}
	}

	@Override
	public int play(String path) {
		Logger.debug(TAG, "play, file path:" + path);
		// Ends the threads and frees the previous decoder and track before anything new is opened;
		// reset() leaves playOver true, so the next line clears it.
		reset();
		playOver = false;
		int pos_dot = path.lastIndexOf(".");
		if (pos_dot == -1) {
			Logger.error(TAG, "wrong audio file path");
			return 1;
		}

		// The format is the text after the last dot: "a/b.c.MP3" gives "MP3", which the
		// case-insensitive checks below accept as mp3.
		String format = path.substring(pos_dot + 1);
		Logger.debug(TAG, "format:" + format);
        do {
            boolean useCurrentDecoder = false;

            // clean up old decoder
            if (decoder != null) {
                String[] format_list = decoder.getSupportedFormats();
                int i;
                for (i = 0; i < format_list.length; i++) {
                    if (!format_list[i].equalsIgnoreCase(format)) {
                        continue;
                    }
                    break;  // 已经存在
                }
                if (i != format_list.length) {
                    useCurrentDecoder = true;
                    Logger.debug(TAG, "useCurrentDecoder = true!");
                }
            }

            if (!useCurrentDecoder) {
                decoder = null;
            }
        } while (false);

		boolean bMp3 = false;
        if (decoder == null) {
            if (format.equalsIgnoreCase("mp3")) {
                decoder = new NativeMP3Decoder();
				bMp3 = true;
            } else if (format.equalsIgnoreCase("aac")) {
                decoder = new NativeAACDecoder();
            } else {
                Logger.error(TAG, "not support format:" + format);
                return 2;
            }
        }

		// Return codes: 1 means no extension, 2 an unsupported one, 3 an open failure or a zero
		// stream value, 4 a bad buffer size, 5 a failed AudioTrack constructor, 6 a failed
		// AudioTrack.play(), and 0 success.
		setState(1);

		// read file info
		int nChannelNum;
		int nSamplePerSec;
		int nBitrate;
		int nDuration;
		int nSamplePerFrames;

		Logger.debug(TAG, "play, now load file.");
		synchronized (decoderLock) {
			HashMap<String, String> parm = new HashMap<String, String>();
			// A negative result is a failure code; either way an analytics event is sent with res
			// set to fail or success and code set to this value.
			int nChannel = decoder.open(path);
			if (nChannel < 0) {
				setState(0);
				Logger.error(TAG, "decoder load error");
				parm.put("res", "fail");
				parm.put("code", String.valueOf(nChannel));

				if (bMp3) {
					MobclickAgent.onEvent(RingDDApp.getContext(), "play_mp3", parm);
					Logger.debug(TAG, "play mp3 fail");
				} else {
					MobclickAgent.onEvent(RingDDApp.getContext(), "play_aac", parm);
					Logger.debug(TAG, "play aac fail");
				}
				return 3;
			} else {
				parm.put("res", "success");
				parm.put("code", String.valueOf(nChannel));
				if (bMp3) {
					MobclickAgent.onEvent(RingDDApp.getContext(), "play_mp3", parm);
					Logger.debug(TAG, "play mp3 success");
				} else {
					MobclickAgent.onEvent(RingDDApp.getContext(), "play_aac", parm);
					Logger.debug(TAG, "play aac success");
				}
			}

			nChannelNum = decoder.getChannels();
			nSamplePerSec = decoder.getSampleRate();
			nBitrate = decoder.getBitrate();
			nDuration = decoder.getDurationSeconds();
			nSamplePerFrames = decoder.getSamplesPerFrame();

			// A zero value would make the track or the buffer meaningless, so the load is treated
			// as failed.
			if (nChannelNum == 0 || nSamplePerSec == 0 || nBitrate == 0 || nSamplePerFrames == 0) {
				setState(0);
				return 3;
			}
		}
		Logger.debug(TAG, "play, finish loading file.");

		Logger.debug(TAG, "ChannelNum: " + nChannelNum +
				"  SampleRate: " + nSamplePerSec +
				"  Bitrate: " + nBitrate +
				"  Duration: " + nDuration +
				" SamplePerFame: " + nSamplePerFrames);

		int channel_config;
		// Any channel count of 1 or less plays mono, and anything above plays stereo.
		if (nChannelNum <= 1) {
			channel_config = AudioFormat.CHANNEL_OUT_MONO;
		} else {
			channel_config = AudioFormat.CHANNEL_OUT_STEREO;
		}
		int minBufferSize = AudioTrack.getMinBufferSize(nSamplePerSec,
				channel_config,
				AudioFormat.ENCODING_PCM_16BIT);
		// The result is in bytes; AudioTrack gets twice the minimum, for example 3528 becomes
		// 7056.
		minBufferSize <<= 1;	// 缓冲区取最小值的两倍
		Logger.debug(TAG, "play buffer size = " + minBufferSize);
		switch (minBufferSize) {
			case AudioTrack.ERROR_BAD_VALUE: // -2
			case AudioTrack.ERROR:	 // -1
				if (onErrorListener != null)
					onErrorListener.onError(this, minBufferSize, 0);
				setState(0);
				return 4;
		}

		try {
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					nSamplePerSec,
					channel_config,
					AudioFormat.ENCODING_PCM_16BIT,
					minBufferSize,
					AudioTrack.MODE_STREAM);
		} catch (Exception e) {
			Logger.logException(e);
			if (onErrorListener != null)
				onErrorListener.onError(this, -1, 0);
			setState(0);
			return 5;
		}

		// Converts that byte count into 16-bit samples and rounds up to BLOCK_SIZE: 7056 bytes is
		// 3528 shorts, and (3528+4095) & ~4095 gives 4096.
		minBufferSize >>= 1;	// 转换成 16bit
		minBufferSize = (minBufferSize+BLOCK_SIZE-1) & ~(BLOCK_SIZE-1);
		// The old array is kept when its length already matches, so replaying a file with the same
		// format allocates nothing new.
		if ( (pcmBuffer == null) || (pcmBuffer.length != minBufferSize) ) {
			pcmBuffer = null;
			pcmBuffer = new short[minBufferSize];
		}

		setState(2);
		if (onPreparedListener != null) {
			onPreparedListener.onPrepared(this);
		}

		// 自动开始播放
		if (autoPlay) {
			synchronized (trackLock) {
				try {
					audioTrack.play();
				} catch (IllegalStateException e) {
					PhoneUtil.logError("AudioTrack.play Error! \nbufferSize = " + minBufferSize + "\npath = " + path);
					return 6;
				}
			}

			setState(4);
			if (onPlayStartListener != null) {
				onPlayStartListener.onPlayStart(this, 0, 1);
			}
		} else {
			setState(3);
		}

		// The threads start only after the track exists and the state is set; without autoPlay
		// they start with the player paused, and the play thread idles until resume().
		decodeThread = new AudioTrackPlayer.DecodeThread();
		decodeThread.setName("decode_thread");

		playThread = new AudioTrackPlayer.PlayThread();
		playThread.setName("play_thread");

		decodeThread.start();
		playThread.start();		

		return 0;
	}

	@Override
	public void setDataSource(String path) {
	}

	/**
	 * Decodes about one block every 30 ms. It fires completion once a read yields no samples at
	 * end of file, which comes after the last block was passed to AudioTrack.write, though the
	 * track may still be playing it.
	 */
	class DecodeThread extends Thread{
		private boolean finished = false;
		
		public void run() {
			super.run();
			Logger.debug(TAG, "mPlayOver = " + playOver);
			while (!playOver) {
				if (finished) {
					Logger.debug(TAG, "finish decoding!");
				    setState(5);
					if (onCompletionListener != null) {
						onCompletionListener.onPlayComplete(AudioTrackPlayer.this);
					}
					break;
				}
				if(isStopped()){
					break;
				}
				if (decodeFrame() == 0) {
					// A zero return can also come from an interrupt or a zero channel count; only
					// decodeEof decides whether decoding has finished.
					finished = isEof();
				}

				try {
					// An interrupt from reset() lands here or in wait() and ends the loop.
					Thread.sleep(30);
				} catch (Exception e1) {
					break;
				}
			}
			Logger.warn(TAG, "decoder is stopping...");
		}
	}

	/**
	 * Pushes decoded blocks to the track about every 20 ms, idling in 100 ms steps while paused;
	 * it exits on playOver, on a stopped state, or on an interrupt.
	 */
	class PlayThread extends Thread {
		public void run() {
			super.run();
			while (true) {
				if (playOver) {
					break;
				}
				if (isStopped()) {
					break;
				}
				while (isPaused()) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						Logger.logException(e);
						return;
					}
				}
				writeToTrack();
				try {
					Thread.sleep(20);
				} catch (Exception e1) {
					break;
				}
			}
		}
	}

	/**
	 * Waits in 10 ms slices, which release the monitor so decodeFrame can fill the buffer. On a
	 * write error the block is kept and the listener is told; otherwise pcmCount drops to 0 and
	 * the decoder is woken.
	 */
	private synchronized  void writeToTrack() {
		// 等待解码出数据或解码结束
		while (true) {
			if (pcmCount == 0 && !decodeEof) {
				try {
					wait(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			} else {
				break;
			}
		}
		if (pcmCount > 0) {
			int nWrittenSamples = 0;
			synchronized (trackLock) {
				// Checked under trackLock so that a pause that has already stopped the track is
				// not followed by a write; the block stays in the buffer for after resume.
				if (isPaused()) {
					return;
				}
				nWrittenSamples = audioTrack.write(pcmBuffer, 0, pcmCount);
			}
			if (nWrittenSamples == AudioTrack.ERROR_INVALID_OPERATION
					|| nWrittenSamples == AudioTrack.ERROR_BAD_VALUE) {
				if (onErrorListener != null) {
					onErrorListener.onError(this, nWrittenSamples, 0);
				}
				return;
			}
			pcmCount = 0;
		}
		notifyAll();
	}
	
	/**
	 * Waits until the previous block has been written, then reads the next one. It returns the
	 * frame count, for example 4096 stereo samples give 2048 frames, or 0 on end of data or on an
	 * interrupt.
	 */
	private synchronized  int decodeFrame() {
		int nChannelNum = 0;
		int nFrameNum = 0;
		// 等待上一帧数据被写入 AudioTrack
		while (true) {
			if (pcmCount > 0) {
				try {
					wait(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return 0;
				}
			} else {
				break;
			}
		}

		synchronized (decoderLock) {
			// pcmCount is written only here and in writeToTrack and reset, and each of these holds
			// the monitor of this object.
			pcmCount = decoder.read(pcmBuffer);
			if (pcmCount == 0) {
				decodeEof = decoder.isEof();
			} else {
				nChannelNum = decoder.getChannels();
			}
		}
		if (pcmCount > 0 && nChannelNum > 0 ) {
				nFrameNum = pcmCount/nChannelNum;  // 样本数/声道数 = 帧数
		}

		notifyAll();
		return nFrameNum;
	}
	
	private boolean isEof(){
		return decodeEof;
	}

	/**
	 * Only raises the flag; the threads see it on their next loop, and reset() is what waits for
	 * them to end.
	 */
	public void stopPlayback() {
		playOver = true;
	}	

	@Override
	public void release() {
		Logger.info(TAG, "func: release");

		this.reset();
		this.onCompletionListener = null;
		this.onErrorListener = null;
		this.onPreparedListener = null;
		this.onAsyncPreparedListener = null;
		this.onPlayStartListener = null;
	}

	/**
	 * Order matters: the threads are interrupted and joined before the decoder is closed and the
	 * track is released, so neither thread can touch them afterwards. Errors from the track only
	 * clear the reference.
	 */
	@Override
	public void reset() {
		Logger.info(TAG, "func: reset");

		stopPlayback();

		// stop thread first
		if (decodeThread != null && decodeThread.isAlive()) {
			try {
				decodeThread.interrupt();
				decodeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			decodeThread = null;
		}
		if (playThread != null && playThread.isAlive()) {
			try {
				playThread.interrupt();
				playThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			playThread = null;
		}
		// then clean buffer
		synchronized (decoderLock) {
			if (decoder != null) {
				decoder.close();
			}
			pcmCount = 0;
			decodeEof = false;

			// clean up decoder
			decoder = null;

			Logger.debug(TAG, "decoder release");
		}

		synchronized (trackLock) {
			try {
				if (audioTrack != null) {
					audioTrack.stop();
					audioTrack.release();
					audioTrack = null;
				}
				audioTrack = null;
			} catch (IllegalStateException e) {
				audioTrack = null;
			}
		}

		setState(0);
	}

	/**
	 * Restarts the track under trackLock and sets the playing state, which releases the play
	 * thread from its paused wait.
	 */
	@Override
	public void resume() {
		Logger.debug(TAG,"func: resume");

		if (!isPaused()) {
			Logger.debug(TAG,"not paused");
			return;
		}

		synchronized (trackLock) {
			if (audioTrack != null) {
				try {
					audioTrack.play();
				} catch (IllegalStateException e) {
					Logger.logException(e);
					return;
				}
			}
		}

		setState(4);
	}

	@Override
	public void seekTo(int nPos) {
		synchronized (decoderLock) {
			if (decoder != null) {
				decoder.seekTo(nPos);
			}
		}
	}

	@Override
	public void setVolume(float left, float right) {
		if (audioTrack != null) {
			audioTrack.setStereoVolume(left, right);
		}
	}

	@Override
	public int getBitrate() {
		synchronized (decoderLock) {
			return (decoder == null) ? 0 : decoder.getBitrate();
		}
	}

	@Override
	public void setDisplay(SurfaceHolder sh) {

	}

	@Override
	public void setLooping(boolean isLooping) {

	}

	@Override
	public void setMuted(boolean muted) {

	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public int getVideoWidth() {
		return 0;
	}

	@Override
	public int getVideoHeight() {
		return 0;
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn){
	}
}
