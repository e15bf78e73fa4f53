/* Stand-in for the host application (not in this repository): only what the X10 bundle calls. */
package lumina.base.properties;

public class Property {
	private Object value;

	public void setValue(final Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
