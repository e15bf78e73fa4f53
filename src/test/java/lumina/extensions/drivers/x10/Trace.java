package lumina.extensions.drivers.x10;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * Driver tracer, allows output testing and input control.<br>
 * The test accepts messages as follows:<br>
 * "0x12,0x34,0xFE,0xCD"<br>
 * Followed by the "*" command which means "Here the driver is expected to reply". 
 * Multiple commands are also supported.
 * The messages must always have the "0x" prefix before them.<br>
 * For reference, the checksum should always be the last byte.<br>
 *
 */
public class Trace {

	private String traceScript;
	/**
	 * Bytes accumulate across calls to run on one instance, which is why each test builds a new
	 * Trace.
	 */
	private List<Byte> receivedBytes = new ArrayList<Byte>();
	
	public Trace(final String trace) {
		traceScript = trace;
	}
	
	/**
	 * 
	 * @param in - input stream from driver
	 * @param out - output stream to driver
	 * @param isVerbose - output information when sending commands
	 * @return List of received bytes from driver
	 * @throws InterruptedException
	 * @throws IllegalArgumentException
	 */
	public List<Byte> run(final BlockingQueue<byte[]> in, final BlockingQueue<byte[]> out,
			final boolean isVerbose) throws InterruptedException, IllegalArgumentException {
		
		// The split does no trimming, so a token such as " 0x12" fails the length check in
		// parseString.
		String[] tokens = traceScript.split(",");
		
		for (String token: tokens) {
			if (token.equals("*")) {
				// wait for input from driver (output from Trace)
				for (Byte b : in.take()) {
					receivedBytes.add(b);
					if (isVerbose) {
						System.out.println("[Trace] Received from X10Protocol: 0x" + String.format("%02x", b));
					}
				}
			} else {
				out.add(new byte[] {parseString(token)});
				if (isVerbose) {
					System.out.println("[Trace] Sent to X10Protocol: " + token);
				}
			}
		}
		
		return receivedBytes;
	}
	
	/**
	 * Tests if the given string "s" is a valid representation of a byte in hexadecimal
	 * format, and convert it from String to byte.
	 * @param s
	 * @return The hex byte inside "s".
	 * @throws IllegalArgumentException
	 */
	private byte parseString(String s) throws IllegalArgumentException
	{
		if(!s.startsWith("0x") || s.length() != 4)
			throw new IllegalArgumentException("Message should start with a 0x and should be a byte long hexadecimal. " +
												"Example: 0x12, 0xFF, 0x00");
		// Upper- or lower-case hex digits are accepted, and values above 0x7F wrap to a negative
		// byte: 0xEB becomes -21.
		return  (byte)Integer.parseInt(s.substring(2), 16);
	}
	
}
