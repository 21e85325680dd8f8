/*
 * Host-supplied object that a caller can store in the handler context data under VPMS_CMD_CONTEXT.
 * CallLoadsession uses its vpmName to translate a requested model name before loading.
 */
package com.daltafen.dip.jvpms.json.cmd;

import com.daltafen.dip.jvpms.runtime.base.IVpmsBaseSession;
import com.daltafen.dip.jvpms.runtime.base.IVpmsBaseSessionFactory;

public interface IVpmsCmdContext
{
    IVpmsBaseSession getSession();

    void setSession(IVpmsBaseSession session);

    IVpmsBaseSessionFactory getFactory();

    String vpmName(String vpmPath);
}
