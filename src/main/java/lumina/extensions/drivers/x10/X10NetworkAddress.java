package lumina.extensions.drivers.x10;

import lumina.extensions.drivers.x10.cm11a.CM11ACommandByteRepresentation;
import lumina.network.NetworkAddress;

/**
 * An X10 address: a house code letter from A to P and a unit from 1 to 16.
 */
public class X10NetworkAddress extends NetworkAddress {

	/**
	 * What text that does not parse gives; it prints as "A0".
	 */
	public static final X10NetworkAddress UNDEFINED_ADDRESS = new X10NetworkAddress('A', 0);

	private char houseCode = 'A';
	private int deviceCode = 0;

	public X10NetworkAddress(final char houseCode, final int deviceCode) {
		this.houseCode = houseCode;
		this.deviceCode = deviceCode;
	}

	/**
	 * Reads an address such as "A1" or " B  2"; other text leaves the undefined address.
	 */
	public X10NetworkAddress(final String address) {
		final String text = address.trim();
		try {
			final char house = text.charAt(0);
			final int unit = Integer.parseInt(text.substring(1).trim());
			if (house >= 'A' && house <= 'P' && unit >= 1 && unit <= 16) {
				houseCode = house;
				deviceCode = unit;
			}
		} catch (NumberFormatException | StringIndexOutOfBoundsException e) {
			// the undefined address stays
		}
	}

	/**
	 * Reads a CM11A address byte: the house code in the high nibble, the unit code in the low one.
	 */
	public X10NetworkAddress(final byte address) {
		this((char) ('A' + CM11ACommandByteRepresentation.indexOfCode((address >> 4) & 0x0F)),
				CM11ACommandByteRepresentation.indexOfCode(address & 0x0F) + 1);
	}

	public static X10NetworkAddress parseAddress(final String address) {
		return new X10NetworkAddress(address);
	}

	public char getHouseCode() {
		return houseCode;
	}

	public int getDeviceCode() {
		return deviceCode;
	}

	public byte[] getBytes() {
		return new byte[] {(byte) (houseCode - 'A'), (byte) deviceCode, 0, 0};
	}

	@Override
	public boolean equals(final Object other) {
		return other instanceof X10NetworkAddress && ((X10NetworkAddress) other).houseCode == houseCode
				&& ((X10NetworkAddress) other).deviceCode == deviceCode;
	}

	@Override
	public int hashCode() {
		return houseCode * 31 + deviceCode;
	}

	@Override
	public String toString() {
		return houseCode + Integer.toString(deviceCode);
	}
}
