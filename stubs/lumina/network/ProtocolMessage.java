/* Stand-in for the host application (not in this repository): only what the X10 bundle calls. */
package lumina.network;

/**
 * A new message is waiting; sending it leaves it executed, in error or unimplemented.
 */
public class ProtocolMessage {
	private enum State { WAITING, EXECUTED, ERROR, UNIMPLEMENTED }

	private volatile State state = State.WAITING;

	public boolean isWaiting() {
		return state == State.WAITING;
	}

	public void setExecuted() {
		state = State.EXECUTED;
	}

	public void setError() {
		state = State.ERROR;
	}

	public void setUnimplemented() {
		state = State.UNIMPLEMENTED;
	}
}
