/*
 * Static helpers for laying out and reading frame bytes. Shorts and ints are written low byte
 * first. 64-bit values are written and read high byte first, except by writeLongAtStart, which
 * writes low byte first at index 0. The class also normalizes a device identifier to exactly 15
 * characters, turns a hex string into bytes, and keeps two AMR mode lookup tables.
 */
package com.teltelin.comm.handler;

import com.teltelin.logging.LogWriter;
import com.teltelin.logging.Logger;

// Static utility methods
public final class FrameSizes 
{		
	static LogWriter log = Logger.Logger;
	/////////////
	// Static data
	//////////////	
	public static final CodecType amr475Modes[] = 
	{
		CodecType.AMR_4_75, 
		CodecType.AMR_4_75_1,
		CodecType.AMR_4_75_2,
		CodecType.AMR_4_75_3,
		CodecType.AMR_4_75_4,
		CodecType.AMR_4_75_5,
		CodecType.AMR_4_75_6,
		CodecType.AMR_4_75_7,
		CodecType.AMR_4_75_8,
		CodecType.AMR_4_75_9
	};
	
	/**
	 * Same layout as amr475Modes: index i holds the 12.2 mode whose code is 20 + i, so index 7
	 * gives code 27.
	 */
	public static final CodecType amr122Modes [] = 
	{
		CodecType.AMR_12_2, 
		CodecType.AMR_12_2_1,
		CodecType.AMR_12_2_2,
		CodecType.AMR_12_2_3,
		CodecType.AMR_12_2_4,
		CodecType.AMR_12_2_5,
		CodecType.AMR_12_2_6,
		CodecType.AMR_12_2_7,
		CodecType.AMR_12_2_8,
		CodecType.AMR_12_2_9
	};		
	///////////
	// Static methods 	
	//////////

	// convert imei
	public static final String convertImei(String imei)
	{
		log.trace("FrameSizes:convertIMEI(" + imei + "): +");
		byte[] data = new byte[15];
		// keep only ascii letters and digits
		int count = 0;
		// Only ASCII letters and digits are kept, up to 15 of them. For example,
		// "35-209900-176148-1" yields "352099001761481", and "12ab" is padded with '0' (0x30) to
		// "12ab00000000000".
		for (int i = 0 ; i < imei.length() && count < 15; i ++)
		{
			char nval = imei.charAt(i);
			if ((nval >= '0' && nval <= '9') || (nval >= 'A' && nval <= 'Z') || (nval >= 'a' && nval <= 'z'))
			{
				data[count] = (byte) nval;
				count ++;
			}
		}
		// attach 0 in case not enough
		while (count < 15)
		{
			data[count] = 0x30;
			count ++;
		}
		String resp = new String(data);
		log.trace("FrameSizes:convertIMEI(" + imei + "): - (" + resp + ")");
		return resp;
	}
	
	// write short
	public static final void writeShort(byte[] buffer, int offset, short value)
	{
		// Little-endian: 0x1234 is stored as 0x34 then 0x12. The mask keeps bits 8–15 correct even
		// for a negative short.
		buffer[offset] = (byte) (255 & value);
		buffer[offset + 1 ] = (byte) ((65280 & value ) >> 8);
	}
	
	// write int
	public static final void writeInt(byte[] buffer, int offset,int value)
	{
		buffer[offset + 3 ] = (byte) ((value >> 24) & 255);
		buffer[offset + 2 ] = (byte) ((value >> 16) & 255);
		buffer[offset + 1 ] = (byte) ((value >> 8) & 255);
		buffer[offset + 0 ] = (byte) ((value >> 0) & 255);
	}	
	
	// write long in network byte order
	public static final void writeLong(byte[] buffer, int offset, long value) 
	{	
		// Big-endian, the opposite order to writeShort and writeInt: 0x0102030405060708 is stored
		// as 01 02 … 08 starting at offset.
		buffer[offset] = (byte)((value >> 56) & 0xff);
		buffer[offset + 1] = (byte)((value >> 48) & 0xff);
		buffer[offset + 2] = (byte)((value >> 40) & 0xff);
		buffer[offset + 3] = (byte)((value >> 32) & 0xff);
		buffer[offset + 4] = (byte)((value >> 24) & 0xff);
		buffer[offset + 5] = (byte)((value >> 16) & 0xff);
		buffer[offset + 6] = (byte)((value >> 8) & 0xff);
		buffer[offset + 7] = (byte)(value & 0xff);			
	}		
	
	// write long from start of buffer
	public static final void writeLongAtStart(byte[] buffer, long value)
	{
		buffer[7] = (byte)((value >> 56) & 0xff);
		buffer[6] = (byte)((value >> 48) & 0xff);
		buffer[5] = (byte)((value >> 40) & 0xff);
		buffer[4] = (byte)((value >> 32) & 0xff);
		buffer[3] = (byte)((value >> 24) & 0xff);
		buffer[2] = (byte)((value >> 16) & 0xff);
		buffer[1] = (byte)((value >> 8) & 0xff);
		buffer[0] = (byte)(value & 0xff);
	}

	// read long at offset in buffer. 
	public static long readLong(byte[] buffer, int offset)
	{		
		// Inverse of writeLong. Byte 4 must be widened to long before its 24-bit shift, because as
		// an int 0x80 << 24 would be negative and sign-extend into the upper 32 bits.
		return (((long)(buffer[offset] & 255) << 56) +
			((long)(buffer[offset + 1] & 255) << 48) +
			((long)(buffer[offset + 2] & 255) << 40) +
			((long)(buffer[offset + 3] & 255) << 32) +
			((long)(buffer[offset + 4] & 255) << 24) +
			((buffer[offset + 5] & 255) << 16) + 
			((buffer[offset + 6] & 255) << 8) + 
			((buffer[offset + 7] & 255)));
	}
	
	// convert hex string to byte[]
	public static final byte[] parseHex(String hex)
	{
		byte[] buffer = hex.getBytes();
		// re-write buffer
		byte[] b = new byte[buffer.length / 2];
		int counter = 0;
		// Two characters make one byte. An odd trailing character is dropped, since the output
		// holds only length / 2 bytes.
		for (int i = 0 ; i < buffer.length - 1; i +=2)
		{
			byte nval = 0x00;
			byte mval = 0x00;
			byte firstVal = buffer[i];
			byte secondVal = buffer[i+1];
			// Digits subtract 48, lower-case a–f subtract 87, and everything else subtracts 55
			// (upper-case A–F), giving 0–15 for hex input.
			if (firstVal < 58)
				nval = (byte)(firstVal - 48);
			else if (firstVal > 96)
				nval = (byte)(firstVal - 87);
			else
				nval = (byte)(firstVal - 55);
			
			if (secondVal < 58)
				mval = (byte)(secondVal - 48);
			else if (secondVal > 96)
				mval = (byte)(secondVal - 87);
			else
				mval = (byte)(secondVal - 55);
			
			b[counter] = 0x00;
			// The high nibble goes first, then the low one: "F0" gives 15 << 4 = 240 plus 0,
			// stored as 0xF0.
			b[counter]+= (byte)((255 & nval<<4));
			b[counter]+= mval;
			counter ++;
		}					
		return b;
	}
}
