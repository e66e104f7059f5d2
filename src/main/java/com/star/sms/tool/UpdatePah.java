/*
 * A node in a graph linked through link. findPathToStart searches depth-first, in link order, for
 * the first node whose lastVersion equals start.
 */
package com.star.sms.tool;

import java.util.ArrayList;
import java.util.List;

class UpdatePah {
	String lastVersion;
	String curVersion;
	List<String> scriptList;
	List<UpdatePah> link = new ArrayList<UpdatePah>();

	public List<UpdatePah> findPathToStart(String start) {
		List<UpdatePah> path = new ArrayList<UpdatePah>();
		if (start.equals(lastVersion)) {
			path.add(this);
			return path;
		} else if (link == null || link.isEmpty()) {
			return new ArrayList<UpdatePah>();
		} else {
			for (UpdatePah t : link) {
				List<UpdatePah> p = t.findPathToStart(start);
				if (!p.isEmpty()) {
					// The path runs from the matching node back to this one, so this node comes
					// last.
					path.addAll(p);
					path.add(this);
					return path;
				}
			}
			return path;
		}
	}
}
