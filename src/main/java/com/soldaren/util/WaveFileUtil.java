/*
 * Reads the header of a WAV file, from a path or an already opened stream, in order: RIFF id and
 * size, WAVE id, fmt id and fields, then data id and size, all little-endian. The reading helpers
 * share the bf field, which each constructor sets before the first read. Any failure is caught and
 * printed, leaving valid false. The path constructor closes its streams itself, while the stream
 * constructor leaves the stream to its caller. Static helpers write a 44-byte 16-bit PCM header
 * and turn a raw PCM file into a WAV file.
 */
package com.soldaren.util;

import android.media.AudioFormat;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * 解析wav文件的工具类
 */
public class WaveFileUtil {
    /**
     * Set only by the path constructor; messages from the stream parser show it as null.
     */
    private String filePath = null;

    /**
     * Length in sample frames: data bytes divided by bytes per sample and then by channels.
     */
    private int duration = 0;

    private String riffId = null;
    private static int LONG_FIELD_SIZE_A = 4;
    private long riffSize = 0;

    private String waveId = null;

    private String fmtId = null;
    private static int FMT_ID_SIZE = 4;

    private static int LONG_FIELD_SIZE_B = 4;
    private long fmtChunkSize = 0;

    // 格式描述，PCM格式是1
    private static int SHORT_FIELD_SIZE_A = 2;
    private int audioFormat = 0;

    // 声道数
    private static int SHORT_FIELD_SIZE_B = 2;
    private int channels = 0;

    // 采样率
    private static int LONG_FIELD_SIZE_C = 2;
    private long sampleRate = 0;

    // 数据传输率
    private static int LONG_FIELD_SIZE_D = 4;
    private long byteRate = 0;

    // 按字节为单位计算的一采样点的存储长度
    private static int SHORT_FIELD_SIZE_C = 2;
    private int blockAlign = 0;

    // 一个采样点存储的比特数，没有压缩时为8的倍数
    private static int SHORT_FIELD_SIZE_D = 2;
    private int bitsPerSample = 0;

    private String dataId = null;
    private static int DATA_ID_SIZE = 4;

    // 音频数据的大小
    private static int LONG_FIELD_SIZE_E = 4;
    private long dataSize = 0;

    /**
     * Streams opened by parseFile and closed in its finally block; for parseStream only bf is set,
     * wrapping the caller's stream.
     */
    private FileInputStream fs = null;
    private BufferedInputStream bf = null;

    /**
     * True only once every id check has passed and the data size has been read. It stays false
     * when the header arithmetic throws.
     */
    private boolean valid = false;

    /**
     * 44 for a 16-byte fmt chunk; 46 when the fmt chunk is larger and its two extra bytes were
     * consumed.
     */
    private int headerSize = 44;

    /**
     * 根据文件全名获取wave音乐的各项信息
     *
     * @param filename 文件全名
     */
    public WaveFileUtil(String filename) {
        parseFile(filename);
    }

    /**
     * 从指定的流中读取Wave文件的头信息
     */
    public WaveFileUtil(FileInputStream stream) {
        parseStream(stream);
    }

    /**
     * 判断文件是否是一个合法的.wav文件
     *
     * @return 是否合法
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * 一个采样点存储的比特数，没有压缩时为8的倍数
     */
    public int getBitsPerSample() {
        return bitsPerSample;
    }

    /**
     * 采样率
     */
    public long getSampleRate() {
        return sampleRate;
    }

    /**
     * 声道
     */
    public int getChannels() {
        return channels;
    }

    /**
     * 音频长度（采样帧数）
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Wav文件头长度
     */
    public int getHeaderSize() {
        return headerSize;
    }

    /**
     * 数据传输率
     */
    public long getByteRate() {
        return byteRate;
    }

    /**
     * 音频长度（毫秒）
     */
    public long getDurationMs() {
        // Data bytes over bytes per second, computed in float: dataSize 176400 with byteRate
        // 176400 gives 1000 ms.
        return (long) (dataSize * 1000.0f / byteRate);
    }

    /**
     * Same sequence as parseFile but without opening or closing anything, so the caller keeps
     * ownership of the stream. The buffer may have read past the header.
     */
    private void parseStream(FileInputStream stream) {
        try {
            bf = new BufferedInputStream(stream);
            // A short read leaves zero bytes in the id, so the endsWith check then fails and valid
            // stays false.
            riffId = readString(RIFF_ID_SIZE);
            if (!riffId.endsWith("RIFF")) {
                throw new IllegalArgumentException("RIFF miss, " + filePath + " is not a wave file.");
            }
            riffSize = readInt();

            waveId = readString(WAVE_ID_SIZE);
            if (!waveId.endsWith("WAVE")) {
                throw new IllegalArgumentException("WAVE miss, " + filePath + " is not a wave file.");
            }

            fmtId = readString(FMT_ID_SIZE);
            if (!fmtId.endsWith("fmt ")) {
                throw new IllegalArgumentException("fmt miss, " + filePath + " is not a wave file.");
            }

            fmtChunkSize = readInt();
            audioFormat = readShort();
            channels = readShort();
            sampleRate = readInt();
            byteRate = readInt();
            blockAlign = readShort();
            bitsPerSample = readShort();
            // An 18-byte fmt chunk carries a 2-byte extra field; it is read and discarded so the
            // next read lands on the data id.
            if (fmtChunkSize > 16) {
                readShort();
                headerSize = 46;
            }

            dataId = readString(DATA_ID_SIZE);
            if (!dataId.endsWith("data")) {
                throw new IllegalArgumentException("data miss, " + filePath + " is not a wave file.");
            }

            dataSize = readInt();
            // For 16-bit stereo, dataSize 176400 gives 176400 / 2 / 2 = 44100 frames. If
            // bitsPerSample is below 8 or channels is zero, this throws ArithmeticException, which
            // the catch absorbs before valid is set.
            duration = (int) (dataSize / (bitsPerSample / 8) / channels);
            valid = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseFile(String filename) {
        filePath = filename;
        try{
            // Unlike parseStream, this opens its own streams, and the finally block closes them
            // whether or not parsing succeeded.
            fs = new FileInputStream(filePath);
            bf = new BufferedInputStream(fs);
            riffId = readString(RIFF_ID_SIZE);
            if (!riffId.endsWith("RIFF")) {
                throw new IllegalArgumentException("RIFF miss, " + filename + " is not a wave file.");
            }
            riffSize = readInt();

            waveId = readString(WAVE_ID_SIZE);
            if (!waveId.endsWith("WAVE")) {
                throw new IllegalArgumentException("WAVE miss, " + filename + " is not a wave file.");
            }

            fmtId = readString(FMT_ID_SIZE);
            if (!fmtId.endsWith("fmt ")) {
                throw new IllegalArgumentException("fmt miss, " + filename + " is not a wave file.");
            }

            fmtChunkSize = readInt();
            audioFormat = readShort();
            channels = readShort();
            sampleRate = readInt();
            byteRate = readInt();
            blockAlign = readShort();
            bitsPerSample = readShort();
            if (fmtChunkSize > 16) {
                readShort();
                headerSize = 46;
            }

            dataId = readString(DATA_ID_SIZE);
            if (!dataId.endsWith("data")) {
                throw new IllegalArgumentException("data miss, " + filename + " is not a wave file.");
            }

            dataSize = readInt();
            duration = (int) (dataSize / (bitsPerSample / 8) / channels);
            valid = true;
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if (bf != null) {
                    bf.close();
                }
                if (fs != null) {
                    fs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从文件读取指定长度的字符串
     */
    private String readString(int size) {
        byte[] name = new byte[size];

        try {
            // One read must fill the array. Fewer bytes count as end of data, which is printed but
            // not thrown, and the partly zero array is still returned. new String uses the
            // platform default charset.
            int len = bf.read(name);
            if (len != size) {
                throw new IOException("no more data!!!");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new String(name);
    }

    /**
     * 读取一个short数据
     */
    private int readShort() {
        int shortValue = 0;
        byte[] shortByte = new byte[2];

        try {
            int len = bf.read(shortByte);
            if (len != shortByte.length) {
                throw new IOException("no more data!!!");
            }

            // The first byte is the low half, so bytes 0x01 0x00 give 1.
            shortValue = (((int) shortByte[0]) & 0xff) | (((int) shortByte[1]) << 8);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return shortValue;
    }

    /**
     * 读取4个字节的long数值
     */
    private long readInt() {
        long longValue = 0;
        long vb[] = new long[4];

        try {
            for (int i = 0; i < 4; i++) {
                // read() returns 0 to 255, or -1 at end of stream. Holding the values in longs
                // keeps the shifts below from turning negative.
                vb[i] = bf.read();
                if (vb[i] == -1) {
                    throw new IOException("no more data!!!");
                }
            }

            // Low byte first: bytes 0x44 0xAC 0x00 0x00 give 0xAC44, which is 44100.
            longValue = vb[0] | (vb[1] << 8) | (vb[2] << 16) | (vb[3] << 24);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return longValue;
    }

    /**
     * 按照指定长度读取字节
     */
    private byte[] readBytes(int size) {
        // Same short-read handling as readString, returning the raw array.
        byte[] bt = new byte[size];

        try {
            int len = bf.read(bt);

            if (len != size) {
                throw new IOException("no more data!!!");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bt;
    }

    /**************************** static *****************************************/
    private static int RIFF_ID_SIZE = 4;
    private static int WAVE_ID_SIZE = 4;

    /**
     * 跳过wav文件44个字节的头部
     */
    public static void skipHeader(FileInputStream fs) {
        // Consumes up to 44 bytes with one read call. The size is fixed here rather than taken
        // from a parsed headerSize of 44 or 46.
        int headerSize = 44;
        byte[] header = new byte[headerSize];
        try {
            fs.read(header, 0, headerSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps a raw file as mono 44100 Hz 16-bit WAV. The header declares the whole input length as
     * data, and then the input is copied after it in 2048-byte chunks. An 88200-byte input gives
     * an 88244-byte file lasting one second.
     */
    public static void copyWaveFile(String inFilename, String outFilename) {
        FileInputStream in = null;
        FileOutputStream out = null;

        final int BUFFER_SIZE_BYTE = 2048;
        byte[] buffer = new byte[BUFFER_SIZE_BYTE];

        try {
            in = new FileInputStream(inFilename);
            out = new FileOutputStream(outFilename);

            FileChannel fc = in.getChannel();
            // The channel size is read before any bytes are copied, so the declared data size
            // equals the full input length.
            long fileLen = fc.size();

            WaveFileUtil.writeWaveHeader(out, fileLen, 44100, 1);

            int nLoop;
            // read returns -1 only at end of file, and each chunk writes just the nLoop bytes
            // actually read.
            while ((nLoop = in.read(buffer)) != -1) {
                out.write(buffer, 0, nLoop);
            }

            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * wave file header, 44bytes
     * in Little Endian order
     *
     * @param totalDataSize 以字节需要的数据大小
     * @param sampleRate    采样率
     */
    public static void writeWaveHeader(FileOutputStream os, long totalDataSize, int sampleRate, int channels) {
        try {
            byte[] header = new byte[44];

            // .wav is a RIFF
            header[0] = 'R';
            header[1] = 'I';
            header[2] = 'F';
            header[3] = 'F';

            // total file length - 8
            long totalLength = totalDataSize + 44 - 8;
            // The RIFF size excludes the 8 bytes of the RIFF id and this field, so 88200 data
            // bytes give 88236. Each multi-byte value is written low byte first, keeping its lower
            // 32 bits.
            header[4] = (byte) (totalLength & 0xff);
            header[5] = (byte) ((totalLength >> 8) & 0xff);
            header[6] = (byte) ((totalLength >> 16) & 0xff);
            header[7] = (byte) ((totalLength >> 24) & 0xff);

            // 'WAVE' format
            header[8] = 'W';
            header[9] = 'A';
            header[10] = 'V';
            header[11] = 'E';

            // 'fmt '
            header[12] = 'f';
            header[13] = 'm';
            header[14] = 't';
            header[15] = ' ';

            // 4 bytes: size of fmt chunk
            header[16] = 16;
            header[17] = 0;
            header[18] = 0;
            header[19] = 0;

            // 2 bytes: audio format, 1-PCM
            header[20] = 1;
            header[21] = 0;
            // The channel count fills the low byte of the 2-byte field; the high byte is 0.
            header[22] = (byte) channels;
            header[23] = 0;

            // 4 bytes: sampleRate
            header[24] = (byte) (sampleRate & 0xff);
            header[25] = (byte) ((sampleRate >> 8) & 0xff);
            header[26] = (byte) ((sampleRate >> 16) & 0xff);
            header[27] = (byte) ((sampleRate >> 24) & 0xff);

            // 4 bytes: byte rate : sample rate * channel * (sample bit / 8)
            // byte/sec
            int bitsPerSpl = getBitsForEncoding(AudioFormat.ENCODING_PCM_16BIT);
            // Bits per sample are fixed at 16. For 44100 Hz stereo, byteRate = 44100 * 2 * 16 / 8
            // = 176400 and block align = 2 * 16 / 8 = 4.
            int byteRate = sampleRate * channels * bitsPerSpl / 8;
            header[28] = (byte) (byteRate & 0xff);
            header[29] = (byte) ((byteRate >> 8) & 0xff);
            header[30] = (byte) ((byteRate >> 16) & 0xff);
            header[31] = (byte) ((byteRate >> 24) & 0xff);

            // 2 bytes: nchannel * samplebits / 8
            header[32] = (byte) (channels * bitsPerSpl / 8); // block align
            header[33] = 0;

            // 2 bytes: sample bit
            header[34] = (byte) bitsPerSpl;
            header[35] = 0;

            // data
            header[36] = 'd';
            header[37] = 'a';
            header[38] = 't';
            header[39] = 'a';

            // 4 bytes: data size
            header[40] = (byte) (totalDataSize & 0xff);
            header[41] = (byte) ((totalDataSize >> 8) & 0xff);
            header[42] = (byte) ((totalDataSize >> 16) & 0xff);
            header[43] = (byte) ((totalDataSize >> 24) & 0xff);
            os.write(header, 0, 44);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据音频格式来确定bits
     *
     * @return -1: unknown format
     */
    private static int getBitsForEncoding(int audioFormat) {
        // Maps the Android PCM encoding constants to a bit depth; only the 16-bit and 8-bit
        // encodings are recognised.
        int bitsPerSample = -1;

        switch (audioFormat) {
            case AudioFormat.ENCODING_PCM_16BIT: {
                bitsPerSample = 16;
                break;
            }
            case AudioFormat.ENCODING_PCM_8BIT: {
                bitsPerSample = 8;
                break;
            }
        }

        return bitsPerSample;
    }
}
