/*
 * Bound service that gives the sync framework a single ContactsSyncAdapter. It also holds the
 * static performSync that the adapter calls, which records the caller's ContentResolver and asks
 * the buddy list manager to sync.
 */
package com.tortanor.contacts.syncadapter;

import android.accounts.Account;
import android.accounts.OperationCanceledException;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.teltelin.BuddyListApi;
import com.teltelin.TeltelinApplication;
import com.teltelin.logging.Logger;

public class ContactsSyncAdapterService extends Service { 
    /**
     * Created on the first bind and reused for later binds while the process lives.
     */
    private static ContactsSyncAdapter syncAdapter = null;
    static ContentResolver contentResolver = null;

    static void performSync(Context context, Account account) throws OperationCanceledException {
        contentResolver = context.getContentResolver();
        Logger.instance.warn("performSync: " + account.toString());
        BuddyListApi buddyList = TeltelinApplication.getInstance().getBuddyListManager();
        // With no buddy list manager yet, the sync only logs and returns without throwing.
        if (buddyList != null) {
            buddyList.sync(true, false);
        } else {
            Logger.instance.warn("performSync: getBuddyList was null");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (syncAdapter == null) {
            syncAdapter = new ContactsSyncAdapter(this);
        }
        return syncAdapter.getSyncAdapterBinder();
    }
}
