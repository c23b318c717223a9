/*
 * Cursor adapter for the recent-contacts list. Each row shows a cached display name, hides the
 * number, shows a status indicator when the row's data_2 column is 1, and gives an avatar that
 * opens the contact when tapped. A new Buddy under EOFServiceId is built on every bind. The
 * signed-in user's own row shows a localized self-name instead of the cached name. The scrolling
 * flag goes to AvatarView, and rows are rebound when scrolling stops.
 */
package com.tortanor.ui.recent;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.util.LongSparseArray;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.teltelin.Buddy;
import com.teltelin.ContactFactory;
import com.teltelin.TeltelinApplication;
import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.TServiceId;
import com.teltelin.UserId;
import com.teltelin.ViewIds;
import com.teltelin.contacts.ContactActions;
import com.teltelin.ui.AvatarView;

public final class RecentContactsAdapter extends CursorAdapter implements AbsListView.OnScrollListener {
    
    private LongSparseArray<Buddy> avatarCache;
    Context context;
    private boolean scrolling;
    private Typeface typeface;

    public RecentContactsAdapter(Context context) {
        // The adapter starts with no cursor, with autoRequery enabled, so a cursor has to be
        // supplied before any rows appear.
        super(context, null, true);
        this.context = context;
        avatarCache = new LongSparseArray<Buddy>();
        typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Light.ttf");
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // getCursor() is the cursor the framework has already positioned on this row.
        fillView(getCursor(), view);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup view) {
        View view1 = ((Activity) context).getLayoutInflater().inflate(LayoutIds.contactListItem, null);
        fillView(cursor, view1);
        return view1;
    }
    
    private void fillView(Cursor cursor, View view) {
        TextView tv = (TextView)view.findViewById(ViewIds.contactName);
        TextView tv1 = (TextView)view.findViewById(ViewIds.contactNumber);
        TextView tv2 = (TextView)view.findViewById(ViewIds.statusIndicator);
        // 8 is View.GONE, so recent rows take no room for a number.
        tv1.setVisibility(8);
        AvatarView avatarView = (AvatarView)view.findViewById(ViewIds.avatar);
        tv.setTypeface(typeface);
        tv1.setTypeface(typeface);
        
        String username = cursor.getString(cursor.getColumnIndex("cached_display_name"));
        String id = cursor.getString(cursor.getColumnIndex("user_Id"));
        
        // A Buddy is built fresh on each bind from the cached name and user_Id, without a cache.
        final Buddy buddy = ContactFactory.createContactWithName(new UserId(id, TServiceId.EOFServiceId), username);
        avatarView.setContact(true, buddy, scrolling);
        
        // Each bind sets a new listener holding this row's Buddy, so a recycled view opens the
        // contact it shows now. The context must be an Activity.
        avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                ContactActions.openContact(buddy, (Activity) context);
            }
        });
        
        // Only the value 1 shows the indicator, and any other value hides it.
        int missed = cursor.getInt(cursor.getColumnIndex("data_2"));
        
        tv2.setVisibility(missed == 1 ? View.VISIBLE : View.GONE);
        
        // When the row's id equals the signed-in username, the name is replaced by the selfName
        // string resource.
        if (TeltelinApplication.getInstance().getUsername().equals(id)) {
            username = context.getResources().getString(Strings.selfName);
        }
        
        tv.setText(username);
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // On idle the flag is cleared and all rows are rebound, so avatars can finish drawing.
        // Touch scrolling and flinging set the flag again.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            scrolling = false;
            notifyDataSetChanged();
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            scrolling = true;
        }
    }

    @Override
    public final void onScroll(AbsListView absListView, int firstvisibleitem, int visiblecount, int totalcount) {
    }
}
