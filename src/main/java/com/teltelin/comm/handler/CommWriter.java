package com.teltelin.comm.handler;

import com.teltelin.ChatMessage;
import com.teltelin.TServiceId;
import com.teltelin.logging.LogWriter;
import com.teltelin.logging.Logger;
import com.teltelin.core.TypingInfo;
import com.teltelin.util.StringUtils;

import java.net.DatagramSocket;

// Serializes outgoing messages into frames and hands them to the comm manager.
final class CommWriter
{
	// instances
	final LogWriter log = Logger.Logger;
	
	/**
	 * Tag byte, then the high bit set and OR'd with the codec code: 0x80 | 27 (AMR_12_2_7) gives
	 * 0x9B. The remaining four bytes stay zero.
	 */
	private byte[] amrHeader = null; // A + codec mode
	private byte[] typeHeader = null; // O 0x02
	private byte[] uHeader = null; // U
	private byte[] iHeader = null; // I
	/**
	 * Bytes 3-4 hold the payload size, rewritten on every send. Because this template is shared
	 * between calls, the send methods are synchronized.
	 */
	private byte[] imHeader = null; // +s1 + size
	private byte[] ackHeader = null; // +a1 + size
	private byte[] aHeader = null; // ia
	private byte[] fHeader = null; // F 0
	private byte[] mtHeader = null; // MT
	private byte[] kHeader = null; // K 0
	private byte[] fCodeHeader = null; // F 
	private byte[] gHeader = null; // G 0
	private byte[] xHeader = null; // X
		
	private byte[] cdHeader = null; // cD
	private byte[] mdtHeader = null; // mT
	private byte[] mlHeader = null; // mL

	// members
	private CommManager manager = null;
	
	
	DatagramSocket socket = null;
	
	/**
	 * Builds each header template once. Size bytes that are left at zero here are filled in per
	 * send.
	 */
	CommWriter(CommManager manager) 
	{		
		// init members
		this.manager = manager;
		// create header templates
		// X 88
		xHeader = new byte[3];
		xHeader[0] = 88;
		// U 85
		uHeader = new byte[6];
		uHeader[0] = 85;
		// I 73 
		iHeader = new byte[5];
		iHeader[0] = 73;
		// +s
		imHeader = new byte[5];
		imHeader[0] = +43;
		imHeader[1] = 115;
		imHeader[2] = 49;
		// +a
		ackHeader = new byte[5];
		ackHeader[0] = +43;
		ackHeader[1] = 97;
		ackHeader[2] = 49;			
		// ia
		aHeader = new byte[3];
		aHeader[0] = 105;
		aHeader[1] = 97;
		// F 70
		fHeader = new byte[2];
		fHeader[0] = 70;		
		fHeader[1] = 0;
		// MT 77 84
		mtHeader = new byte[2];
		mtHeader[0] = 77;
		mtHeader[1] = 84;		
		// K 75		
		kHeader = new byte[3];
		kHeader[0] = 75;
		kHeader[1] = 0;
		// Fcode
		fCodeHeader = new byte[2];
		fCodeHeader[0] = 70;
		// O 79
		typeHeader = new byte[2];
		typeHeader[0] = 79;
		typeHeader[1] = 0x02;
		// G 
		gHeader = new byte[2];
		gHeader[0] = 71;
		gHeader[1] = 0;
		// A 65
		amrHeader = new byte[6];
		amrHeader[0] = 65;
		amrHeader[1] = (byte) 0x80;
		amrHeader[1] |= CodecType.AMR_12_2_7.getCode(); // codec mode
		amrHeader[2] = 0;
		amrHeader[3] = 0;
		amrHeader[4] = 0;
		amrHeader[5] = 0;
		// cD 99 68
		cdHeader = new byte[4];
		cdHeader[0] = 99;
		cdHeader[1] = 68;
		// mT 109 84
		mdtHeader = new byte[4];
		mdtHeader[0] = 109;
		mdtHeader[1] = 84;
		// mL 109 76
		mlHeader = new byte[6];
		mlHeader[0] = 109;
		mlHeader[1] = 76;		
	}	
	
	// send generic frame
	private void sendFrame(byte[] header, byte[] payload)
	{
		// The header is copied into a new frame, so later rewrites of the shared template do not
		// change a frame already built.
		byte[] frame = new byte[header.length + payload.length];
		System.arraycopy(header,0,frame,0,header.length);
		System.arraycopy(payload,0,frame,header.length,payload.length);
		// send
		CommManager.sendBytes(frame);
	}	
	
	// send IM message
	public synchronized void sendIM2(TypingInfo ti)
	{
		log.info("CommWriter:sendIM(" +ti + "): +");
		// payload: uuid (16) | service id (1) | count (1) | name len (1) | name | text len (2) | text
		byte[] uuid = ChatMessage.uuidStringToBytes(ti.uuid);
		TServiceId serviceId = ti.serviceId;
		// Falls back to the contact's service id when the message carries none.
		byte serviceIdData = serviceId != null ? serviceId.getCode() : ti.userId.getServiceId().getCode();
		String name = StringUtils.convertName(ti.userId.getName());
		// The layout assumes the name's character count equals its encoded byte count and fits in
		// a byte.
		byte nameSize = (byte) name.length();
		byte[] nameData = name.getBytes();
		short msgSize = (short) ti.text.getBytes().length;
		byte[] msg = ti.text.getBytes();
		// Example: a 5-char name and 10 bytes of text give 16+1+1+1+5+2+10 = 36 bytes.
		short paySize = (short) (16 + 1 /* service id*/ + 1 /* count */ + 1 /* recipient len*/ + nameSize + 2 /* message length*/ + msgSize);
		// The size goes into the shared header before the payload is built. Synchronization keeps
		// another sender from overwriting it before sendFrame.
		FrameSizes.writeShort(imHeader,3,paySize);
		byte[] payload =  new byte[paySize];
		// store uuid
		System.arraycopy(uuid,0,payload,0,16);
		// service id
		payload[16] = serviceIdData;		
		// store count 
		payload[17] = 0x01;
		payload[18] = nameSize;
		System.arraycopy(nameData,0,payload,19, nameSize);
		// The text length follows the name at offset 19+nameSize. With a 5-char name it sits at 24
		// and the text starts at 26.
		FrameSizes.writeShort(payload,nameSize + 16 + 1 + 1 + 1, msgSize);
		System.arraycopy(msg,0,payload, nameSize + 16 + 1 + 1 + 1 + 2, msgSize);

		sendFrame(imHeader,payload);
		Logger.Logger.notice("ChatMessage - CommHandler:sendIM " + ti.uuid);
	}

	// send ack for IM that was received
	public synchronized void sendAckOnImReceived(TypingInfo ti)
	{
		// UUID (16) | timestamp (8) | service id (1)|len|name 
		int friendNameSize = ti.userId.getName().getBytes().length;				
		// Example: the name "bob" gives 16+8+1+1+3 = 29 bytes.
		short paySize = (short) (16 + 8 + 1 + 1 + friendNameSize);
		
		FrameSizes.writeShort(ackHeader,3,paySize);
		byte[] payload = new byte[paySize];
		
		byte[] uuid = ChatMessage.uuidStringToBytes(ti.uuid);
		// store uuid
		System.arraycopy(uuid, 0 ,payload,0,16);
		// store date
		FrameSizes.writeLong(payload,16,System.currentTimeMillis());	
		// service id
		TServiceId serviceId = ti.userId.getServiceId();
		payload[16 + 8] = serviceId.getCode();
		// name len
		payload[16 + 8 + 1] = (byte)friendNameSize;
		System.arraycopy(ti.userId.getName().getBytes(),0,payload,16 + 8 + 1 + 1, ti.userId.getName().getBytes().length);

		sendFrame(ackHeader,payload);
		Logger.Logger.notice("ChatMessage - CommHandler:sendAckOnIMreceived " + ti.uuid);
	}

	
	// release headers and manager reference
	void destroy()
	{
		// After this, the header templates are null, so any later send through this writer throws.
		log.trace("CommWriter:destroy: +");
		kHeader = null;
		fCodeHeader = null;
		fHeader = null;
		typeHeader = null;
		
		amrHeader = null;
		cdHeader = null;
		mdtHeader = null;
		mlHeader = null;
		
		xHeader = null;
		iHeader = null;
		aHeader = null;
		gHeader = null;
		uHeader = null;
		mtHeader = null;
		// members
		manager = null;
		log.trace("CommWriter:destroy: -");
	}
}
