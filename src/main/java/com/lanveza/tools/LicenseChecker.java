package com.lanveza.tools;

/**
 * Records which kind of stick answered the probe. It grants nothing: the stick licence is decided
 * by RadioPortListener alone.
 */
public final class LicenseChecker {

	private static final int NO_STICK = 0;
	private static final int LEGACY_STICK = 1;
	private static final int ERP2_STICK = 2;

	private static int stickKind = NO_STICK;

	/** Called once at start, before the sticks are probed: no stick has answered yet. */
	public static void check() {
		stickKind = NO_STICK;
	}

	public static void useErp2Stick() {
		stickKind = ERP2_STICK;
	}

	public static void useLegacyStick() {
		stickKind = LEGACY_STICK;
	}
}
