/* Stand-in for the host application (not in this repository): only what the X10 bundle calls. */
package lumina.network;

public class ProtocolMessageJob {
}
