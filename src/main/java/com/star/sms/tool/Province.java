package com.star.sms.tool;

/**
 * 实施地市：code is the English code used by the "-cust" scripts, name is shown in the city combo.
 */
public class Province implements Comparable<Province> {

	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int compareTo(Province p) {
		return code.compareTo(p.getCode());
	}

	@Override
	public String toString() {
		return name;
	}
}
