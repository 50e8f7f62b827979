package com.soldaren.util.mp3;

/**
 * The source is not a readable MPEG audio stream.
 */
public class Mp3Exception extends Exception {
	public Mp3Exception(String message) {
		super(message);
	}
}
