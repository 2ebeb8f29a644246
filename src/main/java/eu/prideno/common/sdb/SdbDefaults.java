package eu.prideno.common.sdb;

public class SdbDefaults {
	/**
	 * Simple pass phrase for anonymous ctx param.
	 */
	public static final String ANONYMOUS_PHRASE = "ANONYMOUS_PHRASE_PLACEHOLDER";
}
