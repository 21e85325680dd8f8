/*
 * String constants naming JSON object keys, kept in one interface so their spelling is shared.
 */
package com.daltafen.dip.jvpms.json.value;

public interface VpmsJsonKey {
	public static final String LB = "lb";
	public static final String CMDS = "cmds";
	public static final String IP_PORT = "ip_port";
	public static final String IP_ADDR = "ip_addr";
	public static final String CMDS_RESULT = "cmds-result";
}
