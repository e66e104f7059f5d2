/*
 * Calls generateDbScripts directly on the files in the working folder and checks both the returned
 * summary and the generated SQL and run scripts. setUp restores the default config.properties and
 * update_path.txt, so a test that needs other settings overwrites them after setUp and before
 * constructing CreateUpdatedScripts. Failures are expected as CusException for version problems
 * and as RuntimeException for bad files or settings.
 */
package com.star.sms.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

public class CreateUpdatedScriptsTest {

	@Before
	public void setUp() throws Exception {
		TestFiles.writeWorkingSet();
	}

	/**
	 * Only the code is set on the province, and a null city passes a null province.
	 */
	private String generate(String start, String end, Locale locale, String city) throws Exception {
		Province province = null;
		if (city != null) {
			province = new Province();
			province.setCode(city);
		}
		return new CreateUpdatedScripts().generateDbScripts(start, end, locale, province);
	}

	@Test
	public void englishBuildFromAnEmptyDatabaseTakesTheEnglishBaseWithoutVersionRows() throws Exception {
		// With Locale.ENGLISH the version names take the "_en" suffix and the base folder comes
		// from the en entry of baseName.
		String msg = generate("0.0.0", "3.9.0", Locale.ENGLISH, null);

		assertTrue(msg.contains("create_db_sms_3.9.0_en.bat"));
		assertTrue(msg.contains("0.0.0_en->3.9.0_en"));
		String sql = TestFiles.read("create_db_sms_3.9.0_en.sql");
		assertTrue(sql.contains("@base_en/sms_base.sql\r\n"));
		assertFalse(sql.contains("fileName="));
	}

	@Test
	public void cityAllKeepsEveryCustScript() throws Exception {
		String msg = generate("3.9.0", "3.9.1", Locale.CHINESE, "all");

		assertTrue(msg.contains("sms_3.9.1.1_gz-cust.sql") && msg.contains("sms_3.9.1.2_sz-cust.sql"));
		String sql = TestFiles.read("update_db_sms_3.9.0_to_3.9.1.sql");
		assertTrue(sql.contains("@s3/sms_3.9.1.1_gz-cust.sql") && sql.contains("@s3/sms_3.9.1.2_sz-cust.sql"));
	}

	@Test
	public void theLastListedRouteThatReachesTheStartWins() throws Exception {
		// Two routes end at 4.0.0: the start-less line follows the 3.9.1 line, and a later direct
		// line runs from 3.9.0; starting from 3.9.0 the direct route is taken, and starting from
		// 3.9.1 the start-less one.
		TestFiles.write("update_path.txt", "dbScripts relation", "3.9.0 -> 3.9.1 : sms_3.9.1.0",
				"4.0.0 : sms_4.0.0.0", "3.9.0 -> 4.0.0 : sms_4.0.0.9");

		assertTrue(generate("3.9.0", "4.0.0", Locale.CHINESE, null).contains("3.9.0->4.0.0\r\n"));
		assertTrue(generate("3.9.1", "4.0.0", Locale.CHINESE, null).contains("3.9.1->4.0.0\r\n  升级脚本内容：\r\n  sms_4.0.0.0.sql"));
	}

	@Test
	public void aRangeAcrossMajorVersionsHoldsItsScriptsAndTheFirstMatchingUserRunsThem() throws Exception {
		TestFiles.write("config.properties", "db_user=sms", "all_user=sms:S;sms_report:R");
		TestFiles.write("update_path.txt", "dbScripts path", "2.5 ~ 3.2 : s2", "dbScripts relation",
				"2.8.0 -> 2.8.1 : sms_2.8.1.0, sms_report_2.8.1.1");
		generate("2.8.0", "2.8.1", Locale.CHINESE, null);

		String sql = TestFiles.read("update_db_sms_2.8.0_to_2.8.1.sql");
		assertTrue(sql.contains("@s2/sms_report_2.8.1.1.sql"));
		assertFalse(sql.contains("connect &sms_report_user"));
	}

	@Test
	public void refusesAnUnknownTargetAndAnUnreachableStart() throws Exception {
		try {
			// The English graph has no 4.0.0_en, and 3.9.0 is not reachable from 3.9.1.
			generate("3.9.0", "4.0.0", Locale.ENGLISH, null);
			fail();
		} catch (CusException e) {
			assertEquals("截止版本不存在：4.0.0", e.getMessage());
		}
		try {
			generate("3.9.1", "3.9.0", Locale.CHINESE, null);
			fail();
		} catch (CusException e) {
			assertTrue(e.getMessage().startsWith("不能从“3.9.1”升级到“3.9.0”版本"));
		}
	}

	@Test
	public void refusesBadSettingsAndBadUpgradeLines() throws Exception {
		TestFiles.write("update_path.txt", "dbScripts relation", "3.9.0 -> 3.9.1 : a", "# note", "3.9.2 : b : c");
		try {
			generate("3.9.0", "3.9.2", Locale.CHINESE, null);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().endsWith("update_path.txt 内容格式非法1，问题行为第 3 行 ：3.9.2 : b : c"));
		}
		// Rewritten after the failed generate, so the constructor itself must reject the unknown
		// script type.
		TestFiles.write("config.properties", "scriptType=ksh");
		try {
			new CreateUpdatedScripts();
			fail();
		} catch (RuntimeException e) {
			assertEquals("错误的配置信息：scriptType=ksh", e.getMessage());
		}
	}

	@Test
	public void shellScriptTypeWritesAShellRunScriptWithUnixLineEnds() throws Exception {
		// scriptType=shell produces a .sh run script and SQL with bare line feeds.
		TestFiles.write("config.properties", "db_user=sms", "all_user=sms:S", "scriptType=shell");
		String msg = generate("3.9.0", "3.9.1", Locale.CHINESE, null);

		assertTrue(msg.startsWith("【生成的升级脚本是】：update_db_sms_3.9.0_to_3.9.1.sh\r\n"));
		assertEquals("sqlplus /nolog @update_db_sms_3.9.0_to_3.9.1.sql\n\npause",
				TestFiles.read("update_db_sms_3.9.0_to_3.9.1.sh"));
		assertFalse(TestFiles.read("update_db_sms_3.9.0_to_3.9.1.sql").contains("\r"));
	}

	@Test
	public void archiveScriptsAskForTheArchiveDatabaseAndVersionSqlRunsOnce() throws Exception {
		TestFiles.write("update_path.txt", "dbScripts relation", "3.9.0 -> 3.9.1 : sys_archive_3.9.1.0, sms_3.9.1.1, sms_3.9.1.2");
		// The .bak copy sits beside v1.sql; the SQL must reference VersionSql exactly once. The
		// finally block removes both files because setUp does not.
		TestFiles.write("VersionSql/v1.sql", "commit;");
		TestFiles.write("VersionSql/v1.sql.bak", "commit;");
		try {
			generate("3.9.0", "3.9.1", Locale.CHINESE, null);
		} finally {
			new File("VersionSql/v1.sql").delete();
			new File("VersionSql/v1.sql.bak").delete();
		}

		String sql = TestFiles.read("update_db_sms_3.9.0_to_3.9.1.sql");
		assertTrue(sql.contains("ACCEPT archive_system_pwd PROMPT"));
		assertFalse(sql.contains("ACCEPT system_pwd PROMPT"));
		assertTrue(sql.contains("@VersionSql/v1.sql\r\nexec prc_insert_boss_sms_version('SMS_3.9.1','fileName=sys_archive_3.9.1.0.sql"));
		assertEquals(sql.indexOf("@VersionSql/"), sql.lastIndexOf("@VersionSql/"));
		assertTrue(sql.contains("connect system/&archive_system_pwd@&archive_link;\r\n\r\nprompt base/sys_archive_3.9.1.0.sql"));
	}
}
