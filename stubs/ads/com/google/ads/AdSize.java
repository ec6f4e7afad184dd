// Stand-in for the old ad SDK's banner size: an ad service that can't be had here.
package com.google.ads;

public class AdSize {
	/**
	 * Carries no width or height here; the SDK's banner is 320 by 50.
	 */
	public static final AdSize BANNER = new AdSize();
}
