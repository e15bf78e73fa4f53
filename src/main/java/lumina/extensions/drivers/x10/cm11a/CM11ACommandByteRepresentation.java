package lumina.extensions.drivers.x10.cm11a;

import lumina.extensions.drivers.x10.X10Message;
import lumina.extensions.drivers.x10.X10NetworkAddress;

/**
 * 
 * Converts X10-Message to the address and function parts that are sent over a CM11A (X10) connection.
 *
 */
public final class CM11ACommandByteRepresentation {
	/**
	 * The CM11A code of house A to P, and likewise of unit 1 to 16, by position.
	 */
	private static final byte[] CODES = {0x6, 0xE, 0x2, 0xA, 0x1, 0x9, 0x5, 0xD, 0x7, 0xF, 0x3, 0xB, 0x0, 0x8, 0x4, 0xC};

	/**
	 * Header 0x04 in the high byte, house and unit codes in the low byte. Set once by the constructor.
	 */
	private short addressPart = 0;

	/**
	 * Header 0x06 in the high byte (DIM and BRIGHT add their dim count in its top five bits),
	 * house and function codes in the low byte. Set once by the constructor.
	 */
	private short functionPart = 0;

	/**
	 * Position 0 is house A or unit 1. An unknown one leaves 0, the same bits as 'M' or unit 13,
	 * with the error flag set on the message.
	 */
	private int getCode(int position, X10Message message) {
		if (position < 0 || position >= CODES.length) {
			message.setError();
			return 0;
		}
		return CODES[position];
	}

	private int getFunctionCode(X10Message message) {
		switch (message.getProtocolMessageType()) {
			case ALL_UNITS_OFF:
				return 0;
			case ALL_LIGHTS_ON:
				return 1;
			case ON:
				return 2;
			case OFF:
				return 3;
			case DIM:
				return 4;
			case BRIGHT:
				return 5;
			case ALL_LIGHTS_OFF:
				return 6;
			default:
				// Other types leave 0, the same bits as ALL_UNITS_OFF, and mark the message unimplemented.
				message.setUnimplemented();
				return 0;
		}
	}

	/**
	 * Converts the specified X10-Message to the parts that are sent over a CM11A (X10) connection.
	 * For example, A1 gives the address part 0x0466, and A ON the function part 0x0662.
	 * 
	 * @param message the message to convert.
	 */
	public CM11ACommandByteRepresentation(X10Message message) {
		X10NetworkAddress address = (X10NetworkAddress) message.getNetworkAddress();
		int house = getCode(address.getHouseCode() - 'A', message) << 4;
		int function = getFunctionCode(message);
		int header = 0x06;
		if (function == 4 || function == 5) {
			header |= message.getLevel() << 3;
		}
		addressPart = (short) (0x0400 | house | getCode(address.getDeviceCode() - 1, message));
		functionPart = (short) (((header & 0xFF) << 8) | house | function);
	}

	public short getAddressPart() {
		return addressPart;
	}

	public short getFunctionPart() {
		return functionPart;
	}

	/**
	 * @return the function code in the low nibble of a CM11A function byte.
	 */
	public static int getFunction(byte function) {
		return function & 0x0F;
	}

	/**
	 * @return the position of a CM11A house or unit code: 0 for house A or unit 1.
	 */
	public static int indexOfCode(int code) {
		int position = 0;
		while (CODES[position] != code) {
			position++;
		}
		return position;
	}
}
