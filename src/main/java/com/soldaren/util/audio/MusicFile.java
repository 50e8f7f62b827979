/*
 * Opens audio files through a per-extension factory table and computes an MD5 fingerprint over
 * selected byte ranges of a file. When the class loads, the static block walks the four factories
 * listed in factories, adds each extension to supportedExtensions and maps it to its factory. open
 * checks that the file exists, takes the lowercase text after the last dot, and creates an
 * instance from the matching factory. It then sets the listener and file on that instance, which
 * computeFingerprint needs because it reads from file. The base type answers every format query
 * with an empty default, so the segment offsets and sizes that drive the fingerprint come from the
 * type the factory creates.
 */
package com.soldaren.util.audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

public class MusicFile {
	public interface MusicFileFactory {
		MusicFile create();
		String[] getExtensions();
	}

	protected MusicFile()
	{
		listener=null;
		file=null;
	}

	public static MusicFile open(String file, ProgressCallback callback)throws FileNotFoundException,IOException
	{
		File f = new File(file);
		if(!f.exists())
			throw new FileNotFoundException(file);
		
		String name=f.getName().toLowerCase();
		String[] segs=name.split("\\.");
		// Example: "Song.MP3" becomes "song.mp3", splits to ["song","mp3"] and gives "mp3". A name
		// with no dot, or ending in a dot ("song." splits to ["song"]), gives null, and open
		// returns null rather than throwing.
		String ext=segs.length>=2?segs[segs.length-1]:null;
		MusicFileFactory fact=ext!=null?factoryByExtension.get(ext):null;
		if(fact==null)
			return null;
		MusicFile music=fact.create();
		music.setProgressListener(callback);
		music.setFile(f);
		return music;
	}

	public static boolean isSupported(String file)
	{
		String name=file.toLowerCase();
		String[] segs=name.split("\\.");
		String ext=segs.length>=2?segs[segs.length-1]:null;
		return ext!=null && factoryByExtension.containsKey(ext);
	}

	public static String[] getSupportedExtensions()
	{
		// Builds a new array on each call. An extension listed by two factories appears twice
		// here, while the map keeps only the later factory.
		return supportedExtensions.toArray(new String[supportedExtensions.size()]);
	}

	public void setFile(File f)throws FileNotFoundException,IOException
	{
		file=f;
	}
	
	public void setProgressListener(ProgressCallback callback)
	{
		listener=callback;
	}
	
	public static String toHex(byte data[])
	{
		char[] s=new char[data.length*2];
		for(int i=0, pos=0; i<data.length;i++)
		{
			// The unsigned shift and mask take the high nibble. For the byte 0xAB (-85),
			// (0xFFFFFFAB>>>4)&0x0F is 0x0A, giving 'a', and the next line gives 'b', producing
			// "ab".
			s[pos++] = hexDigits[(data[i]>>>4)&0x0F];
			s[pos++] = hexDigits[data[i]&0x0F];
		}
		return new String(s);
	}

	public String computeFingerprint()throws FileNotFoundException,IOException,NoSuchAlgorithmException
	{
		// Both arrays are indexed together and must hold at least segCount entries. Offsets must
		// ascend, because the stream only moves forward.
		int[] offsets=getSegmentOffsets();
		int[] sizes=getSegmentSizes();

		// 最多取10段来计算 MD5
		int segCount=sizes.length;
		if(segCount>10)
			segCount=10;

		MessageDigest md5=MessageDigest.getInstance("MD5");
		FileInputStream in=new FileInputStream(file);
		// at is the position the loop assumes the stream has reached, advanced by the requested
		// gap and size amounts. Example: offsets {10,40} and sizes {20,5} skip 10, read 20
		// (at=30), skip 10, then read 5.
		int at=0;
		for(int i=0;i<segCount;i++)
		{
			int gap=offsets[i]-at;
			int size=sizes[i];
			// A gap of zero or less (overlapping or adjacent segments) skips nothing and reads
			// from the current position.
			if(gap>0)
			{
				in.skip(gap);
				at+=gap;
			}
			
			byte data[]=new byte[size];
			in.read(data,0,size);
			md5.update(data);
			
			at+=size;
		}
		in.close();
		
		byte[] md5sum=md5.digest();
		return toHex(md5sum);
	}

	public void process(File file,int mode,int segmentCount)throws IOException
	{
	}

	/**
	 * Base defaults: zero counts, duration and rates, -1 for a section index, null segment arrays
	 * and "Unknown" as the format name.
	 */
	public int getTrackCount()
	{
		return 0;
	}

	public int getFrameCount()
	{
		return 0;
	}

	public int getSectionIndex(int n)
	{
		return -1;
	}

	public int[] getSegmentTypes()
	{
		return null;
	}

	public int[] getSegmentOffsets()
	{
		return null;
	}

	public int[] getSegmentSizes()
	{
		return null;
	}

	public int getDuration()
	{
		return 0;
	}

	public int getBitrate()
	{
		return 0;
	}

	public int getSampleRate()
	{
		return 0;
	}

	public int getChannels()
	{
		return 0;
	}

	public String getFormatName()
	{
		return "Unknown";
	}

	public interface ProgressCallback {
		boolean accept(double amount); 
	}

	/**
	 * Order matters when two factories share an extension, because the later put in the static
	 * block replaces the earlier mapping.
	 */
	static MusicFileFactory[] factories={
		AacFile.getFactory(),
		AmrFile.getFactory(),
		Mp3File.getFactory(),
		WavFile.getFactory()
	};

	static ArrayList<String> supportedExtensions=new ArrayList<String>();
	static HashMap<String,MusicFileFactory> factoryByExtension=new HashMap<String,MusicFileFactory>();

	static {
		for(MusicFileFactory fact : factories)
		{
			for(String ext : fact.getExtensions())
			{
				supportedExtensions.add(ext);
				factoryByExtension.put(ext, fact);
			}
		}
	}
	
	/**
	 * Both fields stay null until open, or a caller, invokes setProgressListener and setFile.
	 */
	protected ProgressCallback listener;
	protected File file;

	private static final char[] hexDigits = {
		'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' 
	};
}
