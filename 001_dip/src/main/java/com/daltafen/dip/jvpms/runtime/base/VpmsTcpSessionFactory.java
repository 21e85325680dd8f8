package com.daltafen.dip.jvpms.runtime.base;

import java.io.IOException;

public class VpmsTcpSessionFactory implements IVpmsBaseSessionFactory {
    private String ip_addr;
    private int ip_port;
    private boolean useUTF8;

    /**
     * Defaults to the local host on port 9130 with UTF-8 enabled.
     */
    public VpmsTcpSessionFactory() {
        this("127.0.0.1", 9130);
    }

    public VpmsTcpSessionFactory(String ip_addr, int ip_port, boolean useUTF8) {
        this.ip_addr = ip_addr;
        this.ip_port = ip_port;
        this.useUTF8 = useUTF8;
    }

    /**
     * Loads the named VPM over a new connection; the caller owns the returned session and must
     * close it.
     */
    public IVpmsBaseSession create(String vpmName) throws VpmsLoadFailedException {
        VpmsIpSession ir = new VpmsTcpSession(ip_addr, ip_port, useUTF8);
        ir.load(vpmName);
        return ir;
    }

    /**
     * VPMS服务器地址
     */
    public VpmsTcpSessionFactory(String ip_addr, int ip_port) {
        this(ip_addr, ip_port, true);
    }

    /**
     * 创建会话
     */
    public IVpmsBaseSession create() {
        VpmsIpSession ir = new VpmsTcpSession(ip_addr, ip_port, useUTF8);
        try {
            ir.openConnection();
        } catch (IOException ex) {
            throw new IllegalArgumentException("Can not connect to: " + ip_addr + ":" + ip_port, ex);
        }
        return ir;
    }

    /**
     * 获取运行时版本
     */
    public String getRuntimeVersion() {
        // Null only when the session's compute returns null; connection failure throws instead.
        VpmsComputeResult result = compute("$version");
        return result == null ? null : result.getResult();
    }

    /**
     * 获取IP
     */
    public String getIp_addr() {
        return ip_addr;
    }

    /**
     * 获取端口
     */
    public int getIp_port() {
        return ip_port;
    }

    /**
     * 获取是否使用UTF8
     */
    public boolean isUseUTF8() {
        return useUTF8;
    }

    /**
     * 设置IP
     */
    public void setIp_addr(String ip_addr) {
        this.ip_addr = ip_addr;
    }

    /**
     * 设置端口
     */
    public void setIp_port(int ip_port) {
        this.ip_port = ip_port;
    }

    /**
     * 设置是否使用UTF8
     */
    public void setUseUTF8(boolean useUTF8) {
        this.useUTF8 = useUTF8;
    }

    /**
     * 创建对象并计算
     */
    public VpmsComputeResult compute(String paraId) {
        // Each call opens and closes its own connection; if compute throws, the session is not
        // closed.
        IVpmsBaseSession vs = create();
        VpmsComputeResult result = vs.compute(paraId);
        vs.close();
        return result;
    }

    /**
     * 设置属性
     */
    public void setAttribute(String key, String value) {
        IVpmsBaseSession vs = create();
        vs.setAttribute(key, value);
        vs.close();
    }

    /**
     * 卸载VPM
     */
    public boolean unload(String vpmName) {
        IVpmsBaseSession vs = create();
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
     * ping 操作
     */
    public boolean ping() {
        // Closed in finally, as in the overload below.
        VpmsIpSession ir = new VpmsTcpSession(ip_addr, ip_port, useUTF8);
        try {
            ir.openConnection();
            return ir.ping();
        } catch (IOException ex) {
            return false;
        } finally {
            ir.close();
        }
    }

    /**
     * Closed in finally, so the connection is released whether ping succeeds, fails or throws.
     */
    public boolean ping(int pingCount, int maxResponseTime) {
        VpmsIpSession ir = new VpmsTcpSession(ip_addr, ip_port, useUTF8);
        try {
            ir.openConnection();
            return ir.ping(pingCount, maxResponseTime);
        } catch (IOException ex) {
            return false;
        } finally {
            ir.close();
        }
    }

    /**
     * 获取信息
     */
    public String info() {
        // Connection failure is reported as a string starting with "ERROR:" rather than thrown, so
        // callers must check the prefix.
        VpmsIpSession ir = new VpmsTcpSession(ip_addr, ip_port, useUTF8);
        try {
            ir.openConnection();
            return ir.info();
        } catch (IOException ex) {
            return "ERROR: " + ip_addr + ":" + ip_port + " " + ex.toString();
        } finally {
            ir.close();
        }
    }
}
