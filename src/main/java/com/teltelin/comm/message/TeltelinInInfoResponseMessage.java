/*
 * Decodes a version-1 service list. Byte 0 gives the entry count, and each entry follows in order:
 * a name with a one-byte length, an address with a two-byte length, a four-byte port, an enabled
 * byte and a type byte. Each entry becomes a ServiceEntry. currentIndex walks the payload and must
 * advance by exactly each field's width. For any other version only an error is logged and
 * getServices returns null.
 */
package com.teltelin.comm.message;

import com.teltelin.fringin.ServiceEntry;
import com.teltelin.logging.Logger;

import java.util.ArrayList;

public final class TeltelinInInfoResponseMessage extends Message2 {
	
	private ArrayList<ServiceEntry> services = null;

	public TeltelinInInfoResponseMessage ( byte[] payload , byte version)  {
		
		Logger.info("teltelinIn - teltelinInInformationResponse - message received");
		
		if (version != 1) {
			Logger.error("teltelinIn - teltelinInInformationResponse - message received with wrong version - " + version);
		}
		else {
			// Unsigned count from 0 to 255; zero yields an empty list.
			int serviceNum = payload[0] & 0xFF;
			services = new ArrayList<ServiceEntry>(serviceNum);

			int currentIndex = 1;
			// Each entry takes 9 fixed bytes plus its name and address; e.g. name "ab" and an
			// 8-byte address use 1+2+2+8+4+1+1 = 19 bytes.
			for (int i = 0 ; i < serviceNum ; i++) {
				int serviceNameLength = payload[currentIndex] & 0xFF;
				currentIndex += 1;
				byte[] bServiceName = new byte[serviceNameLength];
				System.arraycopy(payload, currentIndex, bServiceName, 0, serviceNameLength);
				// Decoded with the platform default charset.
				String serviceName = new String(bServiceName);
				currentIndex += serviceNameLength;

				short serviceAddressLength = (short)Message2.parseInt(payload,currentIndex, 2);
				currentIndex += 2;
				byte[] bServiceAddress = new byte[serviceAddressLength];
				System.arraycopy(payload, currentIndex, bServiceAddress, 0, serviceAddressLength);
				String serviceAddress = new String(bServiceAddress);
				currentIndex += serviceAddressLength;

				int servicePort = Message2.parseInt(payload,currentIndex, 4);
				currentIndex += 4;

				// Any nonzero byte counts as enabled.
				boolean serviceEnabled = (payload[currentIndex] != 0);
				currentIndex += 1;

				byte serviceType = payload[currentIndex];
				currentIndex += 1;

				ServiceEntry newService = new ServiceEntry( serviceName, serviceAddress, servicePort, serviceEnabled, serviceType );
				services.add(newService);
			}
		}
	}
	
    @Override
    public final MessageType getType() {
		return MessageType.FRINGIN_INFO_RESPONSE;
	}

	public final ArrayList<ServiceEntry> getServices() {
		return this.services;
	}
}
