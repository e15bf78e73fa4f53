/*
 * Drives the X10 bundle's classes as the host does, with no hardware. The activator runs against a
 * freshly started OSGi framework, and a CM17A gateway writes into a queue that the test reads.
 * Each gateway's serial defaults are recorded through a fake property set, and the CM11A driver
 * factory is asked for each driver interface. Each test builds its own objects, so the tests share
 * no state.
 */
package lumina.extensions.drivers.x10;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import junit.framework.TestCase;

import lumina.base.model.Device;
import lumina.base.model.IDeviceDriverFactory;
import lumina.base.properties.IPropertySet;
import lumina.base.properties.Property;
import lumina.core.osgi.HostStart;
import lumina.core.osgi.factories.DriverServiceFactory;
import lumina.extensions.drivers.x10.cm11a.CM11AGateway;
import lumina.extensions.drivers.x10.cm17a.CM17AGateway;
import lumina.network.InstrumentedNetworkDriver;
import lumina.network.drivers.IMeterDeviceDriver;
import lumina.network.drivers.IOnOffIntensityDeviceDriver;
import lumina.network.drivers.IOpenCloseDeviceDriver;
import lumina.network.drivers.IScenarioDeviceDriver;
import lumina.network.drivers.IUpDownDeviceDriver;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

/**
 * The bundle's start and stop, the CM17A gateway, the serial defaults and the device-driver factory,
 * each as the host application calls them.
 */
public class TestX10Bundle extends TestCase {

	/**
	 * Starting the activator directly with the system bundle's context registers the factories
	 * without installing a jar. Comparing a set of gateway classes makes the check independent of
	 * registration order.
	 */
	public void testActivatorRegistersBothGateways() throws Exception {
		Framework framework = HostStart.startFramework();
		BundleContext context = framework.getBundleContext();
		Activator activator = new Activator();
		activator.start(context);

		Set<Class<?>> gateways = new HashSet<Class<?>>();
		for (ServiceReference<?> reference : context.getServiceReferences(DriverServiceFactory.class.getName(), null)) {
			gateways.add(((DriverServiceFactory) context.getService(reference)).newGateway().getClass());
		}
		assertEquals(new HashSet<Class<?>>(Arrays.asList(CM11AGateway.class, CM17AGateway.class)), gateways);

		activator.stop(context);
		// OSGi returns null, not an empty array, when no service matches, so this shows that stop
		// unregistered both factories.
		assertNull(context.getServiceReferences(DriverServiceFactory.class.getName(), null));
		framework.stop();
	}

	/**
	 * A3 OFF goes out as 0x60, 0x28; one address's intensity is 0 before it is sent to, then follows
	 * ON, DIM and BRIGHT; an address with no X10 code is not written and leaves the message in error.
	 */
	public void testCM17ASendsAndKeepsIntensity() throws Exception {
		BlockingQueue<byte[]> out = new LinkedBlockingQueue<byte[]>();
		CM17AGateway cm17 = new CM17AGateway();
		// The gateway's writes land in out, and each take() yields one written byte array. Startup
		// opens this transport and probes the gateway before any send.
		cm17.setTransportDriver(new VirtualTransportDriver(new LinkedBlockingQueue<byte[]>(), out));
		cm17.startup();

		assertTrue(cm17.send(X10Message.turnOff(new X10NetworkAddress('A', 3), cm17)));
		assertEquals((byte) 0x60, out.take()[0]);
		assertEquals((byte) 0x28, out.take()[0]);

		X10NetworkAddress a1 = new X10NetworkAddress('A', 1);
		assertEquals(0, cm17.getIntensityLevel(a1));
		cm17.send(X10Message.turnOn(a1, cm17));
		assertEquals(100, cm17.getIntensityLevel(a1));
		cm17.send(X10Message.dimToLevel(a1, 1, cm17));
		assertEquals(95, cm17.getIntensityLevel(a1));
		cm17.send(X10Message.brightToLevel(a1, 1, cm17));
		assertEquals(100, cm17.getIntensityLevel(a1));

		X10Message noCode = X10Message.turnOn(new X10NetworkAddress('Q', 1), cm17);
		assertFalse(cm17.send(noCode));
		assertFalse(noCode.isWaiting());
		// Two arrays were taken above, so the six left come from the ON, DIM and BRIGHT sends, and
		// the rejected Q1 message must have added none.
		assertEquals(6, out.size());
	}

	/**
	 * Each lookup stores a fresh Property under its name, and the TreeMap sorts the names, so the
	 * expected string has a fixed alphabetical order. A name looked up twice keeps only its last
	 * Property, and one never set prints as null.
	 */
	public void testSerialDefaults() {
		for (InstrumentedNetworkDriver gateway : new InstrumentedNetworkDriver[] {new CM11AGateway(), new CM17AGateway()}) {
			final Map<String, Property> properties = new TreeMap<String, Property>();
			gateway.setDefaultTransportDriverSettings(new IPropertySet() {
				@Override
				public Property findPropertyByName(final String name) {
					properties.put(name, new Property());
					return properties.get(name);
				}
			});
			assertEquals("{Baud Rate=4800, Data Bits=8, Parity=NONE, Stop Bits=1}", properties.toString());
		}
	}

	/**
	 * The factory returns null, rather than throwing, for an interface it has no X10 driver for.
	 */
	public void testDriverFactory() {
		IDeviceDriverFactory factory = new CM11AGateway().getDriverFactory();
		Device device = new Device();
		assertTrue(factory.create(IOnOffIntensityDeviceDriver.class, device) instanceof X10OnOffIntensityDriver);
		assertTrue(factory.create(IMeterDeviceDriver.class, device) instanceof X10MeterDriver);
		assertNull(factory.create(IUpDownDeviceDriver.class, device));
		assertNull(factory.create(IOpenCloseDeviceDriver.class, device));
		assertNull(factory.create(IScenarioDeviceDriver.class, device));
	}
}
