/*
 * Holds two package-visible int fields and has no methods.
 */
package com.star.sms.tool;

class Version{
	int firV;
	int secV;
}
