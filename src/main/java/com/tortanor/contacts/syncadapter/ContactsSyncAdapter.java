/*
 * Sync adapter that passes every contacts sync request to ContactsSyncAdapterService.performSync
 * with the stored context and the account.
 */
package com.tortanor.contacts.syncadapter;

import android.accounts.Account;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

final class ContactsSyncAdapter extends AbstractThreadedSyncAdapter 
{
    private Context context;

    public ContactsSyncAdapter( Context context ) 
    {
        // autoInitialize is true, so the base class handles initialize-only requests by marking
        // the account syncable itself.
        super(context, true);
        this.context = context;
    }

    @Override
    public final void onPerformSync( Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult ) 
    {
        try
        {
            // authority, provider, extras and syncResult are unused; no stats or errors are
            // written to syncResult.
            ContactsSyncAdapterService.performSync( context, account );
        }
        catch( OperationCanceledException e )
        {
            // a cancelled sync is ignored
        }
    }
}
