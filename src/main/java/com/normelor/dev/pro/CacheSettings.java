/*
 * Process-wide limited-cache flag, set from resources by the player screen.
 */
package com.normelor.dev.pro;

final class CacheSettings {
	static volatile boolean limited;

	static boolean isLimited() {
		return limited;
	}
}
