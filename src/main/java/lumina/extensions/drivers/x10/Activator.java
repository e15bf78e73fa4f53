/*
 * Publishes two DriverServiceFactory services under the factory's class name when the bundle
 * starts, one built from each gateway class, and withdraws both when it stops. The two
 * registrations live in fields between those calls, so stop relies on start having completed.
 */
package lumina.extensions.drivers.x10;

import lumina.core.osgi.factories.DriverServiceFactory;
import lumina.extensions.drivers.x10.cm11a.CM11AGateway;
import lumina.extensions.drivers.x10.cm17a.CM17AGateway;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public final class Activator implements BundleActivator {

	private ServiceRegistration<?> cm11Registration;
	private ServiceRegistration<?> cm17Registration;

	@Override
	public void start(final BundleContext context) throws Exception {
		cm11Registration = context.registerService(DriverServiceFactory.class.getName(), 
				new DriverServiceFactory(CM11AGateway.class), null);
		cm17Registration = context.registerService(DriverServiceFactory.class.getName(), 
				new DriverServiceFactory(CM17AGateway.class), null); 
	}
	
	@Override
	public void stop(BundleContext context) throws Exception {
		cm11Registration.unregister();
		cm17Registration.unregister();
	}

}
