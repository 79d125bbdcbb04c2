/*
 * Stand-in for the ad library's AdsMogoLayout, which no package registry serves. It holds only
 * what the app calls and serves no ads.
 */
package com.adsmogo.adview;

public class AdsMogoLayout {

	/**
	 * Releases what the ad service holds. With no ad service there is nothing to release.
	 */
	public static void clear() {
	}
}
