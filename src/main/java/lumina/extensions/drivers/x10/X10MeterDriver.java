package lumina.extensions.drivers.x10;

import lumina.base.model.Device;
import lumina.network.drivers.IMeterDeviceDriver;

/**
 * The driver of an X10 meter device.
 */
public class X10MeterDriver implements IMeterDeviceDriver {

	public X10MeterDriver(final Device device) {
	}
}
