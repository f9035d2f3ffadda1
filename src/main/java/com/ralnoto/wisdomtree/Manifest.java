/*
 * Exposes a single custom permission name as a string constant inside a nested permission class.
 */
package com.ralnoto.wisdomtree;

public final class Manifest {
	public static final class permission {
		public static final String wisdomtree = "getui.permission.GetuiService.com.able.wisdomtree";
	}
}
