/* Stand-in for the host application (not in this repository): only what the X10 bundle calls. */
package lumina.base.transport;

import java.io.OutputStream;

public interface ITransportDriver {
	interface MessageEventListener {
		void receive(int data);

		void error();
	}

	OutputStream getOutputStream();

	void addMessageListener(MessageEventListener listener);

	boolean open();

	boolean close();
}
