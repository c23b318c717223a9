package com.teltelin.comm.handler;

import com.teltelin.ImageType;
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
		
		pw[index++] = ProfileField.PF_Status.getCode();
		// Only the low 8 bits of the status code are sent.
		pw[index++] = status.getCode();
		
		return pw;	
	}

	/**
	 * 'u6' with the nickname and mood items: field code, value length (1), UTF-8 value each.
	 */
	public static byte[] buildProfilePacket(String nickname, String mood)
	{
		byte[] nick = nickname.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		byte[] moodText = mood.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		int payload = 2 + 2 + nick.length + 2 + moodText.length;
		byte[] pw = new byte[4 + payload];
		pw[0] = (byte)0x75;
		pw[1] = (byte)0x36; // u6
		pw[2] = (byte)payload;
		pw[3] = (byte)(payload >> 8);
		pw[4] = (byte)0x02; // 2 items
		int index = 6;
		pw[index++] = ProfileField.PF_Nickname.getCode();
		pw[index++] = (byte)nick.length;
		System.arraycopy(nick, 0, pw, index, nick.length);
		index += nick.length;
		pw[index++] = ProfileField.PF_MoodText.getCode();
		pw[index++] = (byte)moodText.length;
		System.arraycopy(moodText, 0, pw, index, moodText.length);
		return pw;
	}

	/**
	 * 'u6' with the picture item: field code, image type, the picture's length (LE16) and bytes.
	 */
	public static byte[] buildPicturePacket(ImageType type, byte[] image)
	{
		int payload = 2 + 2 + 2 + image.length;
		byte[] pw = new byte[4 + payload];
		pw[0] = (byte)0x75;
		pw[1] = (byte)0x36; // u6
		pw[2] = (byte)payload;
		pw[3] = (byte)(payload >> 8);
		pw[4] = (byte)0x01; // 1 item
		pw[6] = ProfileField.PF_Picture.getCode();
		pw[7] = type.getCode();
		pw[8] = (byte)image.length;
		pw[9] = (byte)(image.length >> 8);
		System.arraycopy(image, 0, pw, 10, image.length);
		return pw;
	}
}
