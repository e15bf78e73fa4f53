/* Stand-in for the host application (not in this repository): only what the X10 bundle calls. */
package lumina.network;

import lumina.base.model.Area;
import lumina.base.model.IDeviceDriverFactory;
import lumina.base.properties.IPropertySet;
import lumina.base.transport.ITransportDriver;

/**
 * Base of a gateway: the host sets its transport driver, starts it, sends messages through it and
 * is told what the gateway sends, finds and receives.
 */
public abstract class InstrumentedNetworkDriver {
	private final String name;
	private ITransportDriver transportDriver;

	public InstrumentedNetworkDriver(final String name) {
		this.name = name;
	}

	public abstract NetworkAddress getNetworkAddress(int area);

	protected abstract int getMaxAreaNumber();

	public abstract String getGatewayConnectionName();

	public abstract IDeviceDriverFactory getDriverFactory();

	public abstract ProtocolMessageJob requestAreaScan(Area area);

	public abstract void setDefaultTransportDriverSettings(IPropertySet transportSettings);

	protected abstract boolean sendProtocolMessage(ProtocolMessage message, ITransportDriver transportDriver);

	protected abstract boolean probeGatewayAvailability();

	public void setTransportDriver(final ITransportDriver transportDriver) {
		this.transportDriver = transportDriver;
	}

	public void beforeStartup(final ITransportDriver transport) {
	}

	protected void beforeShutdown(final ITransportDriver transport) {
	}

	/**
	 * Opens the transport, lets the gateway set up, then probes the gateway twice.
	 */
	public void startup() {
		transportDriver.open();
		beforeStartup(transportDriver);
		probeGatewayAvailability();
		probeGatewayAvailability();
	}

	public void shutdown() {
		beforeShutdown(transportDriver);
		transportDriver.close();
	}

	public boolean send(final ProtocolMessage message) {
		return sendProtocolMessage(message, transportDriver);
	}

	protected void notifyCommandSent(final ProtocolMessage message) {
		System.out.println("[" + name + "] command sent: " + message);
	}

	protected void notifyGatewayFound() {
		System.out.println("[" + name + "] gateway found");
	}

	protected void notifyProtocolMessageReceived(final ProtocolMessage message) {
		System.out.println("[" + name + "] message received: " + message);
	}
}
