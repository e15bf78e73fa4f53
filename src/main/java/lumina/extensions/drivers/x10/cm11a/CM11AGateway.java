package lumina.extensions.drivers.x10.cm11a;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import lumina.base.model.Area;
import lumina.base.model.IDeviceDriverFactory;
import lumina.base.properties.IPropertySet;
import lumina.base.transport.ITransportDriver;
import lumina.extensions.drivers.x10.X10DriverFactory;
import lumina.extensions.drivers.x10.X10Message;
import lumina.extensions.drivers.x10.X10NetworkAddress;
import lumina.network.EmptyMessageJob;
import lumina.network.InstrumentedNetworkDriver;
import lumina.network.NetworkAddress;
import lumina.network.ProtocolMessage;
import lumina.network.ProtocolMessageJob;

public class CM11AGateway extends InstrumentedNetworkDriver {
	
	private static final boolean DEBUG_MODE = false;

	private enum X10States {
		IDLE,
		AWAIT_ADDR_CHECKSUM,
		AWAIT_READY_TO_SEND_FUNCTION,
		AWAIT_FUNC_CHECKSUM,
		CLOSE_CONNECTION,
		AWAIT_LENGTH,
		AWAIT_FUNCTION_OR_ADDRESS_MASK,
		RECEIVING_INCOMMING_DATA,
		AWAIT_RINGINDICATORSET_CHECKSUM,
		AWAIT_RINGINDICATORUNSET_CHECKSUM,
		RECEIVING_STATUS_RESPONSE
	}
	
	private static final IDeviceDriverFactory X10_DRIVER_FACTORY = new X10DriverFactory();
	private static final String GATEWAY_NAME = "CM11A (X10)";

	public String getExtensionId() {
		return GATEWAY_NAME;
	}

	/**
	 * This methods prints strings to the console if we are in debug mode.
	 * Otherwise these messages are ignored.
	 */
	private void printToDebugConsole(String message) {
		if (DEBUG_MODE) {
			System.out.println("[CM11AGateway] " + message);
		}
	}

	/**
	 * This methods prints error messages to the console.
	 */
	private void printError(String message) {
		System.out.println("[CM11AGateway] ERROR: " + message);
	}

	private volatile X10States currentState = X10States.IDLE;
	public static final int MAXIMUM_NUMBER_OF_RETRIALS = 3;
	private static final int STATUS_RESPONSE_LENGTH = 14;
	private int currentNumberOfRetrials = 0;
	private static final int MAX_MESSAGE_LENGTH = 10;
	private DataOutputStream toX10;
	private static final String CM11_MESSAGE_IO_THREAD_NAME = "X10 Message Arrival Notifier";

	
	/**
	 * This class executes at least one blocking I/O operation and needs to be
	 * executed in a dedicated thread. This runnable handles all the
	 * transmitting logic for sending commands to the X10 device.
	 */
	private class CommandSenderThread extends Thread {
		private BlockingQueue<X10Message> commandsToSend = new LinkedBlockingQueue<X10Message>();
		private X10Message currentMessage;

		private X10Message getCurrentMessage() {
			return this.currentMessage;
		}

		public void send(X10Message command) {
			this.commandsToSend.add(command);
		}
		
		private void notifyMessageSent() {
			notifyCommandSent(currentMessage);
		}
		
		/**
		 * Threads waits for new commands to send.
		 */
		CommandSenderThread() {
			super(CM11_MESSAGE_IO_THREAD_NAME);
		}

		@Override
		public void run() {
			waitingForTheNextMessageToSend();
		}

		private boolean sendRingIndicatorSet() {
			this.sendMessage((short) 0xEB, false);
			setCurrentState(X10States.AWAIT_RINGINDICATORSET_CHECKSUM);
			return true;
		}

		private boolean sendRingIndicatorUnset() {
			this.sendMessage((short) 0xDB, false);
			setCurrentState(X10States.AWAIT_RINGINDICATORUNSET_CHECKSUM);
			return true;
		}

		private void waitingForTheNextMessageToSend() {
			X10Message candidateMessage;

			try {
				// Under the lock so receive() cannot handle the checksum byte before the state is
				// AWAIT_ADDR_CHECKSUM; the address is written first and the state set second, and
				// neither step is seen alone.
				while (true) {
					
					//wait for the next message to become available
					candidateMessage = commandsToSend.take();
					
					//wait for the gateway to become ready to receive a message
					synchronized (waitingForInitialStateLock) {
						while (currentState != X10States.IDLE) {
							// Woken by the notifyAll at the end of receive() once the state
							// returns to IDLE.
							waitingForInitialStateLock.wait();
						}

						//now its time to send a command
						currentMessage = candidateMessage;
						
						printToDebugConsole("\n\nSending new x10 command: " + 
								candidateMessage.toString() + "\n");

						// One counter serves both the address and the function phase; a matching
						// checksum resets it to zero.
						currentNumberOfRetrials = 0; //reset count for new message
						
						sendAddress();
						setCurrentState(X10States.AWAIT_ADDR_CHECKSUM);
					}
				}
			} catch (InterruptedException e) {
				printError("Thread exited unexpectedly.");
			}
		}
		
		/**
		 * Seven single bytes: the 0x9b header followed by six zeros.
		 */
		private void sendTime(){
			//time header followed by zeroed time fields
			this.sendMessage(new short[]{0x9b, 0, 0, 0, 0, 0, 0}, false);
		}
		
		private void sendRequestStatus(){
			
			setCurrentState(X10States.RECEIVING_STATUS_RESPONSE);
			this.sendMessage((short) 0x8B, false);
		}

		/**
		 * Nothing is written once the message is no longer waiting, but callers still advance the
		 * state.
		 */
		private void sendAddress() {
			CM11ACommandByteRepresentation representation;
			representation = new CM11ACommandByteRepresentation(currentMessage);
			if(currentMessage.isWaiting())
				this.sendMessage(representation.getAddressPart(), true);
		}

		private void sendPCReady() {
			this.sendMessage((short) 0xC3, false);
		}

		private void sendOk() {
			this.sendMessage((short) 0x00, false);
		}

		private void sendFunction() {
			CM11ACommandByteRepresentation representation;
			representation = new CM11ACommandByteRepresentation(currentMessage);
			if(currentMessage.isWaiting())
				this.sendMessage(representation.getFunctionPart(), true);
		}

		/**
		 * A complete message is written as two bytes, high byte first as writeShort does.
		 * Otherwise only the low byte is written. An IOException is printed and not passed on.
		 */
		private void sendMessage(short cmd, boolean isCompleteMessage) {
			try {
				if (isCompleteMessage) {
					toX10.writeShort(cmd);
					printToDebugConsole("Sent: " + byteToHexString((byte) (cmd >> 8))); //debug code
					printToDebugConsole("Sent: " + byteToHexString((byte) cmd));
				} else {
					toX10.writeByte(cmd);
					printToDebugConsole("Sent: " + byteToHexString((byte) cmd));
				}
				
				toX10.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		private void sendMessage(short[] cmds, boolean isCompleteMessage) {
			for(short cmd : cmds)
				this.sendMessage(cmd, isCompleteMessage);
		}
	}
	
	/**
	 * This class handles the bytes received from the X10 gateway.
	 * Most actions taken by this listener imply also a communication
	 * with the CommandSenderThread for achieving synchronization (using different
	 * wait/notify phases) and exchanging status information.
	 * The handling received message is implemented as finite state machine.
	 */
	private class ByteMessagesListener implements ITransportDriver.MessageEventListener {

		private int messageLength;
		private byte[] messageData;
		private boolean[] functionFlags;
		private byte functionOrAddressMask;
		private byte countOfReceivedMessageParts = 0;
		private boolean connectionProblemPrefixSeen = false;
		
		public void error() {
			
		}
		
		public void receive(int i) {
			byte next = (byte) i;
			synchronized (waitingForInitialStateLock) {
				printToDebugConsole("Received: " + byteToHexString(next));
				
				// 0xA5 in IDLE is a time poll, handled before the switch: the time is sent, the state
				// is unchanged, and no waiting sender is woken. In other states it is a checksum or data.
				if(next == (byte) 0xA5 && currentState == X10States.IDLE){
					sendCurrentTime();
					return;
				}
				
				switch (currentState) {

				// 0x5A from the gateway is answered with 0xC3, and the next byte is read as the
				// incoming message length.
				case IDLE:
					switch (next) {
					case (byte) 0x5A:
						commandSender.sendPCReady();
						setCurrentState(X10States.AWAIT_LENGTH);
						break;
					case (byte) 0x66:
					case (byte) 0xFE:
						if (handleDataError(next)) {
							setCurrentState(X10States.IDLE);
						}
						break;
					default:
						connectionProblemPrefixSeen = false; //reset status in order to recover from error
						setCurrentState(X10States.IDLE);
						break;
					}
					break;

				case AWAIT_ADDR_CHECKSUM:
					if (validateAddressChecksum(next)) {
						setCurrentState(X10States.AWAIT_READY_TO_SEND_FUNCTION);
					} else {
						if (!canRetry()) {
							commandSender.getCurrentMessage().setError();
							setCurrentState(X10States.IDLE);
							break;
						}
						printToDebugConsole("*** Try sending address again! ***");
						commandSender.sendAddress();
					}
					break;

				case AWAIT_READY_TO_SEND_FUNCTION:
					if (confirmReadyAndSendFunction(next)) {
						setCurrentState(X10States.AWAIT_FUNC_CHECKSUM);
					} else {
						commandSender.getCurrentMessage().setError();
						setCurrentState(X10States.IDLE);
					}
					break;

				case AWAIT_FUNC_CHECKSUM:
					if (validateFunctionChecksum(next)) {
						setCurrentState(X10States.CLOSE_CONNECTION);
					} else {
						if (!canRetry()) {
							commandSender.getCurrentMessage().setError();
							setCurrentState(X10States.IDLE);
							break;
						}
						printToDebugConsole("*** Try sending function again! ***");
						commandSender.sendFunction();
					}
					break;

				case CLOSE_CONNECTION:
					if (validateReady(next)) {

					} else {
					    if(commandSender.getCurrentMessage().isWaiting())
						    commandSender.getCurrentMessage().setExecuted();
					}
					setCurrentState(X10States.IDLE);
					break;

				case AWAIT_LENGTH:
					if (handleMessageLength(next)) {
						setCurrentState(X10States.AWAIT_FUNCTION_OR_ADDRESS_MASK);
					} else {
						setCurrentState(X10States.IDLE);
					}
					break;

				case AWAIT_FUNCTION_OR_ADDRESS_MASK:
					storeFunctionOrAddressMask(next);
					setCurrentState(X10States.RECEIVING_INCOMMING_DATA);
					break;

				case RECEIVING_INCOMMING_DATA:
					if (handleIncommingData(next)) {
						setCurrentState(X10States.IDLE);
					}
					break;
					
				// A matching echo counts as the gateway being found. The 0x00 acknowledgement is
				// then sent and the final byte is handled in CLOSE_CONNECTION.
				case AWAIT_RINGINDICATORSET_CHECKSUM:
					if (validateRingIndicatorSetChecksum(next)) {
						setCurrentState(X10States.CLOSE_CONNECTION);
						notifyGatewayFound();
						commandSender.sendOk();
					} else {
						if (!canRetry()) {
							setCurrentState(X10States.IDLE);
							break;
						}
						printToDebugConsole("*** Try sending ring indicator set again! ***");
						commandSender.sendRingIndicatorSet();
					}
					break;
					
				case AWAIT_RINGINDICATORUNSET_CHECKSUM:
					if (validateRingIndicatorUnsetChecksum(next)) {
						setCurrentState(X10States.CLOSE_CONNECTION);
						commandSender.sendOk();
					} else {
						if (!canRetry()) {
							setCurrentState(X10States.IDLE);
							break;
						}
						printToDebugConsole("*** Try sending ring indicator unset again! ***");
						commandSender.sendRingIndicatorUnset();
					}
					break;
					
				case RECEIVING_STATUS_RESPONSE:
					if (handleRequestStatusResponse(next)) {
						setCurrentState(X10States.IDLE);
					}
					break;
					
				default:
					setCurrentState(X10States.IDLE);
				}
				
				// Wakes the sender thread blocked in waitingForInitialStateLock.wait() whenever a
				// byte leaves the state machine at IDLE.
				if(currentState == X10States.IDLE)
					waitingForInitialStateLock.notifyAll(); //wake up the sender waiting for the idle state
			}
		}
		
		private boolean handleRequestStatusResponse(byte next){
			messageData = new byte[STATUS_RESPONSE_LENGTH];
			messageData[countOfReceivedMessageParts++] = next;
			
			if (countOfReceivedMessageParts > STATUS_RESPONSE_LENGTH-1) {
				parseStatusResponse();
				return true;
			}
			return false;
		}
		
		/**
		 * Reads the buffer from the last index backwards, so fields print in the reverse of their
		 * arrival order.
		 */
		private void parseStatusResponse(){
			int pos = STATUS_RESPONSE_LENGTH-1;
			
			printToDebugConsole("Battery Timer: " + byteToHexString(messageData[pos--]) + " " + byteToHexString(messageData[pos--]));
			printToDebugConsole("Current Time (seconds): " + byteToHexString(messageData[pos--]));
			printToDebugConsole("Current Time (minutes): " + byteToHexString(messageData[pos--]));
			printToDebugConsole("Current Time (hours): " + byteToHexString(messageData[pos--]));
			printToDebugConsole("Current Year Day: " + byteToHexString(messageData[pos--]));
			printToDebugConsole("Day Mask: " + byteToHexString(messageData[pos--]));
			printToDebugConsole("Monitored House Code: " + byteToHexString(messageData[pos--]));
			printToDebugConsole("Firmware Revision: " + byteToHexString(messageData[pos--]));
			printToDebugConsole("Currently Addressed Monitored Devices: " + byteToHexString(messageData[pos--]) + byteToHexString(messageData[pos--]));
			printToDebugConsole("ON/OFF Status of Monitored Devices: " + byteToHexString(messageData[pos--]) + byteToHexString(messageData[pos--]));
			printToDebugConsole("Dim Status of Monitored Devices: " + byteToHexString(messageData[pos--]) + byteToHexString(messageData[pos--]));
		}

		private void storeFunctionOrAddressMask(byte value) {
			functionOrAddressMask = value;
			countOfReceivedMessageParts = 0;
		}

		/**
		 * Bit i of the mask, read from the lowest bit, flags data byte i as a function byte.
		 * Example: mask 0x02 with three bytes makes byte 1 a function and bytes 0 and 2 addresses.
		 * Functions are dispatched only after the last byte arrives.
		 */
		private boolean handleIncommingData(byte newData) {
			messageData[countOfReceivedMessageParts] = newData;
			functionFlags[countOfReceivedMessageParts] = 
					(functionOrAddressMask % 2 != 0);
			functionOrAddressMask >>= 1;
			countOfReceivedMessageParts++;

			if (countOfReceivedMessageParts == messageData.length) {
				for (int i = 0; i < messageData.length; i++) {
					if (functionFlags[i])
						handleFunctionMessage(messageData, functionFlags, i);
				}
				countOfReceivedMessageParts = 0;
				return true;
			}
			return false;
		}

		/**
		 * Accepts a length byte of 1 to 9. Bytes of 0x80 and above are negative as a Java byte and
		 * are rejected. Example: length 4 allocates three data slots.
		 */
		private boolean handleMessageLength(byte messageLength) {
			this.messageLength = messageLength;
			boolean messageLengthOk  = (this.messageLength > 0) && (this.messageLength < MAX_MESSAGE_LENGTH);
			if (messageLengthOk) {
				//minus one because we don't read the length part any more
				messageData = new byte[this.messageLength - 1];
				functionFlags = new boolean[this.messageLength - 1];

				return true;
			} else {
				printError("INVALID MESSAGE LENGTH!");
				return false;
			}
		}

		/**
		 * Returns true only for 0xFE when the byte before it was 0x66 or 0xFE. Any other byte in
		 * IDLE clears the flag. The state stays IDLE either way.
		 */
		private boolean handleDataError(byte errorPacket) {

			if (errorPacket == (byte) 0xFE && connectionProblemPrefixSeen == true) {
				connectionProblemPrefixSeen = false;
				return true;
			} else {
				connectionProblemPrefixSeen = true;
				return false;
			}
		}
		
		private void sendCurrentTime(){
			commandSender.sendTime();
		}

		private boolean validateReady(byte readyByte) {
			if (readyByte == (byte) 0x55) {
				return true;
			} else {
				printError("Ready packet expected!");
				return false;
			}
		}

		/**
		 * The sent notification is raised as soon as the function bytes are written, before their
		 * checksum comes back.
		 */
		private boolean confirmReadyAndSendFunction(byte newData) {
			if (newData == (byte) 0x55) {
				commandSender.sendFunction();
				commandSender.notifyMessageSent(); //notify that this message is now sent into the network
			} else {
				printError("READY BYTE EXPECTED!");
				return false;
			}
			return true;
		}

		/**
		 * On a match the 0x00 acknowledgement is written before the state moves on, so the next
		 * byte received is the reply to it.
		 */
		private boolean validateFunctionChecksum(byte functionCheckSum) {
			if (functionCheckSum == getChecksum(new CM11ACommandByteRepresentation(
					commandSender.getCurrentMessage()).getFunctionPart())) {
				commandSender.sendOk();
				currentNumberOfRetrials = 0;
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * The ring indicator reply is checked against the echoed command byte itself, not a
		 * computed checksum.
		 */
		private boolean validateRingIndicatorSetChecksum(byte newData) {
			if (newData == (byte) 0xEB) {
				currentNumberOfRetrials = 0;
				return true;
			} else {
				return false;
			}
		}
		
		private boolean validateRingIndicatorUnsetChecksum(byte newData) {
			if (newData == (byte) 0xDB) {
				currentNumberOfRetrials = 0;
				return true;
			} else {
				return false;
			}
		}

		private boolean validateAddressChecksum(byte addressCheckSum) {
			if (addressCheckSum == getChecksum(new CM11ACommandByteRepresentation(
					commandSender.getCurrentMessage()).getAddressPart())) {
				commandSender.sendOk();
				currentNumberOfRetrials = 0;
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Allows three resends after the first try: the counter moves 0 to 1 to 2 to 3 and returns
		 * true each time, so a fourth mismatch gives false.
		 */
		private boolean canRetry() {
			if (currentNumberOfRetrials >= MAXIMUM_NUMBER_OF_RETRIALS) {
				printError("INVALID ADDRESS CHECKSUM!");
				return false;
			} else {
				currentNumberOfRetrials++;
				return true;
			}
		}

		/**
		 * Perform action based on a function message received from a X10 gateway.
		 * Starting from the complete message received from the gateway and the
		 * index of the function. The code will bail out if it needs to index 
		 * past the length of the message. This is why this method receives the
		 * complete array as value, and especially the flags array
		 * which contains information about what parts of the message contain
		 * address and function bytes.
		 */
		private void handleFunctionMessage(byte[] messageData,
				boolean[] functionFlags, int functionIndex) {

			byte function = messageData[functionIndex];
			int dimmerStepsOrBrightness;
			
			switch (CM11ACommandByteRepresentation.getFunction(function)) {
			case 0:
				notifyProtocolMessageReceived(X10Message.allUnitsOff(CM11AGateway.this));
				break;

			case 1:
				notifyProtocolMessageReceived(X10Message.allLightsOn(CM11AGateway.this));
				break;

			// Every address byte before the function is switched on, back to the start or the
			// previous byte flagged as a function.
			case 2:
				//build a message for every address:
				for(int i = functionIndex - 1; i >= 0; i--) {
					if(functionFlags[i])
						//the bytes before it belong to the previous function
						break;
						
					notifyProtocolMessageReceived(X10Message.turnOn(
							new X10NetworkAddress(messageData[i]), CM11AGateway.this));
				}
				break;

			case 3:
				for(int i = functionIndex - 1; i >= 0; i--) {
					if(functionFlags[i])
						break;
						
					notifyProtocolMessageReceived(X10Message.turnOff(
							new X10NetworkAddress(messageData[i]), CM11AGateway.this));
				}
				break;

			// Here the byte after the function holds the step count.
			case 4:
				dimmerStepsOrBrightness = messageData[functionIndex + 1];
				for(int i = functionIndex - 1; i >= 0; i--) {
					if(functionFlags[i])
						break;
						
					notifyProtocolMessageReceived(X10Message.dimToLevel(
							new X10NetworkAddress(messageData[i]), dimmerStepsOrBrightness, CM11AGateway.this));
				}
				break;

			case 5:
				//messageData[functionIndex + 1] contains the number of dim or brightness steps
				dimmerStepsOrBrightness = messageData[functionIndex + 1];
				for(int i = functionIndex - 1; i >= 0; i--) {
					if(functionFlags[i])
						break;
						
					notifyProtocolMessageReceived(X10Message.brightToLevel(
							new X10NetworkAddress(messageData[i]), dimmerStepsOrBrightness, CM11AGateway.this));
				}
				break;

			case 6:
				notifyProtocolMessageReceived(X10Message.allLightsOff(CM11AGateway.this));
				break;

			default:
				break;
			}
		}

		/**
		 * Sums the high and low byte of the packet and keeps the low eight bits. Example: 0x0466
		 * gives 0x04 + 0x66 = 0x6A.
		 */
		private byte getChecksum(short packet) {
			byte messageHeader = (byte) ((packet >> 8) & 0xFF);
			byte messageCode = (byte) (packet & 0xFF);
			return (byte) ((messageHeader + messageCode) & 0xFF);
		}

	}

	private void printStateTransition(X10States oldState, X10States newState) {
		printToDebugConsole("[State] " + oldState + " -" + "> " + newState);
	}

	private void setCurrentState(X10States newState) {
		currentState = newState;
	}
	ByteMessagesListener messageReceiver;
	CommandSenderThread commandSender;

	@Override
	public void beforeStartup(ITransportDriver transportDriver) {
		super.beforeStartup(transportDriver);
		toX10 = new DataOutputStream(transportDriver.getOutputStream());
		
		if(messageReceiver == null)
			messageReceiver = new ByteMessagesListener();
		
		transportDriver.addMessageListener(messageReceiver);

		if(commandSender == null)
			commandSender = new CommandSenderThread();
		commandSender.start();
	}
	
	@Override
	protected void beforeShutdown(ITransportDriver transportDriver) {
		if (commandSender != null)	
		{
			// Interrupting ends take() or wait() with InterruptedException, which leaves the
			// sender loop.
			commandSender.interrupt();
			commandSender = null;
		}
		
		super.beforeShutdown(transportDriver);
	}

	public Object waitingForInitialStateLock = new Object();

	public CM11AGateway() {
		super(GATEWAY_NAME);
	}

	//The X10 gateway program doesn't seem to support area scan
	
	public NetworkAddress getNetworkAddress(int i) {
		// Returns null because area scanning is unsupported, and getMaxAreaNumber reports zero
		// areas.
		return null;
	}

	protected int getMaxAreaNumber() {
		return 0;
	}

	public String getGatewayConnectionName() {
		return GATEWAY_NAME;
	}

	public IDeviceDriverFactory getDriverFactory() {
		return X10_DRIVER_FACTORY;
	}

	public ProtocolMessageJob requestAreaScan(Area area) {
		return EmptyMessageJob.getDefaultInstance();
	}

	
	/**
	 * Note: CM11A communicates with the PC using a serial connection.
	 * The default settings of the serial connection are:
	 * 4800bps, 8 data bits, 1 stop bit, no parity
	 */
	public void setDefaultTransportDriverSettings(IPropertySet transportSettings) {
		transportSettings.findPropertyByName("Baud Rate").setValue(4800);
		transportSettings.findPropertyByName("Data Bits").setValue(8);
		transportSettings.findPropertyByName("Stop Bits").setValue(1);
		transportSettings.findPropertyByName("Parity").setValue("NONE");
	}

	/**
	 * Only X10Message instances are queued for the sender thread. Other messages are ignored, and
	 * true is returned in both cases.
	 */
	protected boolean sendProtocolMessage(ProtocolMessage message,
			ITransportDriver transportDriver) {
		
		if(message instanceof X10Message) {
			commandSender.send((X10Message) message);
		}
		
		return true;
	}
	
	/**
	 * Always returns true right away. Availability is reported later through notifyGatewayFound
	 * when the echo matches.
	 */
	protected boolean probeGatewayAvailability() {
		// Under the lock, as in the sender thread, so the echo is not handled before the state is set.
		synchronized (waitingForInitialStateLock) {
			return commandSender.sendRingIndicatorSet();
		}
	}
	
	/**
	 * The 0xFF mask stops sign extension, so (byte) 0xA5 prints as 0xa5 and not ffffffa5.
	 * One-digit values are padded, so 5 becomes 0x05.
	 */
	private String byteToHexString(byte b) {
		String hex = Integer.toHexString(0xFF & b);
		hex = (hex.length() == 1 ? "0" + hex : hex);
		return ("0x" + hex);
	}
}
