/*
 * Round-trips a sticker chat item through its JSON and ChatItem.parse, checking that the parsed
 * item yields the same package and sticker ids. Text that is not JSON must parse to null, and a
 * sticker-typed object with no ids must give no Sticker.
 */
package com.teltelin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltelin.stickers.Sticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatItemTest {

	@Test
	public void stickerMessageNamesItsSticker() {
		String extra = new StickerChatItem("p1", "s7", "s7.png").toJson();

		ChatItem item = ChatItem.parse(extra);
		assertTrue(item instanceof StickerChatItem);
		Sticker sticker = Sticker.fromChatItem((StickerChatItem) item);
		assertEquals("p1", sticker.getPackageId());
		assertEquals("s7", sticker.getStickerId());

		assertNull(ChatItem.parse("not json"));
		assertNull(Sticker.fromChatItem((StickerChatItem) ChatItem.parse("{\"type\":\"sticker\"}")));
	}
}
