/*
 * Maps a requested driver interface to a new X10 driver bound to the given device; only the
 * on/off/intensity and meter interfaces produce a driver.
 */
package lumina.extensions.drivers.x10;

import lumina.base.model.Device;
import lumina.base.model.IDeviceDriver;
import lumina.base.model.IDeviceDriverFactory;
import lumina.network.drivers.IMeterDeviceDriver;
import lumina.network.drivers.IOnOffIntensityDeviceDriver;
import lumina.network.drivers.IOpenCloseDeviceDriver;
import lumina.network.drivers.IScenarioDeviceDriver;
import lumina.network.drivers.IUpDownDeviceDriver;

/**
 * Creates the following devices from an Input/Output driver interface.
 * Identifies which driver corresponds to a driver interface type.
 * 
 */
public class X10DriverFactory implements IDeviceDriverFactory
{
	@Override
	public IDeviceDriver create(final Class<? extends IDeviceDriver> driverInterfaceType,
			final Device device) {
		// Matching uses equals on the Class, so a subinterface of a supported type is not matched;
		// up/down, open/close, scenario and any other type all return null, which callers must
		// expect.
		if (driverInterfaceType.equals(IOnOffIntensityDeviceDriver.class)) {
			return new X10OnOffIntensityDriver(device);
		} else if (driverInterfaceType.equals(IMeterDeviceDriver.class)) {
			return new X10MeterDriver(device);
		} else if (driverInterfaceType.equals(IUpDownDeviceDriver.class)) {
			return null;
		} else if (driverInterfaceType.equals(IOpenCloseDeviceDriver.class)) {
			return null;
		} else if (driverInterfaceType.equals(IScenarioDeviceDriver.class)) {
			return null;
		} else {
			return null;
		}
	}
}
