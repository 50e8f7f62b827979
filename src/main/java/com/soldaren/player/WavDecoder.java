/*
 * Reads PCM audio from a .wav or headerless .raw file and hands the sample data out as bytes, or
 * as 16-bit shorts or 32-bit floats decoded little-endian. open must run first. It picks the
 * format from the extension, takes channels, rate, bit depth and duration from WaveFileUtil for
 * wav or fixed mono 44100 Hz values for raw, and leaves the file pointer on the first sample. The
 * read methods, both seekTo methods, getPosition and close share one RandomAccessFile pointer and
 * take the same lock, so a seek never lands in the middle of a read. Reaching end of file sets
 * eof, which the caller polls through isEof.
 */
package com.soldaren.player;

import com.soldaren.base.log.Logger;
import com.soldaren.util.WaveFileUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WavDecoder implements AudioDecoder
{
    private static final String TAG = "WavDecoder";
    /**
     * Single file handle whose pointer doubles as the playback position; it stays null when open
     * rejects the extension.
     */
    private RandomAccessFile file;
    private int channels;
    private int bitrate;
    private int sampleRate;
    private int durationMs;
    /**
     * Offset added by both seekTo methods and subtracted by getPosition when converting between
     * data offsets and file offsets.
     */
    private int headerSize = 44;
    private boolean raw = false;
    private boolean closed = false;
    private boolean eof = false;
    private int samplesPerFrame;
    private int bitsPerSample;
    /**
     * Sample byte count: the whole file for raw, or file length minus the header size WaveFileUtil
     * reports for wav; seeks are bounded by it.
     */
    private long dataSize;
    /**
     * Serializes every use of the file pointer across the reading, seeking, position and close
     * paths.
     */
    private Object lock = new Object();

    @Override
    public int read(float[] dest)
    {

        if(dest != null)
        {
            // Four bytes per float, so a 256-float destination asks for up to 1024 bytes; a short
            // read fills only the front of dest.
            byte[] tmpbuf = new byte[dest.length*4];
            int readBytes = 0;
            try
            {
                synchronized (lock)
                {
                    if((readBytes = file.read(tmpbuf)) != -1)
                    {
                        // Trailing 1 to 3 bytes of a short read are dropped by the division, e.g.
                        // 1023 bytes yield 255 floats.
                        ByteBuffer.wrap(tmpbuf,0,readBytes).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().get(dest,0,readBytes/4);
                    }
                    else
                    {
                        eof = true;
                        // End of file returns 0 and sets eof, while an IOException below also
                        // returns 0 but leaves eof as it was, so isEof tells the two apart.
                        return 0;
                    }
                }

            }
            catch (IOException e)
            {
                e.printStackTrace();
                return 0;
            }
            return readBytes/4;
        }
        return 0;
    }

    public int read(byte[] dest)
    {
        if(dest != null)
        {
            int readBytes = 0;
            try
            {
                synchronized (lock)
                {
                    // The byte count is returned as read, with no alignment to sample or frame
                    // size.
                    if((readBytes = file.read(dest)) == -1)
                    {
                        eof = true;
                        return 0;
                    }
                }

            }
            catch (IOException e)
            {
                e.printStackTrace();
                return 0;
            }
            return readBytes;
        }
        return 0;
    }

    @Override
    public int read(short[] dest)
    {
        if(dest != null)
        {
            // Two bytes per 16-bit sample; the count returned is bytes/2, so an odd final byte is
            // left out.
            byte[] tmpbuf = new byte[dest.length*2];
            int readBytes = 0;
            try
            {
                synchronized (lock)
                {
                    if((readBytes = file.read(tmpbuf)) == -1)
                    {
                        eof = true;
                        return 0;
                    }
                }

            }
            catch (IOException e)
            {
                e.printStackTrace();
                return 0;
            }
            try
            {
                ByteBuffer.wrap(tmpbuf,0,readBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(dest,0,readBytes/2);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return readBytes/2;
        }
        return 0;
    }

    @Override
    public void close()
    {
        if(file != null)
        {
            synchronized (lock)
            {
                try
                {
                    file.close();
                    closed = true;
                    eof = true;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public boolean isClosed()
    {
        return closed;
    }

    @Override
    public int open(String path)
    {
        Logger.debug(TAG, "load file");

        // The extension match is case-sensitive, so only lowercase wav and raw pass, and a path
        // with no dot returns -1.
        int index =  path.lastIndexOf(".");
        if(index != -1)
        {
            String ext = path.substring(index+1);
            if(ext.equals("wav"))
            {
                raw = false;
            }
            else if(ext.equals("raw"))
            {
                raw = true;
            }
            else
            {
                return -1;
            }

            try
            {
                file = new RandomAccessFile(path, "r");
                int tmpHeaderSize = 0;
                WaveFileUtil wavefile = new WaveFileUtil(path);

                if(!raw)
                {
                    if(!wavefile.isValid())
                    {
                        Logger.error(TAG, "wav file , wrong header");
                        return -1;
                    }

                    // Byte rate times eight gives bits per second, e.g. 176400 bytes/s becomes
                    // 1411200.
                    bitrate = (int) wavefile.getByteRate() * 8;
                    channels = wavefile.getChannels();
                    durationMs = (int) wavefile.getDurationMs();
                    sampleRate = (int) wavefile.getSampleRate();
                    bitsPerSample = wavefile.getBitsPerSample();

                    tmpHeaderSize = wavefile.getHeaderSize();
                    try
                    {
                        // Puts the pointer on the first sample so the first read skips the header.
                        file.seek(tmpHeaderSize);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // raw files are treated as 16-bit mono PCM at 44100 Hz
                    channels = 1;
                    sampleRate = 44100;
                    // 44100 samples per second times 16 bits for one channel.
                    bitrate = 705600;

                    try
                    {
                        // 88200 bytes per second is 16-bit mono at 44100 Hz, so an 882000-byte
                        // file gives 10000 ms.
                        durationMs = (int) (file.length() / 88200.0F * 1000.0F);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }

                try
                {
                    dataSize = raw? file.length() : file.length()-tmpHeaderSize;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            Logger.debug(TAG, "load file success");
            return 0;

        }
        return -1;
    }

    @Override
    public void seekTo(int p)
    {
        // Scales milliseconds to a byte offset, then rounds up to a whole frame so a sample
        // frame is never split. For example, p 2500 of 10000 ms over 882000 bytes gives 220500.
        long filePos = (long) ((float)dataSize*((float)p/durationMs));
        int fb = frameBytes();
        if(filePos%fb != 0)
        {
            filePos = filePos + (fb - filePos%fb);
        }
        // A target that is negative, or past the data end after rounding up, is ignored and the
        // pointer stays put.
        if(filePos < 0 || filePos > dataSize)
        {
            return;
        }
        synchronized (lock)
        {
            try
            {
                Logger.verbose(TAG,"seek to filePos:"+(filePos+44) + "  total size:"+dataSize);
                file.seek(filePos + headerSize);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the position as a fraction of the data, 0 to 1; 0.5 of 1003 bytes of mono 16-bit gives
     * 501, rounded up to the frame boundary 502.
     */
    public void seekTo(float percent){
        long filePos = (long) ((float)dataSize*percent);
        int fb = frameBytes();
        if(filePos%fb != 0)
        {
            filePos = filePos + (fb - filePos%fb);
        }
        if(filePos < 0 || filePos > dataSize)
        {
            return;
        }
        synchronized (lock)
        {
            try
            {
                file.seek(filePos + headerSize);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * Bytes in one frame across all channels, e.g. 2 channels of 16 bits give 4; a result of 0, as
     * for raw files where bitsPerSample is never set, falls back to 2 so the modulo in seekTo
     * never divides by zero.
     */
    private int frameBytes()
    {
        int b = channels * (bitsPerSample / 8);
        return b > 0 ? b : 2;
    }

    @Override
    public int getChannels()
    {
        return channels;
    }

    @Override
    public int getBitrate()
    {
        return bitrate;
    }

    @Override
    public int getSampleRate()
    {
        return sampleRate;
    }

    public int getBitsPerSample()
    {
        return bitsPerSample;
    }

    @Override
    public int getDurationSeconds()
    {
        // Integer division truncates, so 1999 ms reports 1 and anything under 1000 ms reports 0.
        return durationMs/1000;
    }

    public int getDurationMs(){
        return durationMs;
    }

    @Override
    public int getPosition()
    {
        synchronized (lock)
        {
            if(file != null)
            {
                try
                {
                    // Turns the pointer back into a data offset and scales it by duration; 441000
                    // of 882000 bytes over 10000 ms gives 5000.
                    long tmpPos = raw?file.getFilePointer():file.getFilePointer() - headerSize;
                    float percent = (float) tmpPos/dataSize;
                    return (int) (percent*durationMs);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    @Override
    public int getSamplesPerFrame()
    {
        return samplesPerFrame;
    }

    @Override
    public boolean isEof()
    {
        // True after a read reaches end of file or after close.
        return eof;
    }

    @Override
    public String[] getSupportedFormats()
    {
        return new String[]{"raw", "wav"};
    }
}
