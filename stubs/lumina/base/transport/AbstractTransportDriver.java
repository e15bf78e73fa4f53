/* Stand-in for the host application (not in this repository): only what the X10 bundle calls. */
package lumina.base.transport;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lumina.base.properties.IPropertySet;

public abstract class AbstractTransportDriver implements ITransportDriver {
	private final List<MessageEventListener> listeners = new CopyOnWriteArrayList<MessageEventListener>();

	public abstract boolean isPortPresent();

	public abstract IPropertySet getPropertySet();

	public abstract String[] getExistingPortNames();

	protected abstract boolean openDriver();

	protected abstract boolean closeDriver();

	protected abstract OutputStream getDriverOutputStream();

	protected abstract int getDriverTimeout();

	/**
	 * Hands a byte that arrived to each listener.
	 */
	protected void notifyMessageReceived(final byte data) {
		for (MessageEventListener listener : listeners) {
			listener.receive(data);
		}
	}

	@Override
	public OutputStream getOutputStream() {
		return getDriverOutputStream();
	}

	@Override
	public void addMessageListener(final MessageEventListener listener) {
		listeners.add(listener);
	}

	@Override
	public boolean open() {
		return openDriver();
	}

	@Override
	public boolean close() {
		return closeDriver();
	}
}
