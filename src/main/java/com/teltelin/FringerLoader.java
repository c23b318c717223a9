package com.teltelin;

import com.teltelin.comm.handler.CommCallback;
import com.teltelin.logging.Logger;

/**
 * Reloads all the teltelin users among the contacts ("fringers"): the alien contacts from their table and the
 * buddy list's device contacts, in the background; the callback hears when it is done.
 */
public final class FringerLoader {

	private static final FringerLoader instance = new FringerLoader();

	public static FringerLoader getInstance() {
		return instance;
	}

	public void loadAll(final CommCallback callback) {
		Thread loader = new Thread(new Runnable() {
			@Override
			public void run() {
				TeltelinApplication app = TeltelinApplication.getInstance();
				app.updateAlienContactsHash(true);
				BuddyListApi buddyList = app.getBuddyListManager();
				if (buddyList == null) {
					Logger.warn("FringerLoader:loadAll no buddy list");
					return;
				}
				buddyList.loadGsmContacts(false, true);
				callback.onFinishSuccessfully("");
			}
		});
		loader.setName("FringerLoader");
		loader.start();
	}
}
