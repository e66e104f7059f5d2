/*
 * Sorts version strings ascending in place by wrapping each in VersionCode. The list must be
 * modifiable, and versions that compare equal keep their input order.
 */
package com.star.sms.tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VersionUtils {
	public static void sortVersionAsc(List<String> versions) {
		List<VersionCode> vcs = new ArrayList<VersionCode>();
		for (String v : versions) {
			VersionCode vc = new VersionCode();
			vc.setCode(v);
			vcs.add(vc);
		}
		Collections.sort(vcs);
		versions.clear();
		for (VersionCode vc : vcs) {
			versions.add(vc.getCode());
		}
	}
}
