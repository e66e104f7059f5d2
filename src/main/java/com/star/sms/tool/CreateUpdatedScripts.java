/*
 * Generates a database upgrade script set from two files in the working directory. The constructor
 * reads config.properties for the base folder names, the main database user, the system name, the
 * list of schema users and the launcher type. generateDbScripts parses the relation section of
 * update_path.txt into UpdatePah steps that are linked by version and picks a path from the end
 * version back to the start. It then writes a launcher and one SQL*Plus script that prompts for
 * credentials, switches connections per script prefix, runs each script and records versions, and
 * it returns a text summary. Each generation run resets isFirstVersion and adds UTF-8 script paths
 * to utf8Files.
 */
package com.star.sms.tool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CreateUpdatedScripts {
	/**
	 * Folder for scripts with no matching path range under any locale other than Locale.ENGLISH; a
	 * "zh" entry in the baseName config line replaces it.
	 */
	private String baseNameZh = "base(3.9.0R4)";
	private String baseNameEn = "base_en(3.7.8)";
	public static final String DB_SCRIPT_PATH = "";
	private String dbUser = "";
	/**
	 * setScriptFiles sets this to true at the start of each run, and getVersionSql clears it after
	 * the first non-base script, so the VersionSql includes are written once per generated script.
	 */
	private boolean isFirstVersion = true;
	private String systemName = "";
	/**
	 * setScriptFiles adds each script path whose charset FileUtils reports as UTF-8;
	 * resetUtf8Files replaces the list so a caller can supply its own collector.
	 */
	private List<String> utf8Files = new ArrayList<String>();
	public static final String EMPTY_DB_VERSION = "0.0.0";
	/**
	 * With shell, the launcher gets ".sh" and the SQL file has CRLF replaced by LF; every other
	 * value gives a ".bat" launcher with CRLF.
	 */
	private ScriptType scriptType = ScriptType.bat;

	/**
	 * Stays null until an all_user line is read; setAcceptInfo and setScriptFiles loop over it, so
	 * generating needs that line in the config.
	 */
	private List<DbUser> allUser = null;

	public CreateUpdatedScripts() {

		initConfigData();
	}

	private void initConfigData() {
		// A missing file already fails inside getPathFileContent, so this empty check only fires
		// when the file holds nothing but comments and blank lines.
		List<String> content = getPathFileContent("config.properties");
		if (content.isEmpty()) {
			throw new RuntimeException("'config.properties' not found.");
		}
		// Lines are matched by prefix and the value is the text after the first '=', cut at any
		// second '='; lines with other prefixes are ignored. A line with no '=' or an unknown
		// scriptType fails here and is reported with the whole line.
		for (String str : content) {
			try {
				if (str.startsWith("baseName")) {
					configBaseName(str);
				} else if (str.startsWith("db_user")) {

					String[] strs = str.split("=");
					this.dbUser = strs[1].trim();
				} else if (str.startsWith("system_user")) {

					String[] strs = str.split("=");
					this.systemName = strs[1].trim();
				} else if (str.startsWith("all_user")) {

					String[] strs = str.split("=");
					this.allUser = getAllUser(strs[1]);
				} else if (str.startsWith("scriptType")) {

					String[] strs = str.split("=");
					this.scriptType = ScriptType.valueOf(strs[1].trim());
				}
			} catch (Exception e) {
				throw new RuntimeException("错误的配置信息：" + str);
			}
		}
	}

	/**
	 * The chosen scripts found to be UTF-8 are added to this list.
	 */
	public void resetUtf8Files(List<String> utf8Files) {
		this.utf8Files = utf8Files;
	}

	/**
	 * Expects "name:descript" pairs separated by ';', e.g. "a:main user;b:report user" gives two
	 * DbUser entries in that order; a pair without ':' fails and the whole value is reported.
	 */
	private List<DbUser> getAllUser(String userConfigInfo) {
		try {
			List<DbUser> dus = new ArrayList<DbUser>();
			String[] userInfos = userConfigInfo.split(";");
			for (String userInfoText : userInfos) {
				String[] userInfo = userInfoText.split(":");
				DbUser du = new DbUser();
				du.setName(userInfo[0].trim());
				du.setDescript(userInfo[1].trim());
				dus.add(du);
			}
			return dus;
		} catch (Exception e) {
			throw new RuntimeException("解析所有的数据库用户失败：" + userConfigInfo);
		}
	}

	/**
	 * Expects "zh:dirA;en:dirB"; keys are trimmed but values are stored untrimmed, and any other
	 * key throws, which initConfigData then rewraps with the line.
	 */
	private void configBaseName(String str) {
		String[] parts = str.split("=");
		String[] entries = parts[1].split(";");
		for (String entry : entries) {
			String[] item = entry.split(":");
			if (item[0].trim().equals("zh")) {
				this.baseNameZh = item[1];
			} else if (item[0].trim().equals("en")) {
				this.baseNameEn = item[1];
			} else {
				throw new RuntimeException("不支持的base配置：" + str);
			}
		}
	}

	/**
	 * Both versions get a locale suffix first, e.g. "3.8" with Locale.ENGLISH becomes "3.8_en", so
	 * update_path.txt must name localized steps that way.
	 */
	public String generateDbScripts(String start, String end, Locale locale,
			Province province) throws Exception {

		List<UpdatePah> mList = getUpdatePathList();

		String startVersion = getActualVersionName(start, locale);
		String endVersion = getActualVersionName(end, locale);

		List<UpdatePah> endUps = getUpdatePathByName(endVersion, mList);
		if (endUps == null || endUps.isEmpty()) {
			throw new CusException("截止版本不存在：" + end);
		}

		List<UpdatePah> paths = null;

		// Candidates that end at the target are tried from the last one declared in
		// update_path.txt to the first, and the first non-empty path wins.
		for (int i = endUps.size() - 1; i >= 0; i--) {
			UpdatePah endUp = endUps.get(i);
			paths = endUp.findPathToStart(startVersion);
			if (paths != null && !paths.isEmpty()) {
				break;
			}
		}

		if (paths == null || paths.isEmpty()) {
			throw new CusException("不能从“" + start + "”升级到“" + end + "”版本\n"
					+ "请从分支图上确认！");
		}

		setFileSuffix(paths);

		return doUpdatePathResult(paths, locale, province);

	}

	private List<UpdatePah> getUpdatePathByName(String end, List<UpdatePah> mList) {
		List<UpdatePah> endUps = new ArrayList<UpdatePah>();
		for (UpdatePah f : mList) {
			if (f.curVersion.equals(end)) {
				endUps.add(f);
			}
		}
		return endUps;
	}

	private void setFileSuffix(List<UpdatePah> paths) {
		for (UpdatePah up : paths) {
			for (int i = 0; i < up.scriptList.size(); i++) {
				String scriptName = up.scriptList.get(i);
				if (scriptName.endsWith(".sql") || scriptName.endsWith(".SQL")) {
					continue;
				}
				scriptName = scriptName + ".sql";
				up.scriptList.set(i, scriptName);
			}
		}
	}

	private String getActualVersionName(String version, Locale locale) {
		// Compared by identity, so only the Locale.CHINESE constant keeps the bare version name.
		if (locale != Locale.CHINESE) {
			version += "_" + locale.toString();
		}
		return version;
	}

	/**
	 * The path is relative to the working directory; lines are trimmed, and blank lines and '#'
	 * lines are dropped, so callers never see them.
	 */
	private List<String> getPathFileContent(String path) {
		try {
			List<String> fileContent = new ArrayList<String>();

			BufferedReader reader = new BufferedReader(new FileReader(path));

			String line = null;

			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("#") || line.length() == 0) {
					continue;
				}

				fileContent.add(line);
			}

			reader.close();

			return fileContent;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private List<ScriptsPath> getScriptPath() {
		try {
			// update_path.txt is read again on every call, and getFilePath calls this once for
			// each versioned script.
			List<String> fileContent = getPathFileContent("update_path.txt");

			return getScriptPath(fileContent);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private List<ScriptsPath> getScriptPath(List<String> fileContent) {
		List<ScriptsPath> scriptPaths = new ArrayList<ScriptsPath>();
		boolean isBegin = false;

		// Only lines after the "dbScripts path" header and before the "dbScripts relation" header
		// are parsed; lines before the first header are skipped.
		for (String str : fileContent) {
			if (str.startsWith("dbScripts path")) {
				isBegin = true;
				continue;
			} else if (str.startsWith("dbScripts relation")) {
				break;
			}

			if (isBegin) {
				scriptPaths.add(parseScriptPath(str));
			}
		}

		return scriptPaths;
	}

	/**
	 * Parses "begin~end:path", e.g. "3.5~3.8:dirX" gives the range 3.5 to 3.8 in folder dirX;
	 * "later" as the end sets both parts to 9999999 so that every later version falls inside. Only
	 * the first two numeric parts of each bound are read.
	 */
	private ScriptsPath parseScriptPath(String str) {
		try {
			String[] pathSplit = str.split(":");

			String[] rangeSplit = pathSplit[0].split("~");

			ScriptsPath sp = new ScriptsPath();

			String[] beginParts = rangeSplit[0].split("\\.");

			Version bv = new Version();
			bv.firV = Integer.parseInt(beginParts[0].trim());
			bv.secV = Integer.parseInt(beginParts[1].trim());

			sp.beginVersion = bv;

			String endVersion = rangeSplit[1].trim();

			if (endVersion.equals("later")) {
				Version ev = new Version();
				ev.firV = 9999999;
				ev.secV = 9999999;

				sp.endVersion = ev;
			} else {
				String[] endParts = rangeSplit[1].split("\\.");

				Version ev = new Version();
				ev.firV = Integer.parseInt(endParts[0].trim());
				ev.secV = Integer.parseInt(endParts[1].trim());

				sp.endVersion = ev;
			}

			sp.path = pathSplit[1].trim();

			return sp;
		} catch (Exception e) {
			throw new RuntimeException("文件目录配置不正确！", e);
		}

	}

	private List<UpdatePah> getUpdatePathList() {
		try {
			// i counts filtered lines, with comments and blanks removed, so the line numbers in
			// parseline errors refer to that count and not to raw file lines.
			int i = 0;
			boolean isBegin = false;
			UpdatePah last = null;

			List<UpdatePah> updatePathList = new ArrayList<UpdatePah>();

			List<String> fileContent = getPathFileContent("update_path.txt");

			for (String str : fileContent) {
				i++;

				if (str.startsWith("dbScripts relation")) {
					isBegin = true;
					continue;
				}

				if (isBegin) {
					// The previous step is passed in so that a line that omits its source version
					// continues from it; linking happens before adding, so each new step is only
					// compared with earlier ones.
					last = parseline(str, last, i);

					linkUpdatePath(last, updatePathList);

					updatePathList.add(last);
				}
			}

			return updatePathList;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private String doUpdatePathResult(List<UpdatePah> good, Locale locale,
			Province province) throws IOException {
		// For steps A->B and B->C the summary path reads "A->B->C": each step's source, then the
		// final end.
		String start = good.get(0).lastVersion;
		String end = good.get(good.size() - 1).curVersion;

		List<String> files = getUpdateFilesAndRemoveNoUseCust(good, locale,
				province);

		createFile(good, start, end, locale, province);

		StringBuilder sb = new StringBuilder();

		sb.append("【生成的升级脚本是】：" + getFileName(start, end)
				+ (scriptType == ScriptType.shell ? ".sh" : ".bat") + "\r\n");
		sb.append("【具体升级信息如下】：\r\n");
		sb.append("  升级路径：");
		for (UpdatePah m : good) {
			sb.append(m.lastVersion);
			sb.append("->");
		}
		sb.append(end);
		sb.append("\r\n");
		sb.append("  升级脚本内容：\r\n");

		if (files.isEmpty()) {
			sb.append("没有脚本！");
		}

		for (String t : files) {
			sb.append("  " + t);
			sb.append("\r\n");
		}

		return sb.toString();
	}

	private void createFile(List<UpdatePah> good, String start, String end,
			Locale local, Province province) throws IOException {

		createExecFile(start, end);

		createSQLFile(good, start, end, local, province);
	}

	/**
	 * Skips "nothing" placeholders and adds the suffix. With no province, or code "all", every
	 * script is kept; otherwise a "-cust.sql" script is kept only if it ends with the province
	 * code, e.g. code "p1" keeps "x_p1-cust.sql", drops "x_p2-cust.sql" and keeps all non-cust
	 * scripts.
	 */
	private List<String> getUpdateFilesAndRemoveNoUseCust(
			List<UpdatePah> good, Locale locale, Province province) {
		List<String> result = new ArrayList<String>();

		for (UpdatePah m : good) {
			for (String sc : m.scriptList) {
				if (sc.equals("nothing") || sc.toLowerCase().equals("nothing.sql")) {
					continue;
				}

				if (!sc.endsWith(".sql") && !sc.endsWith(".SQL")) {
					sc += ".sql";
				}

				if (province == null || province.getCode().equals("all")) {
					result.add(sc);
					continue;
				}

				if (sc.endsWith("-cust.sql")) {
					if (sc.endsWith(province.getCode() + "-cust.sql")) {
						result.add(sc);
					}
				} else {
					result.add(sc);
				}
			}
		}
		return result;
	}

	/**
	 * The first check adds earlier steps that end where the new one starts, and the second adds
	 * the new step to earlier steps that start where it ends, so every step's link holds its
	 * predecessors whatever the line order.
	 */
	private void linkUpdatePath(UpdatePah last, List<UpdatePah> mList) {
		for (UpdatePah t : mList) {
			if (t.curVersion.equals(last.lastVersion)) {
				last.link.add(t);
			}
			if (t.lastVersion.equals(last.curVersion)) {
				t.link.add(last);
			}
		}
	}

	/**
	 * Accepts "cur<-last:scripts", "last->cur:scripts" or "cur:scripts", with exactly one ':'. An
	 * empty or missing source uses the previous line's curVersion, e.g. after "1.0->1.1:a" the
	 * line "->1.2:b" means 1.1 to 1.2. Scripts are comma-separated, and only a lowercase ".sql"
	 * suffix is removed.
	 */
	private UpdatePah parseline(String line, UpdatePah last, int i) {
		UpdatePah result = new UpdatePah();

		String[] p = line.split(":");
		if (p.length != 2) {
			throw new RuntimeException("update_path.txt 内容格式非法1，问题行为第 " + i
					+ " 行 ：" + line);
		}

		if (p[0].indexOf("<-") != -1) {
			String[] rs = p[0].split("<-", -1);

			if (rs.length > 2) {
				throw new RuntimeException("update_path.txt 内容格式非法2，问题行为第 " + i
						+ " 行 ：" + line);
			}

			result.lastVersion = rs[1].trim().length() > 0 ? rs[1].trim()
					: last.curVersion;
			result.curVersion = rs[0].trim();
		} else if (p[0].indexOf("->") != -1) {
			String[] rs = p[0].split("->");

			if (rs.length > 2) {
				throw new RuntimeException("update_path.txt 内容格式非法2，问题行为第 " + i
						+ " 行 ：" + line);
			}

			result.lastVersion = rs[0].trim().length() > 0 ? rs[0].trim()
					: last.curVersion;
			result.curVersion = rs[1].trim();
		} else {
			result.lastVersion = last.curVersion;
			result.curVersion = p[0].trim();
		}

		String[] scriptNames = p[1].trim().split(",");
		List<String> scriptList = new ArrayList<String>();

		for (int j = 0; j < scriptNames.length; j++) {
			String s = scriptNames[j].trim();
			if (s.endsWith(".sql")) {
				s = s.substring(0, s.length() - 4);
			}
			scriptList.add(s);
		}

		result.scriptList = scriptList;

		return result;
	}

	/**
	 * Overwrites any existing launcher in the working directory; it runs sqlplus on the SQL file
	 * with the same base name and then pauses.
	 */
	private void createExecFile(String start, String end) throws IOException {
		String file = null;
		String content = null;

		if (scriptType == ScriptType.shell) {
			file = getFileName(start, end) + ".sh";
			content = "sqlplus /nolog @" + getFileName(start, end)
					+ ".sql\n\npause";
		} else {
			file = getFileName(start, end) + ".bat";
			content = "sqlplus /nolog @" + getFileName(start, end)
					+ ".sql\r\n\r\npause";
		}

		FileWriter fileWriter = new FileWriter(file, false);
		fileWriter.write(content);
		fileWriter.close();
	}

	/**
	 * The output order matters: spool to log/, the ACCEPT prompts, the script body, the final
	 * version record, commit, spool off, exit. The shell line-ending conversion is applied to the
	 * finished text.
	 */
	private void createSQLFile(List<UpdatePah> goods, String start, String end,
			Locale local, Province province) throws IOException {
		List<String> files = getUpdateFilesAndRemoveNoUseCust(goods, local,
				province);

		String file = getFileName(start, end) + ".sql";

		StringBuilder content = new StringBuilder();
		content.append("set termout on\r\n");
		content.append("set serveroutput on\r\n");
		content.append("spool log/" + getFileName(start, end) + ".log\r\n\r\n");

		setAcceptInfo(content, files);

		setScriptFiles(content, goods, local, province);

		content.append(getLastVersionSql(start, end));

		content.append("commit;\r\n");

		content.append("spool off \r\n");

		content.append("set termout off\r\n");
		content.append("exit\r\n");

		FileWriter fileWriter = new FileWriter(file, false);

		String contentStr = content.toString();
		if (scriptType == ScriptType.shell) {
			contentStr = contentStr.replace("\r\n", "\n");
		}

		fileWriter.write(contentStr);
		fileWriter.close();
	}

	private void setScriptFiles(StringBuilder content, List<UpdatePah> goods,
			Locale local, Province province) {
		// Tracks the account of the last connect so that a connect line is written only when the
		// needed account changes.
		String lastUserName = "";

		this.isFirstVersion = true;

		for (UpdatePah up : goods) {
			for (String scriptName : up.scriptList) {
				if (scriptName.equals("nothing")
						|| scriptName.toLowerCase().equals("nothing.sql")) {
					continue;
				}

				if (isOtherCust(scriptName, province)) {
					continue;
				}

				// Version rows are inserted as dbUser before each non-base script, which can force
				// a reconnect before the script's own account is chosen.
				String versionSql = getVersionSql(up.curVersion, scriptName,
						lastUserName);
				if (versionSql.length() > 0) {

					if (!dbUser.equals(lastUserName)) {
						content.append("connect &" + dbUser + "_user/&"
								+ dbUser + "_pwd@&db_link;\r\n");
						lastUserName = dbUser;
					}

					content.append(versionSql + "\r\n");
				}

				// A "sys" prefix picks the system account, and the archive database if the name
				// also contains "archive"; after that, the configured users are checked too.
				if (scriptName.startsWith("sys")) {
					if (scriptName.indexOf("archive") > -1) {
						if (!lastUserName.equals("sys_archive")) {
							content.append("connect system/&archive_system_pwd@&archive_link;\r\n\r\n");
							lastUserName = "sys_archive";
						}
					} else {
						if (!lastUserName.equals("sys")) {
							content.append("connect system/&system_pwd@&db_link;\r\n\r\n");
							lastUserName = "sys";
						}
					}
				}

				// The first configured user whose name is a prefix wins, so order matters: with
				// users "a" then "ab", script "ab_x" connects as "a".
				for (DbUser du : allUser) {
					if (scriptName.startsWith(du.getName())) {
						if (!lastUserName.equals(du.getName())) {
							content.append("\r\nconnect &" + du.getName()
									+ "_user/&" + du.getName() + "_pwd@&db_link;\r\n\r\n");
							lastUserName = du.getName();
						}
						break;
					}
				}

				String file = getFilePath(scriptName, local);
				if ("UTF-8".equals(FileUtils.getCharset(file))) {
					this.utf8Files.add(file);
				}
				content.append("prompt " + file + " begin.\r\n");
				content.append("@" + file + "\r\n");
			}
		}
	}

	/**
	 * Applies the same province rule as getUpdateFilesAndRemoveNoUseCust, so the prompts and the
	 * script body cover the same files.
	 */
	private boolean isOtherCust(String scriptName, Province province) {

		if (scriptName.endsWith("-cust.sql") && province != null) {

			if (!province.getCode().equals("all")
					&& !scriptName.endsWith(province.getCode() + "-cust.sql")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * haveKeyStr looks only at the text before the first '.', while haveAndNoKeyStr checks the
	 * whole name. Archive prompts appear when any such prefix contains "archive"; db_link is
	 * always prompted.
	 */
	private void setAcceptInfo(StringBuilder content, List<String> files) {
		boolean haveArchive = haveKeyStr(files, "archive");

		if (haveArchive) {
			content.append("PROMPT 说明：”归档数据库“不是生产库，是第一次数据归档时新建的数据库。\r\n");

			if (haveKeyStr(files, "sys")) {
				content.append("ACCEPT archive_system_pwd PROMPT 'archive system password(归档数据库system用户的密码）:'\r\n");
				content.append("ACCEPT archive_servicename PROMPT 'archive service name(归档数据库SID）:'\r\n");
				content.append("ACCEPT archive_ip PROMPT 'archive machine ip(归档数据库的IP地址）:'\r\n");
			}

			if (haveKeyStr(files, "datafile")) {
				content.append("ACCEPT archive_data PROMPT 'archive datafile path(归档数据库数据存储路径):'\r\n");
			}

			content.append("ACCEPT archive_user PROMPT 'archive user name(归档数据库的用户名):'\r\n");

			content.append("ACCEPT archive_pwd PROMPT 'archive user password(归档数据库的密码):'\r\n");

			content.append("ACCEPT archive_link PROMPT 'archive tnsname(归档数据库本地Net服务名）:'\r\n");
		}

		if (haveAndNoKeyStr(files, "sys", "archive")) {
			content.append("ACCEPT system_pwd PROMPT 'the user SYSTEM password(数据库的system用户的密码）:'\r\n");
		}

		if (haveAndNoKeyStr(files, "datafile", "archive")) {
			content.append("ACCEPT sms_data PROMPT 'datafile path(数据库的数据存储路径):'\r\n");
		}

		for (DbUser du : allUser) {
			if (haveKeyStr(files, du.getName())) {
				content.append("ACCEPT " + du.getName() + "_user PROMPT '"
						+ du.getDescript() + "名:'\r\n");
				content.append("ACCEPT " + du.getName() + "_pwd PROMPT '"
						+ du.getDescript() + "密码:'\r\n");
			}
		}

		content.append("ACCEPT db_link PROMPT 'database local net service name(数据库的本地Net服务名):'\r\n");

		content.append("\r\n");
	}

	/**
	 * The procedure name uses dbUser up to its first '_', e.g. "abc_db" gives
	 * prc_insert_boss_abc_version, and it records systemName joined to the end version.
	 */
	private String getLastVersionSql(String beginVer, String endVer) {
		String[] infos = dbUser.split("_");

		String head = "exec prc_insert_boss_" + infos[0] + "_version('"
				+ this.systemName + "_" + endVer + "','Update from " + beginVer
				+ " to " + endVer + " end','System');";

		return head;
	}

	/**
	 * E.g. start "0.0.0" and end "3.9" give create_db_<dbUser>_3.9; equal versions give
	 * update_db_<dbUser>_<start>; otherwise update_db_<dbUser>_<start>_to_<end>.
	 */
	private String getFileName(String start, String end) {
		if (start.startsWith(EMPTY_DB_VERSION))
			return "create_db_" + dbUser + "_" + end;
		else if (start.equals(end))
			return "update_db_" + dbUser + "_" + start;
		else
			return "update_db_" + dbUser + "_" + start + "_to_" + end;
	}

	/**
	 * Removes one leading '_' segment, or two when hasSystemName holds, to reach the version. E.g.
	 * "a_3.9.1.001.sql" yields "3.9.1.001.sql", which gives 3 and 9 to match against the ranges in
	 * file order, the first match winning; fewer than three dot parts, or no match, uses the base
	 * folder.
	 */
	private String getFilePath(String fileName, Locale local) {
		int index = fileName.indexOf("_");
		String fn = null;
		if (index > 0) {
			if (hasSystemName(fileName))
				fn = fileName.substring(fileName.indexOf("_",
						fileName.indexOf("_") + 1) + 1);
			else {
				fn = fileName.substring(fileName.indexOf("_") + 1);
			}
		} else {
			fn = fileName;
		}

		String[] parts = fn.split("\\.");

		if (parts.length < 3) {

			return getBaseFileName(local) + "/" + fileName;
		}

		int firV = Integer.parseInt(parts[0]);
		int secV = Integer.parseInt(parts[1]);

		List<ScriptsPath> ps = getScriptPath();
		for (ScriptsPath sp : ps) {
			if (isIn(sp, firV, secV)) {

				return sp.path + "/" + fileName;
			}
		}

		return getBaseFileName(local) + "/" + fileName;
	}

	/**
	 * True when the segment between the first two underscores has no dot, e.g. "a_sms_3.9.1.sql"
	 * gives "sms", which is true; "a_3.9_x" gives "3.9", which is false.
	 */
	private boolean hasSystemName(String fileName) {
		int index = fileName.indexOf("_");
		if (index < 0) {
			return false;
		}
		String fn = fileName.substring(fileName.indexOf("_") + 1);
		if (fn.indexOf("_") > 0) {
			String s = fn.substring(0, fn.indexOf("_"));
			if (s.indexOf(".") < 0) {
				return true;
			}
		}
		return false;
	}

	private String getBaseFileName(Locale local) {
		// Identity comparison, so only the Locale.ENGLISH constant selects the English base
		// folder.
		if (local == Locale.ENGLISH) {
			return this.baseNameEn;
		} else {
			return this.baseNameZh;
		}

	}

	/**
	 * Compares the first part, then the second. For range 2.5~3.2, version 2.8 matches and 3.4
	 * does not.
	 */
	private boolean isIn(ScriptsPath sp, int firV, int secV) {

		// Both bounds are inclusive, so 3.2 matches the range 2.5~3.2.
		boolean one = (firV > sp.beginVersion.firV)
				|| (firV == sp.beginVersion.firV && secV >= sp.beginVersion.secV);
		boolean two = (firV < sp.endVersion.firV)
				|| (firV == sp.endVersion.firV && secV <= sp.endVersion.secV);
		if (one && two) {
			return true;
		}

		return false;
	}

	/**
	 * Base scripts get no version row, so they also cause no dbUser reconnect; the first non-base
	 * script in a run also brings in the VersionSql includes.
	 */
	private String getVersionSql(String curVersion, String fileName,
			String curDbUser) {
		// 如果基础包里面存在的脚本就不需要添加版本号
		if (isInBase(fileName)) {
			return "";
		}

		StringBuffer sql = new StringBuffer();

		if (this.isFirstVersion) {
			sql.append(getVersionSqlFiles());

			this.isFirstVersion = false;
		}

		sql.append(getInsertVersionSql(curVersion, fileName, curDbUser));

		return sql.toString();
	}

	private boolean isInBase(String fileName) {

		// Counts the dot parts after the ".sql" suffix was added: "a_3.9.1.001.sql" has 5 parts
		// and is versioned, while "a_table.sql" has 2 and counts as base.
		if (fileName.split("\\.").length < 4) {
			return true;
		}

		return false;

	}

	private String getInsertVersionSql(String curVersion, String fileName,
			String curDbUser) {
		String[] infos = dbUser.split("_");

		String sql = "exec prc_insert_boss_" + infos[0] + "_version('"
				+ systemName + "_" + curVersion + "','fileName=" + fileName
				+ ",userType=" + systemName + "','System');";

		return sql;
	}

	/**
	 * Includes every entry of the VersionSql folder except CVS and ".bak" names, in the order
	 * listFiles returns them; a missing folder adds nothing.
	 */
	private String getVersionSqlFiles() {
		File dir = new File("VersionSql");
		if (!dir.exists()) {

			return "";
		}

		File[] files = dir.listFiles();
		StringBuffer sb = new StringBuffer();
		for (File f : files) {
			if ((!f.getName().toLowerCase().equals("cvs"))
					&& (!f.getName().endsWith(".bak"))) {
				sb.append("@VersionSql/" + f.getName() + "\r\n");
			}
		}

		return sb.toString();
	}

	private boolean haveKeyStr(List<String> files, String keyStr) {
		for (String f : files) {
			// E.g. "sys_3.9.1.001.sql" is tested only on "sys_3", so later parts of the name never
			// match.
			if (f.split("\\.")[0].indexOf(keyStr) != -1) {
				return true;
			}
		}
		return false;
	}

	private boolean haveAndNoKeyStr(List<String> files, String haveKey,
			String noKey) {
		for (String f : files) {
			if (f.indexOf(haveKey) != -1 && f.indexOf(noKey) == -1) {
				return true;
			}
		}
		return false;
	}

	class ListSizeComparator implements Comparator<List> {
		/**
		 * Orders lists by ascending size through the sign of the size difference.
		 */
		public int compare(List o1, List o2) {
			return o1.size() - o2.size();
		}
	}
}
