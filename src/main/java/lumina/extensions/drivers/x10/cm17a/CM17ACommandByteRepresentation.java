package lumina.extensions.drivers.x10.cm17a;

import lumina.extensions.drivers.x10.X10Message;
import lumina.extensions.drivers.x10.X10NetworkAddress;

/**
 * 
 * Converts X10-Message to a message that can be sent over a CM17A (X10) connection.
 *
 */
public final class CM17ACommandByteRepresentation {
	/**
	 * Packed command word with the house code in the top four bits and the unit and function codes
	 * below. The constructor sets it once.
	 */
	private short command = 0;

	/**
	 * Translates the house code from the X10-Message to it's command byte (binary form) equivalent.
	 * 
	 * @param message the message to process.
	 * 
	 * @return byte that contains the 'house code'.
	 */
	private short getHouseCode(X10Message message) {
		short result = 0;

		// An unknown letter leaves 0, the same bits as 'M'. Only the error flag on the message
		// tells them apart.
		switch (((X10NetworkAddress) message.getNetworkAddress()).getHouseCode()) {
			case 'A':
				result = 0x6000;
				break;
			case 'B':
				result = 0x7000;
				break;
			case 'C':
				result = 0x4000;
				break;
			case 'D':
				result = 0x5000;
				break;
			case 'E':
				// Values from 0x8000 up exceed the range of short, so the cast keeps the bit
				// pattern as a negative number.
				result = (short) 0x8000;
				break;
			case 'F':
				result = (short) 0x9000;
				break;
			case 'G':
				result = (short) 0xA000;
				break;
			case 'H':
				result = (short) 0xB000;
				break;
			case 'I':
				result = (short) 0xE000;
				break;
			case 'J':
				result = (short) 0xF000;
				break;
			case 'K':
				result = (short) 0xC000;
				break;
			case 'L':
				result = (short) 0xD000;
				break;
			case 'M':
				result = 0x0000;
				break;
			case 'N':
				result = 0x1000;
				break;
			case 'O':
				result = 0x2000;
				break;
			case 'P':
				result = 0x3000;
				break;
			default:
				message.setError();
		}
		return result;
	}

	/**
	 * Translates the unit code from the X10-Message to it's command byte (binary form) equivalent.
	 * 
	 * @param message the message to process.
	 * 
	 * @return byte that contains the 'unit code'.
	 */
	private short getUnitCode(X10Message message) {
		short result = 0;

		// An unknown device code leaves 0, the same bits as unit 1, with the error flag set on the
		// message.
		switch (((X10NetworkAddress) message.getNetworkAddress()).getDeviceCode()) {
			case 1:
				result = 0x0000;
				break;
			case 2:
				result = 0x0010;
				break;
			case 3:
				result = 0x0008;
				break;
			case 4:
				result = 0x0018;
				break;
			case 5:
				result = 0x0040;
				break;
			case 6:
				result = 0x0050;
				break;
			case 7:
				result = 0x0048;
				break;
			case 8:
				result = 0x0058;
				break;
			case 9:
				result = 0x0400;
				break;
			case 10:
				result = 0x0410;
				break;
			case 11:
				result = 0x0408;
				break;
			case 12:
				result = 0x0418;
				break;
			case 13:
				result = 0x0440;
				break;
			case 14:
				result = 0x0450;
				break;
			case 15:
				result = 0x0448;
				break;
			case 16:
				result = 0x0458;
				break;
			default:
				message.setError();
		}
		return result;
	}

	private short getFunctionCode(X10Message message) {
		short result = 0;

		switch (message.getProtocolMessageType()) {
			case ALL_UNITS_OFF:
				result = 0x0080;
				break;
			case ALL_UNITS_ON:
				result = 0x0091;
				break;
			case ALL_LIGHTS_ON:
				result = 0x0094;
				break;
			case ALL_LIGHTS_OFF:
				result = 0x0084;
				break;
			case ON:
				result = 0x0000;
				break;
			case OFF:
				result = 0x0020;
				break;
			case DIM:
				result = 0x00B8;
				break;
			case BRIGHT:
				result = 0x00A8;
				break;
			default:
				// Other types leave 0, the same bits as ON, and mark the message unimplemented.
				message.setUnimplemented();
		}
		return result;
	}

	/**
	 * Converts the specified X10-Message to a message that can be sent over a CM17A (X10) connection.
	 * 
	 * @param message the message to convert.
	 */
	public CM17ACommandByteRepresentation(X10Message message) {
		// All three lookups always run, and failures only flag the message. The | yields an int,
		// so it is cast back. For example, A, unit 3, OFF gives 0x6000 | 0x0008 | 0x0020 = 0x6028.
		command = (short) (getHouseCode(message) | getUnitCode(message) | getFunctionCode(message));
	}

	/**
	 * Retrieves the transformed message converted to bytes. This data can be directly send over the output stream of the CM17A device.
	 * 
	 * @return CM17A (X10) byte data.
	 */
	public short getMessageBytes() {
		return command;
	}
}
