package lumina.extensions.drivers.x10;

import junit.framework.TestCase;

import lumina.network.NetworkAddress;
import lumina.network.sandbox.TesterOnOffIntensityDevice;

public class TestX10NetworkAddress extends TestCase {

	public void testByteArray() {
		// House code 'A' is stored as 0 in the first byte, and the unit number goes into the
		// second byte unchanged.
		X10NetworkAddress address = new X10NetworkAddress('A', 2);
		byte [] array = address.getBytes();
		assertEquals(0, array[0]);
		assertEquals(2, array[1]);
		assertEquals(0, array[2]);
		assertEquals(0, array[3]);
	}

	public void testToString() {
		X10NetworkAddress addressNormal = new X10NetworkAddress('A', 1);
		assertEquals("A1", addressNormal.toString());
		
		// The undefined address prints as house A with unit 0.
		X10NetworkAddress addressError = X10NetworkAddress.UNDEFINED_ADDRESS;
		assertEquals("A0", addressError.toString());
	}

	public void testParse() {
		X10NetworkAddress addressShort = X10NetworkAddress.parseAddress("A2");
		assertTrue(addressShort.equals(new X10NetworkAddress('A', 2)));
		
		// Spaces around the house code and the unit are tolerated, and input that does not parse
		// yields UNDEFINED_ADDRESS instead of throwing.
		X10NetworkAddress addressLong  = X10NetworkAddress.parseAddress(" B  2");
		assertTrue(addressLong.equals(new X10NetworkAddress('B', 2)));
		
		X10NetworkAddress addressUndef = X10NetworkAddress.parseAddress("-1:2");
		assertTrue(addressUndef.equals(X10NetworkAddress.UNDEFINED_ADDRESS));		
	}
	
	/**
	 * This method tests if the type conversion is successful for this class.
	 * The conversion is done by the method {@link X10NetworkAddressProperty#setValue(String)}.
	 */
	public void testX10NetworkPropertyIntegration()
	{
		X10NetworkAddressProperty p = new X10NetworkAddressProperty();
		p.setValue("A1");
		assertEquals("A1", p.toString());	// p must call setValue before accessing its value
	}
	
	/**
	 * Tests if the integration of the {@link X10NetworkAddress} class with the 
	 * generic {@link X10OnOffIntensityDriver} class is successful.
	 */
	public void testX10OnOffDriverIntegration()
	{
		TesterOnOffIntensityDevice device = new TesterOnOffIntensityDevice();
		X10OnOffIntensityDriver driver = new X10OnOffIntensityDriver(device);
		// The driver must return the same X10 address it was given.
		driver.setAddresses(new NetworkAddress[]{ new X10NetworkAddress('A', 1) });

		NetworkAddress na = driver.getAddress();
		assertEquals("A1", na.toString());	// compare the X10-formatted address
	}
}
