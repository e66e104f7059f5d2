/*
 * Runs the command-line entry point and checks the files it writes and the summary it prints.
 * setUp rewrites the working files and swaps System.out for a UTF-8 stream into a buffer, and
 * tearDown restores the original stream so later tests print normally. Arguments are start
 * version, end version, language index and city code.
 */
package com.star.sms.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MainTest {

	private PrintStream out = System.out;
	private ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@Before
	public void setUp() throws Exception {
		TestFiles.writeWorkingSet();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
	}

	@After
	public void tearDown() {
		System.setOut(out);
	}

	@Test
	public void writesTheRunScriptAndTheUpgradeScriptForTheCity() throws Exception {
		// Main shows no warning of UTF-8 scripts, and must not fail on one.
		TestFiles.write("s3/sms_3.9.1.0.sql", "-- 中文".getBytes("UTF-8"));
		// Language index 1 and city gz, so sz cust scripts are left out.
		Main.main(new String[] { "3.9.0", "4.0.0", "1", "gz" });

		assertEquals("sqlplus /nolog @update_db_sms_3.9.0_to_4.0.0.sql\r\n\r\npause",
				TestFiles.read("update_db_sms_3.9.0_to_4.0.0.bat"));
		String sql = TestFiles.read("update_db_sms_3.9.0_to_4.0.0.sql");
		assertTrue(sql.startsWith("set termout on\r\nset serveroutput on\r\n"
				+ "spool log/update_db_sms_3.9.0_to_4.0.0.log\r\n"));
		assertTrue(sql.contains("ACCEPT report_pwd PROMPT "));
		assertTrue(sql.contains("connect &sms_user/&sms_pwd@&db_link;\r\n"
				+ "exec prc_insert_boss_sms_version('SMS_3.9.1','fileName=sms_3.9.1.0.sql,userType=SMS','System');\r\n"
				+ "prompt s3/sms_3.9.1.0.sql begin.\r\n@s3/sms_3.9.1.0.sql\r\n"));
		assertTrue(sql.contains("@s3/sms_3.9.1.1_gz-cust.sql\r\n"));
		assertFalse(sql.contains("sz-cust"));
		assertTrue(sql.contains("connect system/&system_pwd@&db_link;\r\n\r\nprompt s4/sys_sms_4.0.0.0.sql begin.\r\n"));
		assertTrue(sql.contains("connect &report_user/&report_pwd@&db_link;\r\n\r\nprompt s4/report_4.0.0.0.sql"));
		// The route lists "nothing", yet no such name may appear in the SQL.
		assertFalse(sql.contains("nothing"));
		assertTrue(sql.endsWith("'Update from 3.9.0 to 4.0.0 end','System');commit;\r\nspool off \r\nset termout off\r\nexit\r\n"));

		String summary = printed.toString("UTF-8");
		assertTrue(summary.contains("【生成的升级脚本是】：update_db_sms_3.9.0_to_4.0.0.bat"));
		assertTrue(summary.contains("升级路径：3.9.0->3.9.1->4.0.0\r\n  升级脚本内容：\r\n  sms_3.9.1.0.sql\r\n"
				+ "  sms_3.9.1.1_gz-cust.sql\r\n  sys_sms_4.0.0.0.sql\r\n  report_4.0.0.0.sql\r\n"));
	}

	@Test
	public void printsTheUsageOnAWrongNumberOfArguments() throws Exception {
		// Three arguments instead of four print the usage text and write nothing.
		Main.main(new String[] { "3.9.0", "4.0.0", "1" });

		assertTrue(printed.toString("UTF-8").startsWith("参数错误，输入的参数有4个"));
	}
}
