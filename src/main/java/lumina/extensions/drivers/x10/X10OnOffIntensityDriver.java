package lumina.extensions.drivers.x10;

import lumina.base.model.Device;
import lumina.network.NetworkAddress;
import lumina.network.drivers.IOnOffIntensityDeviceDriver;

/**
 * The driver of an X10 on/off and intensity device; it keeps the device's address.
 */
public class X10OnOffIntensityDriver implements IOnOffIntensityDeviceDriver {

	private NetworkAddress address;

	public X10OnOffIntensityDriver(final Device device) {
	}

	public void setAddresses(final NetworkAddress[] addresses) {
		address = addresses[0];
	}

	public NetworkAddress getAddress() {
		return address;
	}
}
