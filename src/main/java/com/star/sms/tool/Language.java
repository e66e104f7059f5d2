/*
 * Wraps a Locale for the language combo box; toString gives the label shown, English only for
 * Locale.ENGLISH and Chinese for any other locale.
 */
package com.star.sms.tool;

import java.util.Locale;

public class Language {
	
	private Locale locale;
	public Language(Locale locale) {
		this.locale = locale;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return locale == Locale.ENGLISH ? "英文" : "中文";
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

}
