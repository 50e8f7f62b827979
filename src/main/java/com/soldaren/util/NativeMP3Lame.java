package com.soldaren.util;

/**
 * Java side of the mp3lame native encoder. Its native methods can be called only when
 * isMp3LameLoaded() returns true.
 */
public class NativeMP3Lame {
	private static boolean mp3LameLoaded = false;
	private static NativeMP3Lame instance = null;
	public static NativeMP3Lame getInstance(){
        if(instance == null){
            instance = new NativeMP3Lame();
        }
        return instance;
    }

	static {
		// This runs once, when the class is first loaded. If the load fails, mp3LameLoaded stays
		// false, and any call to the native methods then throws UnsatisfiedLinkError.
		mp3LameLoaded = NativeLibLoader.load("mp3lame");
	}

    /**
     * Mp3 lame load res result.
     *
     * @return true:加载动态库成功 ; false :加载动态库失败
     */
	public boolean isMp3LameLoaded() {
		return mp3LameLoaded;
	}

	public native int setTargetFile(String targetFile);

    /**
     * 对音频文件进行编码
     *
     * @param tempPath      源音频文件的路径
     * @param outFormat     输出格式名
     */
	public native void encodeFile(String tempPath, String outFormat);

    /**
     * 初始化编码器
     *
     * @param quality       参数质量，这是一个0..9的值，0=最好，9=最差。
     * @param channel       通道数为1或2，此参数类似于MP3的单声道或高级立体声。
     * @param samplerate    采样率，MP3只有8000 11025 12000 16000 22050 24000 32000 44100 48000的采样率
     * @param bitrate       码率 32 40 48 56（不适用此单声道） 64 80 96 112 128 160 192 224 256 320
     * @param brmode        CBR=0（恒定码率），ABR=1（平均码率），VBR=2（变码率）
     */
	public native int initEncoder(int quality, int channel, int samplerate, int bitrate, int brmode);

    /**
     * 回收资源
     */
	public native void destroyEncoder();

    /**
     * 对大数据进行编码
     *
     * @param pbuffer       需要编码的原始数据
     * @param len           数据长度
     */
	public native int encodeSamples(short[] pbuffer, int len);

}
