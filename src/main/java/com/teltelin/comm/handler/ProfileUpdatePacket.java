package com.teltelin.comm.handler;

import com.teltelin.OnlineStatus;
import com.teltelin.logging.LogWriter;
import com.teltelin.logging.Logger;

// This class describes the profile update packet
public final class ProfileUpdatePacket 
{
	//////////////
	// Static data
	//////////////
	
	// instances
	private final static LogWriter log = Logger.Logger;
	
	// tags
	private final static byte[] mtTag = { 77 , 84}; // MT	
	private final static byte[] muTag = { 77 , 85 }; // MU
	private final static byte[] wTag = { 87 }; // W byte
	private final static byte[] pTag = { 80 }; // P byte
	
	private final static byte[] f0Tag = { 70 , 0 }; // F 00
	private final static byte[] f1Tag = { 70 , 1 }; // F 01 
	private final static byte[] buffer = new byte[6];	
	
	static int counter = 0;

	//////////
	// Static Methods
	//////////	
	public static byte[] buildStatusPacket(OnlineStatus status)
	{
		// Fixed 8 bytes: 2-byte tag, 2-byte little-endian payload size (4), 2-byte item count (1),
		// field code, status code.
		byte[] pw = new byte[8];
		int index = 0;
		
		pw[index++] = (byte)0x75;
		pw[index++] = (byte)0x36; // u6
		
		pw[index++] = (byte)0x04; // payload size
		pw[index++] = (byte)0x00; // payload size
		
		pw[index++] = (byte)0x01; // 1 item
		pw[index++] = (byte)0x00;
		
		pw[index++] = (byte)ProfileField.PF_Status.getCode();
		// Only the low 8 bits of the status code are sent.
		pw[index++] = (byte)status.getCode();
		
		return pw;	
	}
}
