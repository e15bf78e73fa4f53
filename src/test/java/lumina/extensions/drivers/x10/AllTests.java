/*
 * Collects the X10 driver, network address and bundle test classes into one JUnit 3 suite named
 * after this class.
 */
package lumina.extensions.drivers.x10;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {

	public static Test suite() {
		TestSuite suite = new TestSuite(AllTests.class.getName());
		suite.addTestSuite(TestX10Driver.class);
		suite.addTestSuite(TestX10NetworkAddress.class);
		suite.addTestSuite(TestX10Bundle.class);
		return suite;
	}
	
}
