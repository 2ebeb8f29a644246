/*
 * Holds fixed build constants; BasePage paints the part of VERSION_NAME before its first "<" as
 * the corner version stamp.
 */
package dgs.kioskstarter.buildinfo;

public class BuildInfoKioskstarter {
	public static final String VERSION_NAME = "kiosk-starter 2020-12.r42 <cirunlinux 4.15.0-118-generic x86_64 GNU/Linux>";
	public static final String VERSION_CODE = "42";
	public static final String PROJECT_CODE = "kiosk-starter";
	public static final boolean DEBUG = false;
}
