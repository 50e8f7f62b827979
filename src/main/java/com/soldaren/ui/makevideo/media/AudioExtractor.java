package com.soldaren.ui.makevideo.media;

import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Copies the AAC audio track of a video into a raw .aac (ADTS) file, without re-encoding.
 */
public class AudioExtractor {
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};

    /**
     * Returns false when the video has no AAC audio track.
     */
    public static boolean extractAudio(String videoPath, String audioPath) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        FileOutputStream out = null;
        try {
            extractor.setDataSource(videoPath);
            int track = -1;
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                if (MediaFormat.MIMETYPE_AUDIO_AAC.equals(f.getString(MediaFormat.KEY_MIME))) {
                    track = i;
                    format = f;
                    break;
                }
            }
            if (track < 0) {
                return false;
            }
            extractor.selectTrack(track);
            int rateIndex = 4; // 44100
            int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            for (int i = 0; i < SAMPLE_RATES.length; i++) {
                if (SAMPLE_RATES[i] == rate) {
                    rateIndex = i;
                }
            }
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            int profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
            if (format.containsKey(MediaFormat.KEY_AAC_PROFILE)) {
                profile = format.getInteger(MediaFormat.KEY_AAC_PROFILE);
            }

            out = new FileOutputStream(audioPath);
            int size = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 64 * 1024;
            ByteBuffer buffer = ByteBuffer.allocateDirect(size);
            byte[] data = new byte[size];
            int written = 0;
            int len;
            while ((len = extractor.readSampleData(buffer, 0)) >= 0) {
                out.write(adtsHeader(len + 7, profile, rateIndex, channels));
                buffer.position(0);
                buffer.limit(len);
                buffer.get(data, 0, len);
                buffer.clear();
                out.write(data, 0, len);
                written++;
                extractor.advance();
            }
            return written > 0;
        } finally {
            extractor.release();
            if (out != null) {
                out.close();
            }
        }
    }

    // 7-byte ADTS header for one AAC frame of frameLength bytes (header included).
    private static byte[] adtsHeader(int frameLength, int profile, int rateIndex, int channels) {
        byte[] h = new byte[7];
        h[0] = (byte) 0xFF;
        h[1] = (byte) 0xF1;
        h[2] = (byte) (((profile - 1) << 6) + (rateIndex << 2) + (channels >> 2));
        h[3] = (byte) (((channels & 3) << 6) + (frameLength >> 11));
        h[4] = (byte) ((frameLength & 0x7FF) >> 3);
        h[5] = (byte) (((frameLength & 7) << 5) + 0x1F);
        h[6] = (byte) 0xFC;
        return h;
    }
}
