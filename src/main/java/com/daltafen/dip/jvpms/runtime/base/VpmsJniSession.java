/*
 * Adapts a native runtime handle (IVpmsJNI) to the session interface. Each call writes its
 * arguments into the handle's parameter buffers, invokes one native operation, then reads the
 * result, message and field buffers back into result objects. The handle is the only native state,
 * so calls on one instance must not interleave; close releases it and a later load creates a
 * default one. Session state can be exported as bytes in a mode-dependent format and restored, and
 * Java serialization writes that state after a version tag, runtime name, file name, mode and
 * session id, which readObject replays by loading the file again first.
 */
package com.daltafen.dip.jvpms.runtime.base;

import com.daltafen.dip.vpms.jni.IVpmsJNI;
import com.daltafen.dip.vpms.jni.NativeBuffer;
import com.daltafen.dip.vpms.jni.VpmsJNI;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

class VpmsJniSession extends VpmsAbstractBaseSession implements IVpmsSession, Serializable {
	/**
	 * readObject rejects any stream whose leading tag differs from this text.
	 */
	private static final String JNI_1_0_0 = "JNI 1.0.0";
	static final int STORE_SESSION_MODE_BINARY = 0;
	static final int STORE_SESSION_MODE_BINARY_WITH_NAMES = 1;
	static final int STORE_SESSION_MODE_PROPERTY = 100;
	/**
	 * getState uses storesessionx for any mode above zero, so only BINARY (0) or a negative mode
	 * takes the plain storesession path.
	 */
	static final int STORE_SESSION_DEFAULT_MODE = STORE_SESSION_MODE_BINARY_WITH_NAMES;

	private static final long serialVersionUID = -8182302035628471156L;

	/**
	 * Transient: readObject rebuilds it from the stored runtime name; it is null after close until
	 * load creates a new one.
	 */
	transient IVpmsJNI jni;
	/**
	 * Transient, yet writeObject and readObject carry it explicitly as an int.
	 */
	private transient int storeSessionMode = STORE_SESSION_DEFAULT_MODE;
	/**
	 * Stays null when the default runtime is used; writeString stores that as an empty string and
	 * readString turns it back into null.
	 */
	private transient String runtime;

	public VpmsJniSession() {
		this((String) null);
	}

	public VpmsJniSession(String runtime) {
		// A null runtime selects the default library and leaves this.runtime null.
		if (runtime == null) {
			jni = VpmsJNI.create();
		} else {
			jni = VpmsJNI.create(runtime);
			this.runtime = runtime;
		}

		// create returns null when the library cannot be loaded; the message names the library and
		// the last loader error.
		if (jni == null) {
			// The runtime library could not be loaded
			String name = (runtime == null) ? VpmsJNI.getDefaultRuntimeName()
					: runtime;
			throw new IllegalArgumentException(MessageFormat.format(
					Messages.getString("VpmsJniSession.cannot_load_runtime_0name"), name,
					VpmsJNI.getLastDlError()));
		}
	}

	/**
	 * Wraps an existing handle; runtime stays null, so serialization records no runtime name.
	 */
	public VpmsJniSession(IVpmsJNI jni) {
		this.jni = jni;
	}

	public boolean available(String context, String fieldname) {
		jni.getParameter1().setString(context);
		jni.getParameter2().setString(fieldname);
		if (jni.available() == 1) { // available() returns 1 for true
			return true;
		}

		return false;
	}

	/**
	 * Both cache methods report true only when the native call returns exactly 1.
	 */
	public boolean clearAllRuntimeCaches() {
		if (jni.unloadall() == 1) {
			return true;
		}

		return false;
	}

	public boolean clearRuntimeCache(String pathname) {
		if (jni.unloadruntime(pathname) == 1) {
			return true;
		}

		return false;
	}

	/**
	 * Opens a new handle on the same runtime library and binds it to the id the native clone
	 * returns; the clone starts with the default store mode, not this session's mode.
	 */
	public IVpmsBaseSession cloneSession() {
		VpmsJniSession result = new VpmsJniSession(jni.getRuntimeName());
		int newID = jni.clonesession();
		result.associate(newID);
		return result;
	}

	/**
	 * jni is set to null, so a second close does nothing.
	 */
	public void close() {
		if (jni != null) {
			jni.close();
			jni.dispose();
			jni = null;
		}
	}

	/**
	 * getString turns null native buffers into empty strings, so result, message and ref field are
	 * never null.
	 */
	public VpmsComputeResult compute(String name) {
		VpmsComputeResult result = new VpmsComputeResult();
		jni.getParameter1().setString(name);
		int rc = jni.compute();
		result.setReturnCode(rc);
		result.setResult(getString(jni.getResult()));
		result.setMessage(getString(jni.getMessage()));
		result.setRefField(getString(jni.getField()));
		return result;
	}

	/**
	 * Performs a single choice step; a caller loops, gaining one element per return of 1, until 0
	 * (list end) or -1 (error), whose message and ref field are copied into result.
	 */
	public int choice(String fieldName, VpmsChoiceResult result) {
		jni.getParameter1().setString(fieldName);
		// Both parameters carry the field name.
		jni.getParameter2().setString(fieldName);

		int ret = jni.choice();
		result.setReturnCode(ret);

		switch (ret) {
		case 1:
			// return code is 1 - receive the value
			String key = jni.getResult().getString();
			String value = jni.getMessage().getString();
			VpmsChoiceElement element = new VpmsChoiceElement(key, value);
			result.add(element);
			break;
		case 0:
			// return code is 0 - choice list end
			String str = jni.getMessage().getString();
			if (str != null) {
				result.setMessage(str);
			}
			break;
		case -1:
			// return code is -1 - error situation

			// look for an error message
			str = jni.getMessage().getString();
			if (str != null) {
				result.setMessage(str);
			}
			// look for a ref field
			str = jni.getField().getString();
			if (str != null) {
				result.setRefField(str);
			}
			break;
		default:
			// other return codes (e.g. -42) are left to the caller
			break;
		}
		return ret;
	}

	/**
	 * Repeats choice steps until the list ends or a missing field cannot be computed. On -1 the
	 * referenced field is computed with defaults and the loop asks again; on -42 collected
	 * elements are dropped and the iteration starts over. Example: codes 1, 1, -42, 1, 0 yield one
	 * element, because the first two are discarded on restart.
	 */
	public VpmsChoiceResult getChoice(String fieldName) {
		VpmsChoiceResult choiceResult = new VpmsChoiceResult();
		boolean moreElements = true;
		while (moreElements) {
			jni.getParameter1().setString(fieldName);
			jni.getParameter2().setString(fieldName);

			int ret = jni.choice();

			switch (ret) {
			case 1:
				// return code is 1 - receive the value
				String key = jni.getResult().getString();
				String value = jni.getMessage().getString();
				VpmsChoiceElement element = new VpmsChoiceElement(key, value);
				choiceResult.add(element);
				break;
			case 0:
				// return code is 0 - choice list end
				moreElements = false;
				choiceResult.setReturnCode(ret);
				String msg = jni.getMessage().getString();
				if (msg != null) {
					choiceResult.setMessage(msg);
				}
				break;
			case -1:
				// missing field: compute it using defaults and continue
				VpmsComputeResult r = computeUsingDefaults(jni.getField()
						.getString());
				// Only a failing default computation ends the loop, and its return code, message
				// and ref field become the choice result.
				if (r.isError()) {
					choiceResult.setReturnCode(r.getReturnCode());
					choiceResult.setMessage(r.getMessage());
					choiceResult.setRefField(r.getRefField());
					moreElements = false;
				}
				break;
			case -42:
				// return code is -42: restart the choice and try again
				choiceResult = new VpmsChoiceResult();
				// We need a clean new choice session.
				jni.getParameter1().setString("");
				jni.getParameter2().setString("");
				jni.choice();

				// retry
				choiceResult = new VpmsChoiceResult();
				jni.getParameter1().setString(fieldName);
				jni.getParameter2().setString(fieldName);
				break;
			}
		}
		return choiceResult;
	}

	public int precompute(String name) {
		jni.getParameter1().setString(name);
		return jni.precompute();
	}

	public String[] getMoreMessages() {
		List<String> messages = new ArrayList<String>();
		// moremessage returns 1 while another message is queued; each is read from the message
		// buffer, so with none pending the array is empty.
		while (1 == jni.moremessage()) {
			messages.add(jni.getMessage().getString());
		}
		return messages.toArray(new String[messages.size()]);
	}

	/**
	 * Two native calls: the size query sizes the array that the second call fills, so no other
	 * call on this handle may run between them.
	 */
	public byte[] getState() {
		if (storeSessionMode > 0) {
			int size = jni.storesessionxSize(storeSessionMode);
			byte[] result = new byte[size];
			jni.storesessionx(storeSessionMode, result);
			return result;
		} else {
			// plain storesession - no property names
			int size = jni.storesessionSize();
			byte[] result = new byte[size];
			jni.storesession(result);
			return result;
		}
	}

	public String getVpmsSessionID() {
		// Returns "0" once closed instead of touching the released handle.
		return jni == null ? "0" : "" + jni.getVpmsSessionID();
	}

	public void load(String pathname) throws VpmsLoadFailedException {
		super.load(pathname); // stores the file name

		// After close the recreated handle uses the default runtime, not this.runtime.
		if (jni == null) {
			jni = VpmsJNI.create();
			if (jni == null) {
				throw new VpmsLoadFailedException("" + VpmsJNI.getLastDlError());
			}
		}

		jni.getParameter1().setString(pathname);
		int rc = jni.loadsession();
		// loadsession signals failure with 0; any other value counts as success.
		if (rc == 0) {
			// Get additional information about the error, if possible
			File file = new File(pathname);
			if (!file.exists()) {
				throw new VpmsLoadFailedException(MessageFormat.format(
						Messages.getString("VpmsJniSession.file_does_not_exist_0name"), pathname));
			} else {
				byte[] header = readHeader(file);
				// Check whether the failure is caused by an XE / classic conflict
				boolean isXeRuntime = compute("$version").getResult().contains(
						"XE");
				
				if (isXeClassicConflict(header,isXeRuntime)) {
					String msg = (isXeRuntime)
							? Messages.getString("VpmsJniSession.xe_rt_classic_vmp")
							: Messages.getString("VpmsJniSession.classic_rt_xe_vmp");
					throw new VpmsLoadFailedException(msg);
				} else {
					throw new VpmsLoadFailedException(MessageFormat.format(
							Messages.getString("VpmsJniSession.load_with_existing_product_model_file_0filepath_failed"),
							file.getAbsolutePath()));
				}
			}
		}
	}

	private boolean isXeClassicConflict(byte[] header, boolean isXeRuntime) {
		// A file counts as XE only if its first two bytes are 'X' and 'E'; a null header counts as
		// classic. The result is an exclusive or: XE file with non-XE runtime gives true, both XE
		// gives false.
		boolean isXeHeader = (header != null && header[0] == 'X' && header[1] == 'E');
	
		if ((isXeHeader && !isXeRuntime) || (!isXeHeader && isXeRuntime)) {
			return true;
		}
		
		return false;
	}

	/**
	 * Returns the first two bytes, or null if opening or reading throws; a file shorter than two
	 * bytes leaves the missing bytes zero.
	 */
	private byte[] readHeader(File file) {
		try {
			byte[] header = new byte[2];
			FileInputStream in = new FileInputStream(file);
			in.read(header);
			in.close();
			return header;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void reset() {
		jni.reset();
	}

	// nothing to reset for a JNI session
	public void resetSessionBenchmark() {
	}

	public boolean setAttribute(String name, String value) {
		return jni.setVar(name, value);
	}

	/**
	 * Returns restoresession's native code unchanged.
	 */
	public int setState(byte[] buffer) {
		return jni.restoresession(buffer);
	}

	public int getStoreSessionMode() {
		return storeSessionMode;
	}

	public void setStoreSessionMode(int storeSessionMode) {
		this.storeSessionMode = storeSessionMode;
	}

	private void associate(int newID) {
		jni.associate(newID);
	}

	/**
	 * Maps a null buffer string to "" so result fields stay non-null.
	 */
	private String getString(NativeBuffer buffer) {
		String str = buffer.getString();
		return str == null ? "" : str;
	}

	/**
	 * Stream layout: tag, runtime, file name (strings via writeUTF, null as empty), mode, session
	 * id, state length, state bytes.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// For portability version JNI_1_0_0 is written as a UTF String
		writeString(JNI_1_0_0, out);

		writeString(runtime, out);
		writeString(getFilename(), out);

		out.writeInt(storeSessionMode);

		int sid = jni.getVpmsSessionID();
		out.writeInt(sid);

		// An id of 0 means no native session, so only a zero length is written.
		if (sid != 0) {
			byte[] state = getState();
			out.writeInt(state.length);
			out.write(state);
		} else {
			out.writeInt(0);
		}
	}

	/**
	 * Reads fields in writeObject's order; a wrong tag aborts before any native handle is created.
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		// For portability version JNI_1_0_0 is written as a UTF String
		String version = readString(in);
		if (!(version.equals(JNI_1_0_0))) {
			throw new IOException("VpmsJniSession>>#readObject"); //$NON-NLS-1$
		}

		runtime = readString(in);
		// Recreates the handle from the stored runtime name, which is null when the default
		// runtime was used.
		jni = VpmsJNI.create(runtime);
		if (jni == null) {
			throw new IOException("" + VpmsJNI.getLastDlError());
		}

		String fname = readString(in);
		storeSessionMode = in.readInt();
		int sid = in.readInt();
		int len = in.readInt();

		// State is restored only when a file name, a nonzero id and a nonzero length were stored;
		// load runs first so the model exists before setState.
		if (!(fname == null || sid == 0 || len == 0)) {
			try {
				load(fname);
				byte[] state = new byte[len];
				read(in, state, len);
				setState(state);
			} catch (VpmsLoadFailedException e) {
				// Load failures are wrapped because readObject may only throw IOException.
				throw new IOException(e);
			}
		}
	}

	/**
	 * Loops because InputStream.read may return fewer bytes than asked, stopping at size bytes or
	 * a non-positive count; only end of stream (-1) throws. Example: size 10, reads of 6 then 4
	 * give bytesRead 6, then 10, and stop.
	 */
	void read(InputStream in, byte[] bytes, int size) throws IOException {
		int bytesRead = 0;
		int len = size;
		int rc = 0;
		do {
			rc = in.read(bytes, bytesRead, len);
			if (rc > 0) {
				bytesRead += rc;
				len -= rc;
			}
		} while (bytesRead != size && rc > 0);
		if (rc < 0) {
			throw new IOException();
		}
	}

	public String getFilename() {
		return super.getFilename();
	}

	/**
	 * A null is written as "", so an actual empty string also reads back as null.
	 */
	private void  writeString(String str, ObjectOutputStream out) throws IOException {
		if(str == null) {
			out.writeUTF("");
		} else {
			out.writeUTF(str);
		}
	}
	
	private String readString(ObjectInputStream in) throws IOException {
		String str = in.readUTF();
		return str.isEmpty() ? null : str;
	}
}
