/*
 * Extends the second self profile with a currency character and a reserved byte, both read from
 * the last five payload bytes after the parent constructor has parsed the rest.
 */
package com.teltelin.comm.message;

import com.teltelin.util.ByteDecoder;

public final class SelfProfileV3Message extends SelfProfileV2Message {
  private Character currency;
  private byte reserved;
  
  public SelfProfileV3Message(byte[] payload) {
    super(payload);
    // For a 40-byte payload the currency comes from bytes 35 to 38 and the reserved byte is byte
    // 39.
    int index = payload.length - 5;
    
    currency = ByteDecoder.decode(payload, index, 4).charAt(0);
    reserved = payload[payload.length-1];
   }

  @Override
  public final MessageType getType() {
    return MessageType.SHORT_SELF_PROFILE3;
  }  
  
  public final Character getCurrency() {
    return currency;
  }

  @Override
  public final String toString() {
    return super.toString() + " currency: " + currency + " reserved: " + reserved; 
  }
}
