package com.star.sms.tool;

/**
 * 数据库用户：name prefixes the user's scripts, descript is shown in the password prompts.
 */
public class DbUser {

	private String name;
	private String descript;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescript() {
		return descript;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}
}
