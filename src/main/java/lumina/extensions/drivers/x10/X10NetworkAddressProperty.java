package lumina.extensions.drivers.x10;

import lumina.base.properties.Property;

/**
 * A property that holds an X10 address, set from its text.
 */
public class X10NetworkAddressProperty extends Property {

	public void setValue(final String address) {
		super.setValue(X10NetworkAddress.parseAddress(address));
	}
}
