/*
 * Keeps one shared manager that turns outgoing chat messages, read acknowledgements and
 * online-status changes into frames sent over the application's push connection. Chat sends and
 * acks go to a writer created in the constructor, which builds the bytes and calls back into the
 * static sendBytes. Status updates skip the writer and send a prebuilt packet. The instance and
 * its writer live until destroy clears both, so the next getInstance call builds a fresh manager.
 */
package com.teltelin.comm.handler;

import com.teltelin.TeltelinApplication;
import com.teltelin.OnlineStatus;
import com.teltelin.comm.security.HandshakeEncoder;
import com.teltelin.comm.message.BufferMessage;
import com.teltelin.comm.message.OutgoingMessage;
import com.teltelin.logging.LogWriter;
import com.teltelin.logging.Logger;
import com.teltelin.messaging.ManagerBase;
import com.teltelin.core.TypingInfo;

import java.io.IOException;

// Singleton that writes outgoing frames through the push connection.
public final class CommManager extends ManagerBase
{
	//////////////
	// Static Data
	/////////////
	private static CommManager instance = null;
	
	/////////////
	// instances
	////////////
	LogWriter log = Logger.Logger;	
	
	// audio engine
	AudioEngine audioEngine = null;
	
	boolean isConnected = false;
	boolean isRunning = false;
	private int port = 0;
	protected String host = null;
	protected int state = -1;
	private int lastId = -1;
	private String lastKey = null;
	
	private CommWriter commWriter = null;
	
	// handshake encoder
	private  HandshakeEncoder pending = new HandshakeEncoder();
	
	private boolean stopped = false;
	
	// current frame type
	byte frameType = -1;
	
	boolean ready = false;
	
	String 	imei = "";
	
	Object readLock = new Object();
	Object writeLock = new Object();
	
	// constructor
	private CommManager()
	{
		// initialize components
		commWriter = new CommWriter(this);
		
		// default port
		port = 20001;		
	}
	
	//get singleton
	public static CommManager getInstance()
	{
		// The manager is created on the first call. After destroy has reset the field, the next
		// call builds a new manager with a new writer.
		if (instance == null)		
			instance = new CommManager();
		return instance;
	}
		
	// called to indicate ready
	public void markReady()
	{
		ready = true;
	}
	
	// release all references
	public void destroy()
	{
		log.debug("Destroy audio engine and remove all references");
		if (audioEngine != null)
		{
			AudioEngine temp = audioEngine;
			audioEngine = null;			
		}
		log.debug("jpcComm:destroy: +");
		// destroy active components
		log.verbose("jpcComm:destroy: destroying commWriter '" + commWriter + "' " );
		// Releases the writer's header buffers before the reference to it is dropped.
		if (commWriter != null)
			commWriter.destroy();
		commWriter = null;
		pending = null;
		lastKey = null;		
		host = null;
		lastId = -1;
		state = -1;	
		instance = null;
	}
	
	public void sendIM(TypingInfo ti)
	{
		try
		{
			// Any exception from building or sending is logged here and not passed to the caller.
			// This includes the one raised once destroy has cleared the writer.
			commWriter.sendIM2(ti);
		}
		catch (Exception e)
		{
			Logger.logException("jpcComm:SendIM: ERROR,",e);
		}
	}
	
	// send ack on IM received
	public void sendAckOnImReceived(TypingInfo ti)
	{
		try
		{
			commWriter.sendAckOnImReceived(ti);
		}
		catch (Exception e)
		{
			Logger.logException("jpcComm:sendAckOnIMreceived: ERROR,",e);
		}		
	}
	
	static void sendBytes(byte[] bytes)
	{
		try 
		{
			// Wraps the raw frame in a buffer message. An IOException from the push connection is
			// logged and dropped, so callers get no failure signal.
			TeltelinApplication.getInstance().getConnectionManager().getPushConnectionManager().send(new OutgoingMessage(new BufferMessage(bytes)));
		} catch (IOException e) {
			Logger.Logger.error("jpcComm: write: " + e.toString());
			e.printStackTrace();
		}				
	}
	
	// sends a built frame, such as a chat ack, through the push connection
	public void sendStatusPacket(OutgoingMessage packet) throws IOException
	{
		TeltelinApplication.getInstance().getConnectionManager().getPushConnectionManager().send(packet);
	}
	
	public static void sendStatusPacket(OnlineStatus status)
	{
		sendBytes(ProfileUpdatePacket.buildStatusPacket(status));		
	}
}
