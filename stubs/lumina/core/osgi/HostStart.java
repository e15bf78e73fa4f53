/* Does the host application's part (not in this repository): starts the X10 bundle in an OSGi framework. */
package lumina.core.osgi;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import lumina.core.osgi.factories.DriverServiceFactory;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Starts a framework whose system bundle exports the host packages, installs and starts the bundle
 * jar given as the argument, prints the gateway of each registered factory, then stops the bundle.
 */
public final class HostStart {

	public static final String HOST_PACKAGES = "lumina.base.model,lumina.base.properties,lumina.base.transport,"
			+ "lumina.network,lumina.network.drivers,lumina.core.osgi.factories";

	public static Framework startFramework() throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, HOST_PACKAGES);
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString());
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		return framework;
	}

	public static void main(final String[] args) throws Exception {
		Framework framework = startFramework();
		BundleContext context = framework.getBundleContext();
		Bundle bundle = context.installBundle(new File(args[0]).toURI().toString());
		bundle.start();
		for (ServiceReference<?> reference : context.getServiceReferences(DriverServiceFactory.class.getName(), null)) {
			DriverServiceFactory factory = (DriverServiceFactory) context.getService(reference);
			System.out.println("gateway: " + factory.newGateway().getGatewayConnectionName());
		}
		bundle.stop();
		System.out.println("factories after stop: "
				+ (context.getServiceReferences(DriverServiceFactory.class.getName(), null) == null ? "none" : "some"));
		framework.stop();
		framework.waitForStop(0);
	}
}
