/* Stand-in for the host application (not in this repository): only what the X10 bundle calls. */
package lumina.core.osgi.factories;

import lumina.network.InstrumentedNetworkDriver;

/**
 * Registered by a driver bundle; the host asks it for a new gateway of its class.
 */
public class DriverServiceFactory {
	private final Class<? extends InstrumentedNetworkDriver> gatewayClass;

	public DriverServiceFactory(final Class<? extends InstrumentedNetworkDriver> gatewayClass) {
		this.gatewayClass = gatewayClass;
	}

	public InstrumentedNetworkDriver newGateway() throws ReflectiveOperationException {
		return gatewayClass.getDeclaredConstructor().newInstance();
	}
}
