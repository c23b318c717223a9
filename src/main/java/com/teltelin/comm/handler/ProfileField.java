/*
 * Assigns each user profile field a small numeric code, sent as one byte by getCode.
 */
package com.teltelin.comm.handler;

// Profile fields
public enum ProfileField 
{
	PF_Nickname(0),
	PF_MoodText(1),
	PF_Picture(2),
	PF_FindByPhone(3),
	PF_ShowTeltelinSignatureInChat(4),
	PF_ShowTeltelinMoodText(5),
	PF_SaveAddressBook(6),
	PF_Status(7);

	///// members
	int value = 0; // code for type
	private ProfileField(int value)
	{
		this.value = value;
	}
	
	// get value
	public byte getCode() 
	{
		// Only the low 8 bits are kept, so codes 0–7 pass unchanged.
		int byteValue = 0x00FF & value;
		return (byte)byteValue;
	}	
}
