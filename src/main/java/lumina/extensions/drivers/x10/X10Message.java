/*
 * Immutable X10 command that the gateways encode: each static factory fixes the type, the target
 * address and a level, which only DIM and BRIGHT set while the others pass 0. The commands to all
 * lights or units share the house A, unit 1 address. The ProtocolMessage base carries the send
 * state that encoders and gateways update.
 */
package lumina.extensions.drivers.x10;

import lumina.network.InstrumentedNetworkDriver;
import lumina.network.NetworkAddress;
import lumina.network.ProtocolMessage;

/**
 * An X10 command to an address; DIM and BRIGHT carry a level.
 */
public class X10Message extends ProtocolMessage {

	/**
	 * CM11ACommandByteRepresentation picks the function code by a switch on these names, not by
	 * their order, so ALL_LIGHTS_OFF gives 6 wherever it stands here.
	 */
	public enum X10MessageType {
		ALL_UNITS_OFF, ALL_UNITS_ON, ALL_LIGHTS_ON, ALL_LIGHTS_OFF, ON, OFF, DIM, BRIGHT
	}

	/**
	 * The commands to all units or lights name no address: house A, unit 1 gives both interfaces
	 * one that they can send.
	 */
	private static final X10NetworkAddress ALL_ADDRESS = new X10NetworkAddress('A', 1);

	private final X10MessageType type;
	private final X10NetworkAddress address;
	/**
	 * Not range-checked here. The CM11A encoding shifts it left by three into the header byte and
	 * masks that byte to eight bits. For example, level 3 gives 0x06 | 0x18 = 0x1E, while level 32
	 * or more loses its high bits.
	 */
	private final int level;

	private X10Message(final X10MessageType type, final X10NetworkAddress address, final int level) {
		this.type = type;
		this.address = address;
		this.level = level;
	}

	public static X10Message turnOn(final X10NetworkAddress address, final InstrumentedNetworkDriver gateway) {
		return new X10Message(X10MessageType.ON, address, 0);
	}

	public static X10Message turnOff(final X10NetworkAddress address, final InstrumentedNetworkDriver gateway) {
		return new X10Message(X10MessageType.OFF, address, 0);
	}

	public static X10Message dimToLevel(final X10NetworkAddress address, final int level,
			final InstrumentedNetworkDriver gateway) {
		return new X10Message(X10MessageType.DIM, address, level);
	}

	public static X10Message brightToLevel(final X10NetworkAddress address, final int level,
			final InstrumentedNetworkDriver gateway) {
		return new X10Message(X10MessageType.BRIGHT, address, level);
	}

	public static X10Message allUnitsOff(final InstrumentedNetworkDriver gateway) {
		return new X10Message(X10MessageType.ALL_UNITS_OFF, ALL_ADDRESS, 0);
	}

	public static X10Message allLightsOn(final InstrumentedNetworkDriver gateway) {
		return new X10Message(X10MessageType.ALL_LIGHTS_ON, ALL_ADDRESS, 0);
	}

	public static X10Message allLightsOff(final InstrumentedNetworkDriver gateway) {
		return new X10Message(X10MessageType.ALL_LIGHTS_OFF, ALL_ADDRESS, 0);
	}

	public X10MessageType getProtocolMessageType() {
		return type;
	}

	public NetworkAddress getNetworkAddress() {
		return address;
	}

	public int getLevel() {
		return level;
	}

	@Override
	public String toString() {
		// Only DIM and BRIGHT print their level: dimToLevel(A1, 5) prints "DIM A1 5", and
		// turnOff(A3) prints "OFF A3".
		return type + " " + address + (type == X10MessageType.DIM || type == X10MessageType.BRIGHT ? " " + level : "");
	}
}
