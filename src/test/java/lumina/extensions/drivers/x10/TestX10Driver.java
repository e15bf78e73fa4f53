/*
 * Exercises a CM11AGateway without hardware: each test wires the gateway to a
 * VirtualTransportDriver over two LinkedBlockingQueues, where in carries bytes to the gateway and
 * out collects what it writes. A Trace script then plays the device side, pushing its hex tokens
 * into in and, at each "*", blocking on out for the gateway's next write. Tests call startup and
 * send before running the trace, let the gateway settle through waitUntilTestEnds, compare the
 * collected bytes with an expected array and finish with a time-poll exchange through checkIfIdle.
 */
package lumina.extensions.drivers.x10;

import java.util.Arrays;
import java.util.List;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import junit.framework.TestCase;

import lumina.extensions.drivers.x10.cm11a.CM11AGateway;
import lumina.network.ProtocolMessage;

public class TestX10Driver extends TestCase {
	
	/**
	 * A flag that makes the traces print more information for debugging.
	 */
	private static final boolean DEBUG_MODE = false;
	
	/**
	 * Test if a simple ON command can be sent and acknowledged correctly.
	 * @throws InterruptedException
	 * @throws IllegalArgumentException
	 */
    public void testOnCommand() throws InterruptedException, IllegalArgumentException
    {	
    	System.out.println("[Test] Testing ON Command with valid checksums.");
    	
		// Trace.run takes these in the opposite order (out first, then in), because from the
		// device side the gateway's output is its input.
		BlockingQueue<byte[]> in  = new LinkedBlockingQueue<byte[]>();
		BlockingQueue<byte[]> out = new LinkedBlockingQueue<byte[]>();
		VirtualTransportDriver vtdX10 = new VirtualTransportDriver(in, out);
		// Every test attaches the transport before startup, which starts the gateway's threads as
		// testShutdownEndsThreads checks.
		CM11AGateway x10 = new CM11AGateway();
		x10.setTransportDriver(vtdX10);
			
		X10Message onCommand = X10Message.turnOn(new X10NetworkAddress("A1"), x10);

		x10.startup();
		x10.send(onCommand);

    	// The first five tokens are the startup exchange shared by every test: the gateway writes
    	// 0xEB, 0xEB and 0x00, answered by 0xEB and 0x55. Then, after the gateway's pair 0x04,
    	// 0x66 the script replies 0x6A, their sum, receives 0x00 and sends 0x55, and repeats that
    	// for the pair 0x06, 0x62 with reply 0x68.
    	Trace test = new Trace("*,0xEB,*,0x55,*,*,*,0x6A,*," +
							 			 "0x55,*,*,0x68,*,0x55"
							  );
 
    	// Nine entries, matching the nine "*" tokens when each gateway write carries a single
    	// byte.
    	Byte[] expectedResponses = {(byte) 0xEB, (byte) 0xEB, (byte) 0x00, (byte) 0x04, (byte) 0x66,
								    (byte) 0x00, (byte) 0x06, (byte) 0x62, (byte) 0x00
								   };
    	// run blocks on out.take at every "*", so it returns only after the gateway has written
    	// once per star; a gateway that stays silent leaves the test waiting without limit.
    	List<Byte> cmds = test.run(out, in, DEBUG_MODE);
    	
    	// A bounded pause of at most 100 ms on the gateway's lock before comparing.
    	waitUntilTestEnds(x10, 100);
    	
		compareObtainedResponses(cmds, expectedResponses);
		
		// Passes only if, after the command, the gateway answers a fresh poll exchange with
		// exactly the bytes validateTimePoll expects.
		checkIfIdle(x10, in, out);
		
		System.out.println("[Test] Test Terminated! Everything is Ok!\n\n");
    }
    
    /**
     * Tests if the processor can send several turn-on commands back-to-back. It also tests
     * if the driver can do later switch between commands, by sending a turn-on and the a turn-off.
     * @throws InterruptedException
     * @throws IllegalArgumentException
     */
    public void testMultipleCommands() throws InterruptedException, IllegalArgumentException
    {
    	System.out.println("[Test] Testing multiples commands with valid checksums.");
    	
		BlockingQueue<byte[]> in  = new LinkedBlockingQueue<byte[]>();
		BlockingQueue<byte[]> out = new LinkedBlockingQueue<byte[]>();
		VirtualTransportDriver vtdX10 = new VirtualTransportDriver(in, out);
		CM11AGateway x10 = new CM11AGateway();
		x10.setTransportDriver(vtdX10);
			
		X10Message onCommand  = X10Message.turnOn(new X10NetworkAddress("A1"), x10);
		X10Message offCommand = X10Message.turnOff(new X10NetworkAddress("A1"), x10);

		
		x10.startup();
		x10.send(onCommand);
		// The same X10Message instance is sent twice, and the trace expects two identical
		// exchanges for it.
		x10.send(onCommand);
		x10.send(offCommand);
		x10.send(onCommand);
		// D5's address checksum is 0xA5, the byte of a time poll.
		x10.send(X10Message.turnOn(new X10NetworkAddress("D5"), x10));
		
		// One block per command in send order: two "*" for the address pair, its checksum reply, a
		// 0x00 answered by 0x55, then the same steps for the function pair.
		String traceString = "";
		traceString += "*,0xEB,*,0x55,*,";
		traceString += "*,*,0x6A,*," +
							 "0x55,*,*,0x68,*," +
							 "0x55,";
		traceString += "*,*,0x6A,*," +
							 "0x55,*,*,0x68,*," +
							 "0x55,";
		// This block answers the OFF command, whose function pair is 0x06, 0x63, so its checksum
		// reply is 0x69 rather than 0x68.
		traceString += "*,*,0x6A,*," +
							 "0x55,*,*,0x69,*," +
							 "0x55,";
		traceString += "*,*,0x6A,*," +
							 "0x55,*,*,0x68,*," +
							 "0x55,";
		// D5 block: the address pair 0x04, 0xA1 sums to 0xA5 and the function pair 0x06, 0xA2 sums
		// to 0xA8, so here 0xA5 arrives while the gateway awaits a checksum.
		traceString += "*,*,0xA5,*," +
							 "0x55,*,*,0xA8,*," +
							 "0x55";
		
		Trace test = new Trace(traceString);

    	// Three startup bytes plus six per command: 3 + 5 * 6 = 33 entries.
    	Byte[] expectedResponses = {(byte) 0xEB, (byte) 0xEB, (byte) 0x00, (byte) 0x04, (byte) 0x66,
							    	(byte) 0x00, (byte) 0x06, (byte) 0x62, (byte) 0x00,
							    	(byte) 0x04, (byte) 0x66, (byte) 0x00, (byte) 0x06,
							    	(byte) 0x62, (byte) 0x00,
							    	(byte) 0x04, (byte) 0x66, (byte) 0x00, (byte) 0x06, 
							    	(byte) 0x63, (byte) 0x00,
							    	(byte) 0x04, (byte) 0x66, (byte) 0x00, (byte) 0x06, 
							    	(byte) 0x62, (byte) 0x00,
							    	(byte) 0x04, (byte) 0xA1, (byte) 0x00, (byte) 0x06, 
							    	(byte) 0xA2, (byte) 0x00
    							};
    	
		List<Byte> cmds = test.run(out, in, DEBUG_MODE);
		
		// Five commands get a longer pause of up to 1000 ms.
		waitUntilTestEnds(x10, 1000);
		
		compareObtainedResponses(cmds, expectedResponses);
		
		checkIfIdle(x10, in, out);
		
		System.out.println("[Test] Test Terminated! Everything is Ok!\n\n");
    }

    /**
     * Test if a simple OFF command can be sent and acknowledged correctly.
	 * @throws InterruptedException
	 * @throws IllegalArgumentException
     */ 
    public void testOffCommand() throws InterruptedException, IllegalArgumentException
    {
    	System.out.println("[Test] Testing OFF Command with valid checksums.");
    	
		BlockingQueue<byte[]> in  = new LinkedBlockingQueue<byte[]>();
		BlockingQueue<byte[]> out = new LinkedBlockingQueue<byte[]>();
		VirtualTransportDriver vtdX10 = new VirtualTransportDriver(in, out);
		CM11AGateway x10 = new CM11AGateway();
		x10.setTransportDriver(vtdX10);
		
		X10Message offCommand = X10Message.turnOff(new X10NetworkAddress("A1"), x10);

		x10.startup();
		x10.send(offCommand);

    	// Same script as the ON test except the function pair is 0x06, 0x63 and its checksum reply
    	// is 0x69.
    	Trace test = new Trace("*,0xEB,*,0x55,*,*,*,0x6A,*," +
							 			 "0x55,*,*,0x69,*,0x55"
							  );
 
    	Byte[] expectedResponses = {(byte) 0xEB, (byte) 0xEB, (byte) 0x00, (byte) 0x04, (byte) 0x66,
								    (byte) 0x00, (byte) 0x06, (byte) 0x63, (byte) 0x00
								   };
    	List<Byte> cmds = test.run(out, in, DEBUG_MODE);
    	
    	waitUntilTestEnds(x10, 100);
    	
		compareObtainedResponses(cmds, expectedResponses);
		
		checkIfIdle(x10, in, out);
		
		System.out.println("[Test] Test Terminated! Everything is Ok!\n\n");
    }

    /**
     * Tests if the driver detects invalid checksums and retries automatically maximum 3 times. In
     * this test, the driver is subjected to 3 consecutive invalid checksums which are masked by 3 
     * additional repetitions of the message. The driver has to accept the message and finish the and
     * acknowledge received message.
	 * @throws InterruptedException
	 * @throws IllegalArgumentException
     */
    public void testAlmostFailingCommand() throws InterruptedException, IllegalArgumentException
    {
    	System.out.println("[Test] Testing a command with some invalid checksums.\n" +
    			"It is normal for some checksum warnings to show up during this test.");
    	
		BlockingQueue<byte[]> in  = new LinkedBlockingQueue<byte[]>();
		BlockingQueue<byte[]> out = new LinkedBlockingQueue<byte[]>();
		VirtualTransportDriver vtdX10 = new VirtualTransportDriver(in, out);
		CM11AGateway x10 = new CM11AGateway();
		x10.setTransportDriver(vtdX10);
			
		X10Message onCommand = X10Message.turnOn(new X10NetworkAddress("A1"), x10);

		x10.startup();
		x10.send(onCommand);

		// 21 = 3 startup bytes + 2 for the address pair + 3 × 2 retransmissions + 1 for 0x00, then
		// 2 + 3 × 2 + 1 again for the function pair.
		Byte[] expectedResponses = new Byte[21];
		
		String traceString = "*,0xEB,*,0x55,*,";
		// These two "*" collect the first sending of the address pair 0x04, 0x66.
		traceString += "*,*,";

		int offset = 0;
		expectedResponses[offset++] = (byte) 0xEB;
		expectedResponses[offset++] = (byte) 0xEB;
		expectedResponses[offset++] = (byte) 0x00;
		// first message
		expectedResponses[offset++] = (byte) 0x04;
		expectedResponses[offset++] = (byte) 0x66;
		
		// retransmit the command three times with a 0x99
		for (int i = 0; i < 3; i++)
		{
			// 0x99 differs from the pair's sum 0x6A, so the gateway sends the pair again, read by
			// this iteration's two "*".
			traceString += "0x99,*,";
			traceString += "*,";
			expectedResponses[offset++] = (byte) 0x04;
			expectedResponses[offset++] = (byte) 0x66;
		}
		
		// The fourth reply carries the correct sum, so the gateway moves on and writes 0x00,
		// answered with 0x55.
		traceString += "0x6A,*," +
				 			 "0x55,";
		// First sending of the function pair 0x06, 0x62, whose sum 0x68 the three following 0x99
		// replies again miss.
		traceString += "*,*,";

		// first message
		expectedResponses[offset++] = (byte) 0x00;
		expectedResponses[offset++] = (byte) 0x06;
		expectedResponses[offset++] = (byte) 0x62;
		
		// retransmit the command three times with a 0x99
		for (int i = 0; i < 3; i++)
		{
			traceString += "0x99,*,";
			traceString += "*,";
			expectedResponses[offset++] = (byte) 0x06;
			expectedResponses[offset++] = (byte) 0x62;
		}
		
		// Correct checksum after the three bad ones, then the final 0x00 answered by 0x55.
		traceString += "0x68,*,0x55";
		
		expectedResponses[offset++] = (byte) 0x00;
		
    	Trace test = new Trace(traceString);
 
    	List<Byte> cmds = test.run(out, in, DEBUG_MODE);
    	waitUntilTestEnds(x10, 3);
		compareObtainedResponses(cmds, expectedResponses);
		
		// current state of device should be "idle"
		checkIfIdle(x10, in, out);
		
		System.out.println("[Test] Test Terminated! Everything is Ok!\n\n");
    }

    /**
     * Tests if the driver stops retransmitting after having received a fourth consecutive invalid
     * checksum.
     * @throws InterruptedException
     * @throws IllegalArgumentException
     */
    public void testNonWorkingCommand() throws InterruptedException, IllegalArgumentException
    {
    	System.out.println("[Test] Testing a command with more than 3 invalid checksums.\n" +
    			"It is normal for some checksum warnings to show up.");
    	
		BlockingQueue<byte[]> in  = new LinkedBlockingQueue<byte[]>();
		BlockingQueue<byte[]> out = new LinkedBlockingQueue<byte[]>();
		VirtualTransportDriver vtdX10 = new VirtualTransportDriver(in, out);
		CM11AGateway x10 = new CM11AGateway();
		x10.setTransportDriver(vtdX10);
			
		X10Message onCommand = X10Message.turnOn(new X10NetworkAddress("A1"), x10);

		x10.startup();
		x10.send(onCommand);

		// 18 = 3 startup bytes + 2 for the first address pair + 3 × 2 retransmissions; nothing
		// after the third retransmission is collected.
		Byte[] expectedResponses = new Byte[18];
		
		String traceString = "*,0xEB,*,0x55,*,";
		traceString += "*,*,";

		int offset = 0;
		expectedResponses[offset++] = (byte) 0xEB;
		expectedResponses[offset++] = (byte) 0xEB;
		expectedResponses[offset++] = (byte) 0x00;
		// first message
		expectedResponses[offset++] = (byte) 0x04;
		expectedResponses[offset++] = (byte) 0x66;
		
		// retransmit the command three times with a 0x99
		for (int i = 0; i < 3; i++)
		{
			traceString += "0x99,*,";
			traceString += "*,";
			expectedResponses[offset++] = (byte) 0x04;
			expectedResponses[offset++] = (byte) 0x66;
		}
		
    	// The script stops after the third retransmission, so the next byte the gateway receives
    	// is the 0x77 sent by checkIfIdle; the test passes only if the gateway then writes 0x9B
    	// rather than the pair 0x04, 0x66 again.
    	Trace test = new Trace(traceString);
    	List<Byte> cmds = test.run(out, in, DEBUG_MODE);
    	waitUntilTestEnds(x10, 30);
		compareObtainedResponses(cmds, expectedResponses);
		checkIfIdle(x10, in, out);
		
		System.out.println("[Test] Test Terminated! Everything is Ok!\n\n");
    }
    
    /**
     * Plays an upload started by the device: after startup the script sends 0x5A unprompted, the
     * gateway answers once, and the script then pushes six more bytes without waiting for any
     * reply.
     */
    public void testDataPoll() throws InterruptedException, IllegalArgumentException {
    	
    	System.out.println("[Test] Testing a data poll request.");
    	
		BlockingQueue<byte[]> in  = new LinkedBlockingQueue<byte[]>();
		BlockingQueue<byte[]> out = new LinkedBlockingQueue<byte[]>();
		VirtualTransportDriver vtdX10 = new VirtualTransportDriver(in, out);
		CM11AGateway x10 = new CM11AGateway();
		x10.setTransportDriver(vtdX10);

		x10.startup();					// start all required threads
		
		String traceString = "*,0xEB,*,0x55,*," +
									 "0x5A,*," +
									 "0x05,0x04,0xE9,0xE5,0xE5,0x58";
		// Three startup bytes plus the single answer 0xC3 to 0x5A.
		Byte[] expectedResponses = {(byte) 0xEB, (byte) 0xEB, (byte) 0x00, (byte) 0xc3};
		
    	Trace test = new Trace(traceString);
    	List<Byte> cmds = test.run(out, in, DEBUG_MODE);
    	waitUntilTestEnds(x10, 100);
		compareObtainedResponses(cmds, expectedResponses);
		
		checkIfIdle(x10, in, out);
		
		System.out.println("[Test] Test Terminated! Everything is Ok!\n\n");
    }
    
    /**
     * The CM11A uploads the addresses before their function, and a DIM or BRIGHT's amount after it: each
     * address is reported to the host.
     */
    public void testDataPollReportsCommands() throws InterruptedException, IllegalArgumentException {
		BlockingQueue<byte[]> in  = new LinkedBlockingQueue<byte[]>();
		BlockingQueue<byte[]> out = new LinkedBlockingQueue<byte[]>();
		final List<String> reported = new ArrayList<String>();
		// The anonymous subclass records the text of each ProtocolMessage the gateway reports in
		// place of the default handling, so the test can read what the uploads decoded to.
		CM11AGateway x10 = new CM11AGateway() {
			@Override
			protected void notifyProtocolMessageReceived(final ProtocolMessage message) {
				reported.add(message.toString());
			}
		};
		x10.setTransportDriver(new VirtualTransportDriver(in, out));
		x10.startup();

		// Four uploads, each opened by 0x5A and acknowledged by one gateway write; run returns
		// once the last bytes are queued, not once they are processed, and checkIfIdle then blocks
		// until the gateway answers its poll.
		new Trace("*,0xEB,*,0x55,*," +
				"0x5A,*,0x04,0x04,0x66,0x6E,0x62," +
				"0x5A,*,0x05,0x04,0xE9,0xE5,0xE5,0x58," +
				"0x5A,*,0x04,0x02,0x66,0x64,0x10," +
				"0x5A,*,0x03,0x02,0xA5,0xA3").run(out, in, DEBUG_MODE);
		checkIfIdle(x10, in, out);
		// List equality compares element by element, so both the six reports and their order are
		// checked.
		assertEquals(Arrays.asList("ON A2", "ON A1", "BRIGHT B7 88", "BRIGHT B6 88", "DIM A1 16", "OFF D7"), reported);
    }

    /**
     * Shutting the gateway down ends the threads that its startup began.
     */
    public void testShutdownEndsThreads() throws InterruptedException {
		CM11AGateway x10 = new CM11AGateway();
		x10.setTransportDriver(new VirtualTransportDriver(new LinkedBlockingQueue<byte[]>(),
				new LinkedBlockingQueue<byte[]>()));
		// getAllStackTraces builds a new map on each call, so the later removeAll only trims this
		// local snapshot.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		x10.startup();
		Set<Thread> started = Thread.getAllStackTraces().keySet();
		// What remains are threads that appeared during startup; assertFalse requires startup to
		// have begun at least one.
		started.removeAll(before);
		assertFalse(started.isEmpty());

		x10.shutdown();
		for (Thread thread : started) {
			// join waits up to one second per thread, and a thread still alive after that fails
			// with its name as the message.
			thread.join(1000);
			assertFalse(thread.getName(), thread.isAlive());
		}
    }
    
    /**
     * Only the startup exchange precedes the poll here, so the poll exchange in validateTimePoll
     * is the main check.
     */
    public void testTimePoll() throws InterruptedException, IllegalArgumentException {
    	
    	System.out.println("[Test] Testing a time poll request.");

    	BlockingQueue<byte[]> in  = new LinkedBlockingQueue<byte[]>();
		BlockingQueue<byte[]> out = new LinkedBlockingQueue<byte[]>();
		VirtualTransportDriver vtdX10 = new VirtualTransportDriver(in, out);
		CM11AGateway x10 = new CM11AGateway();
		x10.setTransportDriver(vtdX10);
		
		x10.startup();					// start all required threads

		String traceString = "*,0xEB,*,0x55,*";
		Byte[] expectedResponses = {(byte) 0xEB, (byte) 0xEB, (byte) 0x00};
		
    	Trace test = new Trace(traceString);
    	List<Byte> cmds = test.run(out, in, DEBUG_MODE);
    	
		compareObtainedResponses(cmds, expectedResponses);
		
		// watch for time poll
		
		validateTimePoll(x10, in, out);
		
		// Runs after validateTimePoll, which has already paused on the lock once.
		waitUntilTestEnds(x10, 100);
    	
		System.out.println("[Test] Test Terminated! Everything is Ok!\n\n");
    }

    /**
     * Walks the received list, not the expected array: each received byte must equal the entry at
     * the same index, expected entries past the received count go unchecked, and the expected
     * array must be at least as long as the list.
     */
    private void compareObtainedResponses(final List<Byte> cmds, final Byte[] expectedResponses) {
    	for (int i = 0; i < cmds.size(); i++) {
    		assertEquals(cmds.get(i), expectedResponses[i]);
    	}
    }
    
    /**
     * Holds the lock's monitor as Object.wait requires, then sleeps until another thread notifies
     * on it or timeOut milliseconds pass; either way it returns normally, so it is a bounded pause
     * rather than a check, and a timeOut of 0 would wait without limit.
     */
    private void waitUntilTestEnds(final CM11AGateway x10, final long timeOut) throws InterruptedException {
    	synchronized (x10.waitingForInitialStateLock)
		{
			x10.waitingForInitialStateLock.wait(timeOut);
		}
    }
    
    /**
     * Idleness is judged only by the poll exchange that validateTimePoll runs.
     */
    private void checkIfIdle(final CM11AGateway x10,
    						 final BlockingQueue<byte[]> in,
    						 final BlockingQueue<byte[]> out)
    																throws InterruptedException,
    						IllegalArgumentException {
    	validateTimePoll(x10, in, out);
    }
    
    /**
     * Sends 0x77 then 0xA5 and collects seven gateway writes, which must be 0x9B followed by six
     * 0x00 bytes.
     */
    private void validateTimePoll(final CM11AGateway x10, 
    							  final BlockingQueue<byte[]> in,
    							  final BlockingQueue<byte[]> out)
    																throws InterruptedException,
    						IllegalArgumentException {
    	// current state of device should be "idle"
		String traceString = "0x77,0xA5,*,*,*,*,*,*,*";
		// Seven entries, one for each "*" in the script above.
		Byte[] expectedResponses = {(byte) 0x9B, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00,
				(byte) 0x00,
				(byte) 0x00
				};

    	Trace test = new Trace(traceString);
    	List<Byte> cmds = test.run(out, in, DEBUG_MODE);
    	waitUntilTestEnds(x10, 100);
		compareObtainedResponses(cmds, expectedResponses);
    }
}
