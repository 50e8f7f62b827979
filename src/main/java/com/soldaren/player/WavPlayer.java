/*
 * Plays a wav or raw file through an Android AudioTrack using two worker threads that pass one
 * shared pcmBuffer back and forth. play stops any earlier playback, opens a fresh WavDecoder,
 * sizes the track and buffer from the file's format, then starts DecodeThread, which fills
 * pcmBuffer through decodeChunk, and PlayThread, which drains it into the track through
 * writeBuffer. pendingSamples is the handoff flag: the decoder waits while it is above zero and
 * the writer waits while it is zero, both synchronized on the player object. playLock guards the
 * AudioTrack, decoderLock guards the decoder, and stopPlayback ends both threads before either is
 * closed.
 */
package com.soldaren.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.SurfaceHolder;

import com.soldaren.base.log.Logger;
import com.soldaren.util.PhoneUtil;

public class WavPlayer extends PlayerBase
{

	/**
	 * Returns the one shared player; the holder class, and with it the instance, is initialized on
	 * the first call.
	 */
	public static WavPlayer getInstance()
	{
		return InstanceHolder.INSTANCE;
	}

	static private class InstanceHolder
	{
		static public WavPlayer INSTANCE = new WavPlayer();
	}
	
	private static final String TAG = "WavPlayer";
	
	private final Object playLock = new Object();
	private AudioTrack audioTrack = null;
	
	private static final int PAGE_SIZE = 4096;
	private final Object decoderLock = new Object();
	private AudioDecoder decoder;
	private short[] pcmBuffer = null;
	/**
	 * Last value given to seekTo, cleared on completion and on release.
	 */
	private int position;
	/**
	 * Count of shorts in pcmBuffer not yet written to the track; zero means the buffer is free for
	 * the decoder.
	 */
	private int pendingSamples = 0;
	/**
	 * Stops both worker loops once set.
	 */
	private boolean playOver = false;
	/**
	 * True once a read returned nothing and the decoder reported end of file.
	 */
	private boolean decodeFinished = false;
	
	private DecodeThread decodeThread = null;
	private PlayThread playThread = null;

	
	/**
	 * Estimated milliseconds of audio held in the track buffer, subtracted from the decoder
	 * position.
	 */
	private int bufferLatencyMs = 0;
	
	@Override
	public int getPosition()
	{
		// Read into a local so the null check and the calls see the same decoder even if
		// stopPlayback clears the field meanwhile.
		AudioDecoder current = decoder;
		// While decoding, the decoder runs ahead of what is heard by the buffered audio, e.g. a
		// decoder at 5000 ms with 160 ms latency reports 4880; the result is clamped at 0, and
		// once decoding ends the decoder position is used as is.
		return current == null ? 
			       0 : 
			       decodeFinished ? 
			    		   current.getPosition() : 
			    		   (current.getPosition() - bufferLatencyMs >= 0 ? current.getPosition() - bufferLatencyMs : 0);
	}

	@Override
	public int getDuration()
	{
		// The cast holds because play only ever creates a WavDecoder.
		return decoder == null ? 0 : ((WavDecoder)decoder).getDurationMs();
	}

	@Override
	public void pause()
	{
		Logger.verbose(TAG, "func: pause");
		
		// Only a playing player can pause; the state changes before the track pauses, so
		// PlayThread's isPaused loop and writeBuffer's check stop feeding it.
		if(!isPlaying())
		{
			return;
		}

		// paused
		setState(3);	
		
		
		synchronized (playLock)
		{
			if(audioTrack != null)
			{
				try
				{
					audioTrack.pause();
				} catch (IllegalStateException e)
				{
					Logger.logException(e);
				}
			}
		}
	}
	
	public void flush()
	{
		Logger.verbose(TAG, "func:flush");
		
		if(!isPlaying())
		{
			return;
		}
			
		synchronized (playLock)
		{
			if(audioTrack != null)
			{
				try
				{
					audioTrack.flush();
				} catch (IllegalStateException e)
				{
					Logger.logException(e);
				}
			}
		}
	}

	@Override
	public int play(String path)
	{
		// Tears down any earlier playback first; that leaves decoder null, so a new WavDecoder is
		// made below.
		stopPlayback();

		// Cleared only after stopPlayback has joined the old threads, which exited on seeing it
		// true.
		playOver = false;
		
		int len = path.lastIndexOf(".");
		if (len != -1) {
			String fileExt = path.substring(len + 1);
			// Return codes: 1 unsupported extension, 3 open or header failure, 4 and 5 AudioTrack
			// setup failure, 6 start failure, 0 success.
			if (!((fileExt.equalsIgnoreCase("wav")) || (fileExt.equalsIgnoreCase("raw")))) {
				// unsupported file format
				return 1;
			}
		} else {
			return 1;
		}
		if(decoder == null){
			decoder = new WavDecoder();
		}
		
		// preparing
		setState(1);
		
		{
			int channelNum;
			int SampleRate;
			int Bitrate;
			int Duration;
			int SamplePerFrame;
			
			Logger.verbose(TAG, "play, now load file.");
            synchronized (decoderLock) {
				if (decoder.open(path) == -1) {
					setState(0);
					Logger.verbose(TAG, "play, load file failed");
					return 3;
				}

				channelNum = decoder.getChannels();
				SampleRate = decoder.getSampleRate();
				Bitrate = decoder.getBitrate();
				Duration = decoder.getDurationSeconds();
				SamplePerFrame = decoder.getSamplesPerFrame();
				// A zero in any field counts as an unreadable file; since duration is in whole
				// seconds, files shorter than 1000 ms are rejected here.
				if (channelNum == 0 || SampleRate == 0 || Bitrate == 0 || Duration == 0) {
					setState(0);
					Logger.verbose(TAG, "play, read fileinfo failed");
					return 3;
				}
			}

			Logger.verbose(TAG, "play, finish loading file.");
			Logger.verbose(TAG, "ChannelNum: " + channelNum + "  SampleRate: " + SampleRate + "  Bitrate: " + Bitrate
					+ "  Duration: " + Duration + " SamplePerFame: " + SamplePerFrame);

			int channelConfig;
			if (channelNum > 1) {
				channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
			} else {
				channelConfig = AudioFormat.CHANNEL_OUT_MONO;
			}
			
			int audioFormat;
			if (((WavDecoder)decoder).getBitsPerSample() == 8) {
				audioFormat = AudioFormat.ENCODING_PCM_8BIT;
			} else{
				audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			} 
			
			int audiotrackBufSize = AudioTrack.getMinBufferSize(SampleRate, channelConfig, audioFormat); 
		    
			if (audiotrackBufSize == AudioTrack.ERROR || audiotrackBufSize == AudioTrack.ERROR_BAD_VALUE) {
				if (onErrorListener != null) {
					onErrorListener.onError(this, audiotrackBufSize, 0);
				}
				setState(0);
				Logger.error(TAG, "play, AudioTrack getMinBufferSize failed");
				return 4;
			}

			// Doubles the minimum buffer size.
			audiotrackBufSize <<= 1;		
			try {
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
											SampleRate,
											channelConfig,
											audioFormat,
											audiotrackBufSize, 
											AudioTrack.MODE_STREAM);
				
				// Divides the byte size by channels times rate; 14112 bytes at 44100 Hz stereo is
				// 14112/88200, giving 160 ms.
				bufferLatencyMs = (int)((float)audiotrackBufSize/(channelNum*SampleRate)*1000);
			} catch (Exception e) {
				Logger.logException(e);
				if (onErrorListener != null) {
					onErrorListener.onError(this, -1, 0);
				}
				setState(0);
				Logger.error(TAG, "play, new AudioTrack failed");
				return 5;
			}
			
			Logger.verbose(TAG, "audiotrack, buffersize:"+audiotrackBufSize);
			
			// half the track buffer, rounded up to a whole page
			int newCapacity = (((audiotrackBufSize >> 1)+PAGE_SIZE-1) & ~(PAGE_SIZE - 1));
	        // For example 14112 halves to 7056, which rounds up to 8192 shorts; the buffer is
	        // reused when a new file needs the same size.
	        if(pcmBuffer == null || pcmBuffer.length != newCapacity)
	        {
	        	pcmBuffer = null;
	        	pcmBuffer = new short[newCapacity];
	        }
	        
	        Logger.verbose(TAG, "audiotrack, new buffersize:"+newCapacity);			

			// prepared
			setState(2);
			if(onPreparedListener != null){
				onPreparedListener.onPrepared(this);
			}
			
			// With autoPlay the track starts now; otherwise the state is left paused and
			// PlayThread waits until resume.
			if (autoPlay) {
				synchronized (playLock) {
					try {
						audioTrack.play();
					} catch (IllegalStateException e) {
						PhoneUtil.logError("AudioTrack.play Error! \n" + "bufferSize = " + newCapacity + "\npath = " + path);
						return 6;
					}
				}
				// started
				setState(4);
				if(onPlayStartListener != null){
					onPlayStartListener.onPlayStart(this, 0, 1);
				}
			} else {
				setState(3);
			}
			
			decodeThread = new DecodeThread();
			decodeThread.setName("decode_thread");
			
			playThread = new PlayThread();
			playThread.setName("play_thread");
			
			// Threads start only after the track and buffer exist, since both use them right away.
			decodeThread.start();
			playThread.start();
		}

		return 0;
	}

	private synchronized void writeBuffer(){
		// wait releases the monitor so decodeChunk can enter and fill the buffer; the 10 ms
		// timeout rechecks even without a notify.
		while (pendingSamples == 0 && !decodeFinished) {
			try {
				wait(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
		
		if (pendingSamples > 0)
		{
			int numwritten = 0;
			synchronized (playLock)
			{
				// When paused, returns with pendingSamples untouched, so the same samples are
				// written after resume.
				if (isPaused()) {
					return;
				}
				// An odd count is raised by one, e.g. 4095 becomes 4096, so the write also takes
				// the next short in pcmBuffer.
				if (pendingSamples % 2 != 0)
				{
					pendingSamples++;
				}

				numwritten = audioTrack.write(pcmBuffer, 0, pendingSamples);
			}

			// On a write error pendingSamples is kept, so the next call tries the same samples
			// again.
			if (numwritten == AudioTrack.ERROR_INVALID_OPERATION || numwritten == AudioTrack.ERROR_BAD_VALUE) {
				if (onErrorListener != null) {
					onErrorListener.onError(this, numwritten, 0);
				}
				return;
			}
			// Frees the buffer for decodeChunk.
			pendingSamples = 0;
		} 
		else if (decodeFinished) {
			// Reached only when nothing is pending and decoding has ended, which marks completion.
			Logger.verbose(TAG, "finish playing, inform the listener");
			position = 0;
			// playback completed
			setState(5);
			if (onCompletionListener != null) {
				onCompletionListener.onPlayComplete(this);
			}
		}
		
		// Wakes decodeChunk if it is waiting for the buffer to empty.
		notifyAll();
	}
	
	private synchronized int decodeChunk()
	{
		// Waits until writeBuffer has drained the previous chunk, so the read below never
		// overwrites unplayed samples.
		while (pendingSamples > 0) {
			try {
				wait(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return 0;
			}
		}

		int channels = 0;
		synchronized (decoderLock) {
			pendingSamples = decoder.read(pcmBuffer);
			if (pendingSamples == 0 || pendingSamples == -1) {
				// A 0 caused by an IOException leaves eof false, so decodeFinished stays false and
				// the decode loop keeps trying.
				decodeFinished = decoder.isEof();
				Logger.verbose(TAG, "decodingSamples finished, :" + decodeFinished);
			} else {
				channels = decoder.getChannels();
			}
		}
		
		int frameNumPerChannels = 0;
		if (pendingSamples > 0 && channels>0) {
			// Returns frames rather than shorts, e.g. 8192 shorts of stereo give 4096; 0 means
			// nothing was read.
			frameNumPerChannels = pendingSamples/channels;
		}

		notifyAll();

		return frameNumPerChannels;
	}
	

	
	class DecodeThread extends Thread
	{
		private boolean stopRequested = false;
		
		@Override
		public void run()
		{
			super.run();
			
			Logger.verbose(TAG, "mPlayOver = " + playOver);
			while (!playOver)
			{
				if(stopRequested){
					Logger.verbose(TAG, "finish decoding!");
					break;
				}
				
				if (isStopped()) {
					Logger.verbose(TAG, "player is stopped");
					break;
				}
				
				// Only an empty read at end of file ends the loop; an empty read after an error
				// keeps it going.
				if(decodeChunk() == 0){
					stopRequested = isDecodeFinished();
				}
					
				// stopPlayback sets playOver and then interrupts this thread, so either the failed
				// sleep or the loop condition ends it.
				try
				{
					sleep(30);
				} catch (Exception e)
				{
					break;
				}
			}
			
			Logger.info(TAG, "decoder is stopping...");
		}
	}
	
	
	class PlayThread extends Thread
	{
		@Override
		public void run()
		{
			super.run();
			while (!playOver && !isStopped())
			{
				// Polls every 100 ms while paused instead of writing.
				while (isPaused()) {
					try
					{
						sleep(100);
					} catch (Exception e)
					{
						Logger.logException(e);
						return;
					}
				}

				writeBuffer();
				
				try
				{
					sleep(20);
				} catch (Exception e)
				{
					break;
				}
			}
		}
	}
	
	private boolean isDecodeFinished(){
		return this.decodeFinished;
	}

	public void setPlayOver()
	{
		playOver = true;
	}

	@Override
	public void release()
	{
		Logger.debug(TAG, "func: release");
		
		this.reset();
		position = 0;
		// Listeners are cleared after reset so a later playback reports nothing to earlier
		// callers.
		onCompletionListener = null;
		onErrorListener = null;
		onPreparedListener = null;
		onAsyncPreparedListener = null;
		onPlayStartListener = null;
			
	}
	
	private void stopPlayback(){
		// playOver goes first so both loops exit once interrupted or woken; the threads are joined
		// before the decoder closes and the track is released, so neither thread touches them
		// afterwards.
		setPlayOver();
		
		if (decodeThread!=null && decodeThread.isAlive()) {
			try {
				decodeThread.interrupt();	
				decodeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			decodeThread = null;
		}
		
		if (playThread!=null && playThread.isAlive()) {
			try {
				playThread.interrupt();	
				playThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			playThread = null;
		}
		
		synchronized (decoderLock)
		{
			if (decoder!=null) {
				decoder.close();
			} 
			
			// Resets the handoff state so the next play starts with an empty buffer.
			pendingSamples = 0;
			decodeFinished = false;
			decoder = null;
		}
		
		synchronized (playLock)
		{
			if (audioTrack!=null) {
				audioTrack.stop();
				audioTrack.release();
				audioTrack = null;
			}
		}
		
		// idle
		setState(0);
	}

	@Override
	public void reset()
	{
		Logger.debug(TAG, "func: reset");

		stopPlayback();
		
		Logger.verbose(TAG, "leave reset.");
	}

	@Override
	public void resume()
	{
		Logger.verbose(TAG, "func: resume");
		
		// Resumes only from paused; if the track refuses to play, the state stays paused.
		if( !isPaused() )
		{
			Logger.verbose(TAG, "not paused");
			return;
		}

		synchronized (playLock)
		{
			if(audioTrack != null)
			{
				try
				{
					audioTrack.play();
				} catch (IllegalStateException e)
				{
					Logger.logException(e);
					return;
				}
			}
		}
		setState(4);
	}

	@Override
	public void seekTo(int p)
	{
		Logger.info(TAG, "seek to :"+p+"  in");

		// Only the decoder's file pointer moves; samples already in pcmBuffer or in the track
		// still play first.
		position = p;
		synchronized(decoderLock){
			if(decoder!=null){
				decoder.seekTo(p);
			}
		}
		Logger.info(TAG, "seek to :out");
	}

	@Override
	public int getBitrate()
	{
		synchronized(decoderLock){
			return decoder == null?0:decoder.getBitrate();
		}			
	}


	@Override
	public void setMute(boolean mute)
	{
	}

	@Override
	public void setDataSource(String path)
	{
	}

	@Override
	public int getSessionId()
	{
		return 0;
	}

	@Override
	public void setPreload(boolean preload)
	{
	}

	@Override
	public void setDisplay(SurfaceHolder sh)
	{
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume)
	{
		if (audioTrack != null)
		{
			audioTrack.setStereoVolume(leftVolume, rightVolume);
		}
	}

	@Override
	public int getFlags()
	{
		return 0;
	}

	@Override
	public void setLooping(boolean b)
	{
		
	}

	@Override
	public int getStreamType()
	{
		return 0;
	}

}
