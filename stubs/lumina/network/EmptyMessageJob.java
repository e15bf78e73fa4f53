/* Stand-in for the host application (not in this repository): only what the X10 bundle calls. */
package lumina.network;

public final class EmptyMessageJob extends ProtocolMessageJob {
	private static final EmptyMessageJob DEFAULT_INSTANCE = new EmptyMessageJob();

	public static EmptyMessageJob getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
}
