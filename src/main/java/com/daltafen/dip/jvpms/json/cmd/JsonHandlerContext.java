/*
 * Mutable state shared by commands: the current session, the factory that creates sessions, the
 * model root directory, a logger and a string-keyed data map. Handlers read and replace the
 * session here. A session opened by the load command is therefore seen by later commands that use
 * the same context, and the close command clears it again.
 */
package com.daltafen.dip.jvpms.json.cmd;

import com.daltafen.dip.jvpms.runtime.base.IVpmsBaseSession;
import com.daltafen.dip.jvpms.runtime.base.IVpmsBaseSessionFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JsonHandlerContext
{
    /**
     * Key under which CallJsonObject stores the caller's context. CallLoadsession reads this key
     * to look for an IVpmsCmdContext.
     */
    public static final String VPMS_CMD_CONTEXT = "VPMS_CMD_CONTEXT";

    /**
     * The default logger is shared by all contexts and switched off. Severe messages from handlers
     * are dropped until setLogger installs another logger.
     */
    private static Logger defaultLogger = createDefaultLogger();
    private String vpmRootDir;
    private IVpmsBaseSessionFactory sessionFactory;
    private IVpmsBaseSession session;
    /**
     * Each context starts with the shared default logger.
     */
    private Logger logger = defaultLogger;
    private Map<String, Object> dataMap = new HashMap<String, Object>();

    public void setVpmRootDir(String vpmRootDir)
    {
        this.vpmRootDir = vpmRootDir;
    }

    private static Logger createDefaultLogger()
    {
        Logger result = Logger.getLogger(JsonHandlerContext.class.getName());
        result.setLevel(Level.OFF);
        return result;
    }

    public void setSessionFactory(IVpmsBaseSessionFactory factory)
    {
        this.sessionFactory = factory;
    }

    public String getVpmRootDir()
    {
        return vpmRootDir;
    }

    public IVpmsBaseSessionFactory getSessionFactory()
    {
        return sessionFactory;
    }

    public IVpmsBaseSession getSession()
    {
        return session;
    }

    public void setSession(IVpmsBaseSession session)
    {
        this.session = session;
    }

    public Logger getLogger()
    {
        return logger;
    }

    public void setLogger(Logger logger)
    {
        this.logger = logger;
    }

    public Object getData(String key)
    {
        return dataMap.get(key);
    }

    public void putData(String key, Object data)
    {
        // A second put under the same key replaces the earlier value.
        dataMap.put(key, data);
    }

}
