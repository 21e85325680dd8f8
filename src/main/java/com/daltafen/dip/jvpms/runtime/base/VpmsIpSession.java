package com.daltafen.dip.jvpms.runtime.base;

import com.daltafen.dip.jvpms.remote.ChannelClientSide;
import com.daltafen.dip.jvpms.remote.Kind;
import com.daltafen.dip.jvpms.remote.Request;
import com.daltafen.dip.jvpms.remote.Response;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class VpmsIpSession extends VpmsAbstractBaseSession {

	/**
	 * Version string for serialize purposes
	 */
	private static final String TCP_1_0_0 = "TCP 1.0.0";

	/**
	 * The channel is not created here; load and the other requests need it to be set first.
	 */
	public VpmsIpSession(String addr, int port, boolean useUTF8) {
		ip_addr = addr;
		ip_port = port;
		useUtf8 = useUTF8;
		request = new Request();
	}

	/**
	 * Zero means no loaded session; load stores the server's return code here, and close resets
	 * it.
	 */
	protected transient int sessionId = 0;

	/**
	 * Incremented before every request, so each request carries the next number and responses are
	 * matched by it.
	 */
	private transient int seq = 0;

	protected transient boolean useUtf8 = false;

	protected transient ChannelClientSide channel;

	protected transient String ip_addr;

	protected transient int ip_port;

	private transient Request request;

	// for receiving from more commands together
	private transient List<Response> responseList = new ArrayList<Response>();

	/**
	 * Lower-cased field name mapped to the sequence number of its precompute request.
	 */
	private transient Map<String, Integer> precomputeMap = new HashMap<String, Integer>();

	public void load(String pathname) throws VpmsLoadFailedException {
		// Old precomputed responses belong to the previous model and must not answer computes
		// after reloading.
		clearCache();
		if (!channel.isConnected()) {
			try {
				channel.openConnection();
			} catch (IOException e) {
				throw new VpmsLoadFailedException(e);
			}
		}
		if (useUtf8) {
			sendRequest(Kind.SETOPTION, "encoding", "utf-8");
		}
		super.load(pathname);
		// The local seq shadows the field so it can be checked against this load's response.
		int seq = sendRequest(Kind.LOADSESSION, pathname, null);
		Response response = receiveResponse();
		checkSequenceNumber(seq, response);

		sessionId = response.returnCode;
		// A negative code with a result and message redirects to another host and port: the
		// session closes, a new channel is made, and load runs again against it.
		if (sessionId < 0 && response.result != null
				&& response.message != null) {
			String ip_addr = response.getResult();
			int ip_port = Integer.parseInt(response.getMessage());
			this.close();
			channel = createChannel(ip_addr, ip_port, useUtf8);
			load(pathname);
		} else
			if (sessionId < 1)
				throw new VpmsLoadFailedException(
						"Loading remote session failed.");
	}

	abstract ChannelClientSide createChannel(String ip_addr, int ip_Port,
			boolean useUTF8);

	public VpmsComputeResult compute(String name) {
		return compute(name, false);
	}

	public VpmsComputeResult computeUsingDefaults(String name) {
		return compute(name, true);
	}

	private VpmsComputeResult compute(String name, boolean usingDefaults) {
		byte kind = (usingDefaults) ? Kind.COMPUTE_USING_DEFAULTS
				: Kind.COMPUTE;
		// A response buffered by precompute is used in place of a new round trip.
		Response response = getCompute(name);
		if (response == null) {
			int seq = sendRequest(kind, name, null);
			response = receiveResponse();
			checkSequenceNumber(seq, response);
		}
		VpmsComputeResult result = new VpmsComputeResult();
		result.setName(name);
		result.setReturnCode(response.returnCode);
		if (response.result != null)
			result.setResult(response.getResult());
		if (response.message != null)
			result.setMessage(response.getMessage());
		if (response.field != null)
			result.setRefField(response.getField());
		return result;
	}

	/**
	 * Get compute result.
	 * 
	 * @param name
	 *            compute field name
	 */
	private Response getCompute(String name) {
		// Keys are lower-case, so a precompute and a later compute match regardless of case.
		Integer seqNumber = precomputeMap.get(name.toLowerCase());
		return (seqNumber == null) ? null : getResponse(seqNumber);
	}

	/**
	 * Get response.
	 * 
	 * @param seqNumber
	 *            The designated sequence number.
	 */
	private Response getResponse(Integer seqNumber) {
		Response result = null;
		int index = 0;
		for (Response r : responseList) {
			// Integer is unboxed against the int sequence, so this compares values and not
			// references.
			if (r.sequence == seqNumber) {
				result = r;
				break;
			}
			index++;
		}
		if (result != null) {
			// Each buffered response is handed out once and then removed.
			responseList.remove(index);
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Set the attribute value. The setAttribute is only processed in the
	 * context of this session.
	 * 
	 * @param name
	 *            the attribute name as a string
	 * @param value
	 *            the value as a string
	 * @return true if the attribute could be set
	 */
	public boolean setAttribute(String name, String value) {
		clearCache();
		// No response is read for this request, and true is always returned.
		this.sendRequest(Kind.SETVAR_RAW, name, value);
		return true;
	}

	/**
	 * Returns the first element in the choice list for a given data element.
	 * 
	 * @param name
	 *            Name of data element to query.
	 * @param result
	 *            Results of choice object.
	 */
	public int choice(String name, VpmsChoiceResult result) {
		int seq = sendRequest(Kind.CHOICE, name, name);
		Response response = receiveResponse();
		checkSequenceNumber(seq, response);
		int ret = response.returnCode;
		result.setReturnCode(ret);
		// -1 carries error details, 0 an end or message, 1 a single element whose message is its
		// description.
		switch (ret) {
		case -1:
			String refField = response.getField();
			if (refField != null)
				result.setRefField(refField);
			String msg = response.getMessage();
			if (msg != null)
				result.setMessage(msg);
			break;
		case 0:
			msg = response.getMessage();
			if (msg != null)
				result.setMessage(msg);
			break;
		case 1:
			result.add(response.getResult(), response.getMessage());
			break;
		}
		return ret;
	}

	/**
	 * Creates a VpmsChoiceResult and populates it with the choice elements.
	 * 
	 * <p>
	 * If a referenced field is not set, it is computed using defaults and the
	 * choice is requested again.
	 * </p>
	 * 
	 * @param name
	 *            Name of data element to query.
	 * @return A VpmsChoiceResult object whose elements have been populated.
	 */
	public VpmsChoiceResult getChoice(String name) {
		VpmsChoiceResult choiceResult = new VpmsChoiceResult();
		boolean moreElements = true;
		// CHOICELIST streams the whole list; responses are read until code 0 ends it.
		int seq = sendRequest(Kind.CHOICELIST, name, name);
		while (moreElements) {
			Response response = receiveResponse();
			checkSequenceNumber(seq, response);
			int ret = response.returnCode;
			switch (ret) {
			case -1:
				// Check for an unset dependent
				String refField = response.getField();
				// Without one the error ends the list
				if (refField == null) {
					choiceResult.setReturnCode(ret);
					choiceResult.setMessage(response.getMessage());
					moreElements = false;
					break;
				}
				// Perform this compute and get choice again
				VpmsComputeResult r = computeUsingDefaults(refField);
				if (r.isError()) {
					choiceResult.setReturnCode(r.getReturnCode());
					choiceResult.setMessage(r.getMessage());
					choiceResult.setRefField(r.getRefField());
					moreElements = false;
				} else
					seq = sendRequest(Kind.CHOICELIST, name, name);
				break;
			case 0:
				moreElements = false;
				choiceResult.setReturnCode(ret);
				String msg = response.getMessage();
				if (msg != null)
					choiceResult.setMessage(msg);
				break;
			case 1:
				choiceResult.add(response.getResult(), response.getMessage());
				break;
			}
		}
		return choiceResult;
	}

	/**
	 * Check to see whether the data element has a non-null value.
	 * 
	 * @param context
	 *            Context to query
	 * @param fieldname
	 *            Name of data element whose existence we need to check
	 * 
	 * @return whether data element has any non null occurrences
	 */
	public boolean available(String context, String fieldname) {
		int seq = sendRequest(Kind.AVAILABLE, context, fieldname);
		Response response = receiveResponse();
		checkSequenceNumber(seq, response);
		if (response.returnCode == 1)
			return true;
		else
			return false;
	}

	/**
	 * Method to retrieve any messages returned by the computation. A loop is
	 * necessary to retrieve all the messages when multiple messages are
	 * returned.
	 * 
	 * @return array of string messages
	 */
	public String[] getMoreMessages() {
		List<String> msgList = new ArrayList<String>();
		int rc = 1;
		// Requests repeat until the server returns code 0; the text of that last response is
		// dropped.
		while (rc != 0) {
			int seq = sendRequest(Kind.MOREMESSAGE, null, null);
			Response response = receiveResponse();
			checkSequenceNumber(seq, response);
			rc = response.returnCode;
			String message = response.getResult();
			if (message != null && rc != 0) {
				msgList.add(message);
			}
		}
		return msgList.toArray(new String[msgList.size()]);
	}

	/**
	 * Clears all runtime caches.
	 * 
	 * @return whether clear was successfull
	 */
	public boolean clearAllRuntimeCaches() {
		int seq = sendRequest(Kind.UNLOADALL, null, null);
		Response response = receiveResponse();
		checkSequenceNumber(seq, response);
		if (response.returnCode == 1)
			return true;
		else
			return false;
	}

	/**
	 * Clear all resources associated with path in this session.
	 * 
	 * @param pathname
	 *            path of cache to clear
	 * @return whether clear was successful
	 */
	public boolean clearRuntimeCache(String pathname) {
		int seq = sendRequest(Kind.UNLOADRUNTIME, pathname, null);
		Response response = receiveResponse();
		checkSequenceNumber(seq, response);
		if (response.returnCode == 1)
			return true;
		else
			return false;
	}

	/**
	 * Sets the session state.
	 * 
	 * @param buffer
	 *            state
	 * @return the return code of the request
	 */
	public int setState(byte[] buffer) {
		clearCache();
		try {
			// The sequence is written to the field here, and receiveResponse reads the field.
			seq = sendRequestBin(Kind.RESTORESESSION, sessionId, buffer,
					buffer.length, null, 0);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		Response response = receiveResponse();
		checkSequenceNumber(seq, response);
		return response.returnCode;
	}

	/**
	 * Retrieves the session state.
	 * 
	 * @return byte[] state
	 */
	public byte[] getState() {
		int seq = sendRequest(Kind.STORESESSION, null, null);
		byte[] result = null;
		Response response = receiveResponse();
		// The result is read before the sequence check, so a mismatch still throws before anything
		// is returned.
		result = response.result;
		checkSequenceNumber(seq, response);
		return result;
	}

	public void openConnection() throws IOException {
		channel.openConnection();
	}

	public int precompute(String name) {
		// This relies on sendRequest using seq + 1 next; no response is read now, and
		// receiveResponse or compute collects it later.
		precomputeMap.put(name.toLowerCase(), seq + 1);
		return sendRequest(Kind.PRECOMPUTE, name, null);
	}

	public void reset() {
		clearCache();
		try {
			sendRequestBin(Kind.SETVAR_RAW, sessionId, null, 0, null, 0);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public String getVpmsSessionID() {
		return String.valueOf(sessionId);
	}

	public synchronized void close() {
		if (channel != null && channel.isConnected()) {
			// The close request is sent without waiting for a reply.
			try {
				sendRequest(Kind.CLOSESESSION, null, null);
			} finally {
				channel.close();
				sessionId = 0;
				channel = null;
			}
		}
	}

	protected int sendRequest(byte kind, String parameter1, String parameter2) {
		++seq;
		request.kind = kind;
		request.sequence = seq;
		request.session = sessionId;
		request.setParameter1(parameter1, useUtf8);
		request.setParameter2(parameter2, useUtf8);
		try {
			channel.sendRequest(request);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return seq;
	}

	protected int sendRequestBin(byte kind, int ses, byte[] parameter1,
			int parameter1Size, byte[] parameter2, int parameter2Size)
			throws IOException {
		++seq;
		request.kind = kind;
		request.sequence = seq;
		request.session = sessionId;

		request.parameter1 = parameter1;
		request.parameter1Size = parameter1Size;

		request.parameter2 = parameter2;
		request.parameter2Size = parameter2Size;

		channel.sendRequest(request);
		return seq;
	}

	/**
	 * Any mismatch throws, since the request and response streams are no longer in step.
	 */
	protected void checkSequenceNumber(int seq, Response response) {
		if (seq != response.sequence)
			throw new IllegalStateException(
					"Communication sequence error. Exp.Seq: " + seq
							+ " ;Rec.Seq: " + response.sequence);
	}

	protected Response receiveResponse() {
		try {
			// Responses buffered earlier are checked first, by the current seq field.
			Response result = getResponse(seq);
			if (result != null)
				return result;
			List<Response> list = channel.receiveRespond(seq);
			int size = list.size();
			// A single response is returned without checking its sequence; the caller's check
			// catches a mismatch.
			if (size == 1)
				return list.get(0);
			else
				for (Response r : list)
					if (result == null && r.sequence == seq)
						result = r;
					else
						responseList.add(r);
			return result;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean isUseUtf8() {
		return useUtf8;
	}

	public void setUseUtf8(boolean useUtf8) {
		this.useUtf8 = useUtf8;
	}

	private void clearCache() {
		precomputeMap.clear();
		responseList.clear();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// Versioning
		writeString(TCP_1_0_0, out);

		// ip connection parameters
		writeString(getFilename(), out);
		writeString(ip_addr, out);
		out.writeInt(ip_port);
		out.writeBoolean(useUtf8);

		// session parameters
		out.writeInt(sessionId);
		// A live session writes its server state, which makes a round trip during serialization;
		// length 0 marks that no state follows.
		if (sessionId != 0) {
			byte[] state = getState();
			out.writeInt(state.length);
			out.write(state);
		}
		else
			out.writeInt(0);

	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		// Versioning
		String version = readString(in);
		// An unknown version stops reading, so the session stays unconnected.
		if (!version.equals(TCP_1_0_0))
			return;

		// ip connection parameters
		String fname = readString(in);
		ip_addr = readString(in);
		ip_port = in.readInt();
		useUtf8 = in.readBoolean();
		request = new Request();
		responseList = new ArrayList<Response>();
		precomputeMap = new HashMap<String, Integer>();
		channel = createChannel(ip_addr, ip_port, useUtf8);
		int sid = in.readInt();

		// session state
		int len = in.readInt();
		// An empty or unloaded session has no state bytes to read, so reading stops here.
		if (fname == null || sid == 0 || len == 0) // empty uninitialised
													// session
			return;

		try {
			load(fname);
			byte[] state = new byte[len];
			in.readFully(state);
			setState(state);
		} catch (VpmsLoadFailedException e) {
			throw new IOException(e);
		}
	}

	private void writeString(String str, ObjectOutputStream out)
			throws IOException {
		if (str == null)
			out.writeUTF("");
		else
			out.writeUTF(str);
	}

	private String readString(ObjectInputStream in) throws IOException {
		String str = in.readUTF();
		return (str.isEmpty()) ? null : str;
	}

	boolean ping() {
		this.sendRequest(Kind.PING, "X", null);
		Response response = receiveResponse();
		return response.getResult().equals("X");
	}

	public String info() {
		this.sendRequest(Kind.PING, null, null);
		Response response = receiveResponse();
		return response.getResult();
	}

	/**
	 * @param sendSize
	 *            number of bytes to send
	 * @param receiveSize
	 *            number of bytes expected to be received
	 */
	public boolean ping(int sendSize, int receiveSize) {
		byte[] bytesSend = new byte[sendSize];
		byte[] sizeToReceive = new byte[4];
		ByteBuffer buffer = ByteBuffer.wrap(sizeToReceive);
		// The requested reply size is sent as a four-byte big-endian integer in the second
		// parameter.
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.putInt(receiveSize);
		try {
			this.sendRequestBin(Kind.PING, sessionId, bytesSend, sendSize,
					sizeToReceive, sizeToReceive.length);
		} catch (IOException e) {
			return false;
		}
		Response response = receiveResponse();
		// A zero size counts as success without looking at the reply, and the sequence is never
		// checked.
		if (receiveSize == 0) {
			return true;
		}
		if (response.result == null) {
			return false;
		}
		if (response.result.length == receiveSize) {
			return true;
		} else {
			return false;
		}
	}
}
