package com.renvora.util;

import org.apache.commons.validator.routines.InetAddressValidator;

/**
 * Tells the kind of a network address from its text.
 */
public class NetworkAddressValidator {

	/**
	 * @return True if the address is a valid IPv6 address, such as "fe80::1".
	 */
	public static boolean isIPV6(String address) {
		return InetAddressValidator.getInstance().isValidInet6Address(address);
	}
}
