package lumina.extensions.drivers.x10;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;

import lumina.base.properties.IPropertySet;
import lumina.base.transport.AbstractTransportDriver;

/**
 * A virtual Transport driver service that provides the driver with an output and input stream
 * to operate with. The other end of the stream is some device emulator, thus no external device
 * is needed.
 * 
 */
public class VirtualTransportDriver extends AbstractTransportDriver {
	
	/**
	 * The output stream from the driver to the emulator.
	 */
	private BlockingQueue<byte[]> outputStream;
	
	/**
	 * The input stream from the emulator to the driver.
	 */
	private BlockingQueue<byte[]> inputStream;
	
	/**
	 * The thread that forwards the bytes from the emulator to the driver.
	 */
	private InputConsumer inputConsumer;
	
	/**
	 * Passes each byte of every queued array to notifyMessageReceived one at a time. The thread
	 * ends only when interrupted; an interrupt that arrives while forwarding takes effect at the
	 * next take.
	 */
	private class InputConsumer extends Thread {
		
		@Override
		public void run() {
			while (true) {
				try {
					for (byte b : inputStream.take()) {
						notifyMessageReceived(b);
					}
				} catch (InterruptedException e) {
					// thread should be stopped
					return;
				}
			}
		}
	}
	
	/**
	 * The constructor takes the queues shared with the emulator as parameters.
	 * @param in the input stream from the emulator
	 * @param out the output stream to the emulator
	 */
	public VirtualTransportDriver(final BlockingQueue<byte[]> in, final BlockingQueue<byte[]> out) {
		outputStream = out;
		inputStream = in;		
	}
	
	@Override
	public boolean isPortPresent() {
		return true;
	}
	
	@Override
	protected boolean openDriver() {
		// A second open returns false and keeps the running thread. closeDriver clears the field,
		// so a later open starts a new thread.
		if (inputConsumer == null) {
			inputConsumer = new InputConsumer();
			inputConsumer.start();
			return true;
		}
		else {
			return false;
		}
	}
	
	private boolean send(final byte[] message) {
		// add never blocks; on a bounded queue that is full it throws IllegalStateException.
		outputStream.add(message);
		return true;
	}
	
	@Override
	protected boolean closeDriver() {
		if (inputConsumer == null) {
			return false;
		} else {
			inputConsumer.interrupt();
			inputConsumer = null;
			return true;
		}
	}

	/**
	 * @return always return "null"
	 */
	@Override
	public IPropertySet getPropertySet() {
		return null;
	}

	@Override
	protected OutputStream getDriverOutputStream() {
		// Returns a new stream on every call, and all of them write to the same queue.
		return new VirtualOutputStream(this);
	}

	@Override
	protected int getDriverTimeout() {
		return 0;
	}

	@Override
	public String[] getExistingPortNames() {
		return null;
	}

	/**
	 * OutputStream that works with the virtual transport driver
	 * 
	 */
	private class VirtualOutputStream extends OutputStream {
		
		private final VirtualTransportDriver driver;
		
		public VirtualOutputStream(final VirtualTransportDriver driver) {
			this.driver = driver;
		}
		
		@Override
		public void write(int b) throws IOException {
			// Each single-byte write becomes its own queued array, so a Trace "*" receives one
			// byte. OutputStream's write(byte[], int, int) also goes through this method, one byte
			// at a time.
			driver.send(new byte[] {(byte)b});
		}
		
		@Override
		public void write(byte[] b) throws IOException {
			// The array is queued without copying, so later changes by the caller show up on the
			// reading side.
			driver.send(b);
		}
	}

}
