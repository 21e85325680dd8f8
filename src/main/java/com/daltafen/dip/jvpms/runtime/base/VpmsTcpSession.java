package com.daltafen.dip.jvpms.runtime.base;

import com.daltafen.dip.jvpms.remote.ChannelClientSide;
import com.daltafen.dip.jvpms.remote.ChannelClientSideImpl;
import com.daltafen.dip.jvpms.remote.Kind;
import com.daltafen.dip.jvpms.remote.Response;

import java.io.IOException;

public class VpmsTcpSession extends VpmsIpSession {

	public VpmsTcpSession(String addr, int port, boolean useUTF8) {
		super(addr, port, useUTF8);
		channel = createChannel(addr, port, useUTF8);
	}

	/**
	 * {@inheritDoc}
	 */	
	public IVpmsBaseSession cloneSession() {
		// clone current session, server will create self cloned session
		int seq = sendRequest(Kind.CLONESESSION, null, null);
		Response response = receiveResponse();
		checkSequenceNumber(seq, response);
		int cloneSessionId = response.returnCode;
		
		// create a new session which is a clone of the current
		VpmsTcpSession clonedSession = new VpmsTcpSession(ip_addr, ip_port, useUtf8);
		clonedSession.sessionId = cloneSessionId;
		
		// open a pending connection based on the cloned session
		try {
			clonedSession.openConnection();
			// ASSOCIATE binds the new connection to the cloned session id.
			seq = clonedSession.sendRequestBin(Kind.ASSOCIATE, cloneSessionId, null, 0, null, 0);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} 
		
		response = clonedSession.receiveResponse();
		// Compares against the clone's sequence number, which is why seq was reassigned.
		checkSequenceNumber(seq, response);
		
		return clonedSession;
	}

	ChannelClientSide createChannel(String ip_addr, final int ip_port,
			boolean useUtf8) {
		ChannelClientSideImpl tcpChannel = new ChannelClientSideImpl() ;
		tcpChannel.setAddr(ip_addr) ;
		tcpChannel.setPort(ip_port) ;
		tcpChannel.useUtf8(useUtf8) ;
		return tcpChannel;
	}
}
