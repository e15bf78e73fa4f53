/*
 * Sends X10 messages to a CM17A device as 16-bit commands and keeps an estimated intensity for
 * each address it has sent to. beforeStartup must run before any send, since it wraps the
 * transport's output stream that sendMessage writes to. sendProtocolMessage encodes each message
 * with CM17ACommandByteRepresentation and writes it. Only after a successful write does it update
 * the intensity map and mark the message executed. Area scans return an empty job, and the gateway
 * reports itself as always available.
 */
package lumina.extensions.drivers.x10.cm17a;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lumina.base.model.Area;
import lumina.base.model.IDeviceDriverFactory;
import lumina.base.properties.IPropertySet;
import lumina.base.transport.ITransportDriver;
import lumina.extensions.drivers.x10.X10DriverFactory;
import lumina.extensions.drivers.x10.X10Message;
import lumina.network.EmptyMessageJob;
import lumina.network.InstrumentedNetworkDriver;
import lumina.network.NetworkAddress;
import lumina.network.ProtocolMessage;
import lumina.network.ProtocolMessageJob;

public class CM17AGateway extends InstrumentedNetworkDriver {
	private static final boolean DEBUG_MODE = false;
	/**
	 * Maps the address string to an estimated level from 0 to 100, changed only after a successful
	 * write.
	 */
	private HashMap<String, Integer> intensityLevel = new HashMap<String, Integer>();
	private static final IDeviceDriverFactory X10_DRIVER_FACTORY = new X10DriverFactory();
	private static final String GATEWAY_NAME = "CM17A (X10)";
	public Object waitingForInitialStateLock = new Object();
	
	private DataOutputStream toX10;
	@SuppressWarnings("unused")
	private void printToDebugConsole(String msg) {
	}
	
	public String getExtensionId() {
		return GATEWAY_NAME;
	}

	/**
	 * Returns false on an IOException after printing the trace, so the caller leaves the message
	 * unexecuted.
	 */
	private boolean sendMessage(CM17ACommandByteRepresentation byterepresentationOfMessage) {
		short cmd = byterepresentationOfMessage.getMessageBytes();
		
		try {
			// writeShort sends the high byte first; for example, 0x6020 goes out as 0x60 and then
			// 0x20.
			toX10.writeShort(cmd);
			printToDebugConsole("Sent: " + byteToHexString((byte) (cmd >> 8)));
			printToDebugConsole("Sent: " + byteToHexString((byte) cmd));
			
			toX10.flush();
			
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			
			return false;
		}
	}

	@Override
	public void beforeStartup(ITransportDriver transporter) {
		super.beforeStartup(transporter);
		// Until this runs, toX10 is null, so sending before startup cannot succeed.
		toX10 = new DataOutputStream(transporter.getOutputStream());
	}
	
	/**
	 * Creates a new instance of the CM17A (X10) Extension.
	 */
	public CM17AGateway() {
		super(GATEWAY_NAME);
	}
	
	@Override
	public NetworkAddress getNetworkAddress(int nextArea) {
		return null;
	}

	@Override
	protected int getMaxAreaNumber() {
		return 0;
	}
	
	@Override
	public String getGatewayConnectionName() {
		return GATEWAY_NAME;
	}

	@Override
	public IDeviceDriverFactory getDriverFactory() {
		return X10_DRIVER_FACTORY;
	}

	@Override
	public ProtocolMessageJob requestAreaScan(Area area) {
		return EmptyMessageJob.getDefaultInstance();
	}
	
	@Override
	public void setDefaultTransportDriverSettings(IPropertySet transportSettings) {
		// Sets the serial line to 4800 baud, 8 data bits, 1 stop bit and no parity.
		transportSettings.findPropertyByName("Baud Rate").setValue(4800);
		transportSettings.findPropertyByName("Data Bits").setValue(8);
		transportSettings.findPropertyByName("Stop Bits").setValue(1);
		transportSettings.findPropertyByName("Parity").setValue("NONE");
	}

	@Override
	protected boolean sendProtocolMessage(ProtocolMessage message, ITransportDriver ignored) {
		X10Message x10Message = (X10Message) message;
		CM17ACommandByteRepresentation byterepresentationOfMessage = new CM17ACommandByteRepresentation(x10Message);

		// The && short-circuits, so a message that is not waiting is never written to the device.
		if (message.isWaiting() && sendMessage(byterepresentationOfMessage)) {
			updateIntensityLevels(x10Message);
			message.setExecuted();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Example: BRIGHT on an address not yet seen goes from 0 to 5, and DIM at 3 is clamped to 0.
	 * Any other type, such as ALL_UNITS_ON or ALL_LIGHTS_ON, sets every address already in the map
	 * to 100.
	 */
	private void updateIntensityLevels(X10Message message) {
		String addr = message.getNetworkAddress().toString();
		// A new address starts at 0, so DIM and BRIGHT have a base value to step from.
		if (!intensityLevel.containsKey(addr))
			intensityLevel.put(addr, 0);
		if (message.getProtocolMessageType().equals(X10Message.X10MessageType.DIM)) {
			intensityLevel.put(addr, Math.max(intensityLevel.get(addr) - 5, 0));
		} else if (message.getProtocolMessageType().equals(X10Message.X10MessageType.BRIGHT)) {
			intensityLevel.put(addr, Math.min(intensityLevel.get(addr) + 5, 100));
		} else if (message.getProtocolMessageType().equals(X10Message.X10MessageType.ON)) {
			intensityLevel.put(addr, 100);
		} else if (message.getProtocolMessageType().equals(X10Message.X10MessageType.OFF)) {
			intensityLevel.put(addr, 0);
		} else if (message.getProtocolMessageType().equals(X10Message.X10MessageType.ALL_UNITS_OFF)
				|| message.getProtocolMessageType().equals(X10Message.X10MessageType.ALL_LIGHTS_OFF)) {
			// Only addresses already in the map are reset, including the one just added above.
			for (Map.Entry<String, Integer> entry : intensityLevel.entrySet()) {
				entry.setValue(0);
			}
		} else {
			for (Map.Entry<String, Integer> entry : intensityLevel.entrySet()) {
				entry.setValue(100);
			}
		}
	}

	public int getIntensityLevel(NetworkAddress address) {		
		// Only addresses with a successful send have an entry; any other address is at 0, as a new
		// address starts in updateIntensityLevels.
		return intensityLevel.getOrDefault(address.toString(), 0);
	}
	
	/**
	 * The CM17A (X10) gateway is always assumed to be available.
	 */
	@Override
	protected boolean probeGatewayAvailability() {
		return true;
	}

	private String byteToHexString(byte input) {
		// The 0xFF mask stops sign extension and the padding keeps two digits, so byte -1 becomes
		// "0xff" and 5 becomes "0x05".
		String str = Integer.toHexString(0xFF & input);

		return "0x" + (str.length() == 1 ? "0" + str : str);
	}
}
