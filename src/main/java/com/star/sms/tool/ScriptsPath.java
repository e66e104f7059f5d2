/*
 * Package-private holder that pairs a begin and an end Version with a path string.
 */
package com.star.sms.tool;

class ScriptsPath {
	Version beginVersion;
	Version endVersion;
	String path;
}
