package com.daltafen.dip.jvpms.runtime.base;

import java.io.IOException;

public class VpmsTcpSessionFactory implements IVpmsBaseSessionFactory {
    private String ip_addr;
    private int ip_port;
    private boolean useUTF8;

    public VpmsTcpSessionFactory() {
        // Passes through the two-argument constructor, so UTF-8 ends up enabled.
        this("127.0.0.1", 9130);
    }

    public VpmsTcpSessionFactory(String ip_addr, int ip_port, boolean useUTF8) {
        this.ip_addr = ip_addr;
        this.ip_port = ip_port;
        this.useUTF8 = useUTF8;
    }

    public IVpmsBaseSession create(String vpmName) throws VpmsLoadFailedException {
        // Unlike create(), this path never calls openConnection here and relies on load; a load
        // failure propagates as the checked VpmsLoadFailedException.
        VpmsIpSession ir = new VpmsTcpSession(ip_addr, ip_port, useUTF8);
        ir.load(vpmName);
        return ir;
    }

    /**
     * VPMS server address
     */
    public VpmsTcpSessionFactory(String ip_addr, int ip_port) {
        this(ip_addr, ip_port, true);
    }

    /**
     * Creates a session
     */
    public IVpmsBaseSession create() {
        VpmsIpSession ir = new VpmsTcpSession(ip_addr, ip_port, useUTF8);
        try {
            ir.openConnection();
        } catch (IOException ex) {
            // Wraps the checked IOException in an unchecked exception, so compute, setAttribute,
            // unload and unloadAll can fail with it without declaring it.
            throw new IllegalArgumentException("Can not connect to: " + ip_addr + ":" + ip_port, ex);
        }
        return ir;
    }

    /**
     * Gets the runtime version
     */
    public String getRuntimeVersion() {
        // Runs as a one-off compute on its own session; the reserved "$version" id is handled by
        // the server.
        VpmsComputeResult result = compute("$version");
        // A null compute result yields null rather than an exception.
        return result == null ? null : result.getResult();
    }

    /**
     * Gets the IP address
     */
    public String getIp_addr() {
        return ip_addr;
    }

    /**
     * Gets the port
     */
    public int getIp_port() {
        return ip_port;
    }

    /**
     * Gets whether UTF-8 is used
     */
    public boolean isUseUTF8() {
        return useUTF8;
    }

    /**
     * Sets the IP address
     */
    public void setIp_addr(String ip_addr) {
        this.ip_addr = ip_addr;
    }

    /**
     * Sets the port
     */
    public void setIp_port(int ip_port) {
        this.ip_port = ip_port;
    }

    /**
     * Sets whether UTF-8 is used
     */
    public void setUseUTF8(boolean useUTF8) {
        this.useUTF8 = useUTF8;
    }

    /**
     * Creates a session and computes
     */
    public VpmsComputeResult compute(String paraId) {
        // Each call opens and closes its own session, so no state is kept between calls on this
        // factory.
        IVpmsBaseSession vs = create();
        VpmsComputeResult result = vs.compute(paraId);
        vs.close();
        return result;
    }

    /**
     * Sets an attribute
     */
    public void setAttribute(String key, String value) {
        IVpmsBaseSession vs = create();
        vs.setAttribute(key, value);
        vs.close();
    }

    /**
     * Unloads a VPM
     */
    public boolean unload(String vpmName) {
        IVpmsBaseSession vs = create();
        // Clears the server's runtime cache for the named model and returns the session's success
        // flag unchanged.
        boolean ret = vs.clearRuntimeCache(vpmName);
        vs.close();
        return ret;
    }

    public boolean unloadAll() {
        IVpmsBaseSession vs = create();
        boolean ret = vs.clearAllRuntimeCaches();
        vs.close();
        return ret;
    }

    /**
     * Ping operation
     */
    public boolean ping() {
        // Closed in finally, as in the overload below.
        VpmsIpSession ir = new VpmsTcpSession(ip_addr, ip_port, useUTF8);
        try {
            ir.openConnection();
            return ir.ping();
        } catch (IOException ex) {
            // An unreachable server counts as a failed ping, not an error.
            return false;
        } finally {
            ir.close();
        }
    }

    public boolean ping(int sendSize, int receiveSize) {
        VpmsIpSession ir = new VpmsTcpSession(ip_addr, ip_port, useUTF8);
        try {
            ir.openConnection();
            return ir.ping(sendSize, receiveSize);
        } catch (IOException ex) {
            return false;
        } finally {
            ir.close();
        }
    }

    /**
     * Gets the server info
     */
    public String info() {
        VpmsIpSession ir = new VpmsTcpSession(ip_addr, ip_port, useUTF8);
        try {
            ir.openConnection();
            return ir.info();
        } catch (IOException ex) {
            // Failures come back as text with an "ERROR: " prefix naming host and port, not as an
            // exception.
            return "ERROR: " + ip_addr + ":" + ip_port + " " + ex.toString();
        } finally {
            ir.close();
        }
    }
}
