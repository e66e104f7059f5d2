package com.star.sms.tool;

/**
 * Kinds of generated run script, one per platform family.
 */
public enum ScriptType {
	/*Windows*/bat,
	/*Unix*/shell
}
