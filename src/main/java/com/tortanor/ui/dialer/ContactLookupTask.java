/*
 * Runs a contact query in the background from the dialer fragment's T9 and digit buffers, then
 * hands the cursor to the fragment's adapter on the UI thread. The adapter's highlight filter is
 * set to the digit buffer just before the cursor changes.
 */
package com.tortanor.ui.dialer;

import android.database.Cursor;
import android.os.AsyncTask;

import com.teltelin.contacts.ContactSearch;

final class ContactLookupTask extends AsyncTask<Object, Object, Object> {

    final DialerPadFragment fragment;
    Cursor cursor;

    private ContactLookupTask(DialerPadFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * The byte argument is ignored, and it lets package code reach the private constructor.
     */
    ContactLookupTask(DialerPadFragment fragment, byte unused) {
        this(fragment);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The field carries the cursor from the background thread to onPostExecute or onCancelled.
        cursor = ContactSearch.query(fragment.t9Buffer.toString(), fragment.digitBuffer.toString());
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        fragment.t9Adapter.setFilter(fragment.digitBuffer.toString());
        fragment.t9Adapter.changeCursor(cursor);
    }

    @Override
    protected final void onCancelled() {
        // A cancelled task never gives its cursor to the adapter, so it is closed here to release
        // it.
        if (cursor != null) {
            cursor.close();
        }
        super.onCancelled();
    }

}
