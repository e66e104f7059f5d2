package com.star.sms.tool;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;

public class FileUtils {

	/**
	 * "UTF-8" when the file starts with a UTF-8 byte order mark, or has non-ASCII bytes that all
	 * form valid UTF-8. Otherwise "GBK", the ANSI code page, also for a missing or unreadable file.
	 */
	public static String getCharset(String fileName) {
		try {
			byte[] bytes = Files.readAllBytes(new File(fileName).toPath());
			if (bytes.length >= 3 && bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB
					&& bytes[2] == (byte) 0xBF) {
				return "UTF-8";
			}
			for (byte b : bytes) {
				if (b < 0) {
					// The default decoder reports malformed input, so a GBK file throws here.
					Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(bytes));
					return "UTF-8";
				}
			}
		} catch (Exception e) {
		}
		return "GBK";
	}
}
