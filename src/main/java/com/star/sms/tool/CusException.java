/*
 * Unchecked exception whose message the script frame shows to the user in a dialog.
 */
package com.star.sms.tool;

class CusException extends RuntimeException{

	private static final long serialVersionUID = 1L;

	public CusException(String msg) {
		super(msg);
	}
}
