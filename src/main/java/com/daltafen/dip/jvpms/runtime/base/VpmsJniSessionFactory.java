/*
 * Creates native sessions that share one runtime name and store mode, wrapping each in a
 * synchronized adapter when the jvpms.synch.session system property is true. Factory-level
 * compute, attribute setting and cache unloading go through one lazily created global session, and
 * the synchronized methods serialize access to it.
 */
package com.daltafen.dip.jvpms.runtime.base;

import com.daltafen.dip.vpms.jni.IVpmsJNI;
import com.daltafen.dip.vpms.jni.VpmsJNI;

import java.io.Serializable;

/**
 * A VP/MS session factory that is backed by the VP/MS JNI.
 */
public class VpmsJniSessionFactory implements IVpmsSessionFactory,
		Serializable {

	/**
	 * Read once at class initialization via Boolean.getBoolean, so the property must be set before
	 * this class is loaded.
	 */
	public static final boolean SYNCH = Boolean
			.getBoolean("jvpms.synch.session");

	/**
	 * Re-exports the session's package-private mode constants for callers outside the package.
	 */
	public static final int STORE_SESSION_MODE_BINARY = VpmsJniSession.STORE_SESSION_MODE_BINARY;
	public static final int STORE_SESSION_MODE_BINARY_WITH_NAMES = VpmsJniSession.STORE_SESSION_MODE_BINARY_WITH_NAMES;
	public static final int STORE_SESSION_MODE_PROPERTY = VpmsJniSession.STORE_SESSION_MODE_PROPERTY;
	public static final int STORE_SESSION_DEFAULT_MODE = VpmsJniSession.STORE_SESSION_DEFAULT_MODE;

	private static final long serialVersionUID = -5754714764010111772L;

	public static IVpmsBaseSession wrap(IVpmsJNI jni) {
		return new VpmsJniSession(jni);
	}

	public static String getJniVersion() {
		return VpmsJNI.getJniVersionString();
	}

	private IVpmsBaseSession globalSession;
	private String runtime;

	/**
	 * Copied into each new session, so a change affects only sessions created afterwards.
	 */
	private int storeSessionMode = STORE_SESSION_DEFAULT_MODE;

	public VpmsJniSessionFactory() {
	}

	public VpmsJniSessionFactory(String runtime) {
		this.runtime = runtime;
	}

	public synchronized VpmsComputeResult compute(String name) {
		return getGlobalSession().compute(name);
	}

	public synchronized IVpmsBaseSession create() {
		VpmsJniSession result = new VpmsJniSession(runtime);
		result.setStoreSessionMode(storeSessionMode);
		// The global session is also built here, so it too is wrapped when SYNCH is true.
		return SYNCH ? new VpmsJniSessionSynchronized(result) : result;
	}

	public synchronized IVpmsBaseSession create(String vpm)
			throws VpmsLoadFailedException {
		IVpmsBaseSession session = create();
		session.load(vpm);
		return session;
	}

	public synchronized IVpmsSession createSession(String vpm)
			throws VpmsLoadFailedException {
		// The cast holds because create returns either VpmsJniSession or its wrapper, both
		// IVpmsSession.
		return (IVpmsSession) create(vpm);
	}

	public synchronized void setAttribute(String name, String value) {
		getGlobalSession().setAttribute(name, value);
	}

	/**
	 * Not synchronized itself; compute is.
	 */
	public String getRuntimeVersion() {
		VpmsComputeResult result = compute("$version");
		return result == null ? null : result.getResult();
	}

	public synchronized boolean unload(String name) {
		return getGlobalSession().clearRuntimeCache(name);
	}

	public synchronized boolean unloadAll() {
		return getGlobalSession().clearAllRuntimeCaches();
	}

	public int getStoreSessionMode() {
		return storeSessionMode;
	}

	public void setStoreSessionMode(int storeSessionMode) {
		this.storeSessionMode = storeSessionMode;
	}

	/**
	 * Created on first use and reused for compute, attributes and cache unloading. Callers are
	 * synchronized.
	 */
	private IVpmsBaseSession getGlobalSession() {
		if (globalSession == null) {
			globalSession = create();
		}
		return globalSession;
	}

}
