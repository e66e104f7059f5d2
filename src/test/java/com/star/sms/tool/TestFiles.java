/*
 * Test file helpers working on paths relative to the working folder: write joins lines with CRLF,
 * encodes them as US-ASCII and creates missing parent folders, and read decodes with the platform
 * default charset. writeWorkingSet restores the baseline config and upgrade graph before each
 * test.
 */
package com.star.sms.tool;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * Writes and reads the working files in the tests' working folder (target/test-work).
 */
class TestFiles {

	static void write(String name, String... lines) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			sb.append(line).append("\r\n");
		}
		// US-ASCII turns non-ASCII characters into '?', so tests that need Chinese bytes use the
		// byte overload.
		write(name, sb.toString().getBytes("US-ASCII"));
	}

	static void write(String name, byte[] content) throws IOException {
		File f = new File(name);
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		Files.write(f.toPath(), content);
	}

	static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(name).toPath()), Charset.defaultCharset());
	}

	/**
	 * The settings and the upgrade graph that every test starts from.
	 */
	static void writeWorkingSet() throws IOException {
		write("config.properties", "baseName=zh:base;en:base_en", "db_user=sms", "system_user=SMS",
				"all_user=sms:S;report:R", "isSupportMultiLanguage=true", "isShowAllProvince=false");
		// The graph mixes both arrow directions, a line with no start version, and English routes
		// with the "_en" suffix.
		write("update_path.txt", "dbScripts path", "3.0 ~ 3.9 : s3", "4.0 ~ later : s4",
				"dbScripts relation", "0.0.0 -> 3.9.0 : sms_base",
				"3.9.1 <- 3.9.0 : sms_3.9.1.0, sms_3.9.1.1_gz-cust, sms_3.9.1.2_sz-cust",
				"4.0.0 : sys_sms_4.0.0.0, report_4.0.0.0, nothing", "0.0.0_en -> 3.9.0_en : sms_base",
				"3.9.1_en <-: sms_3.9.1.0_en");
	}
}
