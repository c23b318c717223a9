package com.teltelin.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltelin.comm.message.TeltelinInInfoResponseMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordsManagerTest {

	@Test
	public void keepsServicesOfInfoResponse() {
		RecordsManager manager = new RecordsManager();
		// Before any message the manager has no records: null, not an empty list.
		assertNull(manager.getRecords());

		// one service: name "in1", address "h", port 5060 (LE32), enabled, type 2
		byte[] payload = { 1, 3, 'i', 'n', '1', 1, 0, 'h', (byte) 0xC4, 0x13, 0, 0, 1, 2 };
		// The manager takes the response directly through onMessage, with no connection involved.
		manager.onMessage(new TeltelinInInfoResponseMessage(payload, (byte) 1));

		assertEquals(1, manager.getRecords().size());
		ServiceEntry entry = manager.getRecords().get(0);
		assertEquals("in1", entry.getName());
		assertEquals(5060, entry.getPort());
		assertTrue(entry.isEnabled());
	}
}
