/*
 * Cursor adapter for dialer search results. Each row shows a name, a number and an avatar whose
 * Buddy is cached by contact id. When a filter of typed digits is set, the adapter bolds the words
 * in the name whose letters match those digits on a phone keypad, and the leading digits of the
 * number. A '#' in the filter splits it so that two different words must match. While the list
 * scrolls, the scrolling flag is passed to AvatarView, and rows are redrawn when scrolling stops.
 */
package com.tortanor.ui.dialer;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.util.LongSparseArray;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.teltelin.Buddy;
import com.teltelin.ContactFactory;
import com.teltelin.LayoutIds;
import com.teltelin.TServiceId;
import com.teltelin.UserId;
import com.teltelin.ViewIds;
import com.teltelin.ui.AvatarView;

public final class SearchResultsAdapter extends CursorAdapter implements android.widget.AbsListView.OnScrollListener {
    
    private static final Object NONE = null;
    /**
     * Keyed by contact_id, so each contact's Buddy is built only once during this adapter's life.
     */
    private LongSparseArray<Buddy> avatarCache;
    private Context context;
    /**
     * Stays null until setFilter() is called, and while it is null nothing is highlighted.
     */
    private String filter = null;
    private boolean scrolling;
    private Typeface typeface;

    public SearchResultsAdapter(Context context, Cursor cursor) {
        super(context, cursor, false);
        this.context = context;
        avatarCache = new LongSparseArray<Buddy>();
        // Both text views in every row share this one typeface loaded from assets.
        typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Light.ttf");
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // getCursor() is the same cursor the framework has already moved to this row.
        bindRow(getCursor(), view);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup view) {
        // The context must be an Activity, because its layout inflater is used through a cast.
        View view1 = ((Activity)context).getLayoutInflater().inflate(LayoutIds.contactListItem, null);
        bindRow(cursor, view1);
        return view1;
    }

    private void bindRow(Cursor cursor, View view) {
        TextView tv = (TextView)view.findViewById(ViewIds.contactName);
        TextView tv1 = (TextView)view.findViewById(ViewIds.contactNumber);
        // 0 is View.VISIBLE, so the number is shown in search results.
        tv1.setVisibility(0);
        AvatarView avatarView = (AvatarView)view.findViewById(ViewIds.avatar);
        tv.setTypeface(typeface);
        tv1.setTypeface(typeface);
        String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
        long contactId = cursor.getLong(cursor.getColumnIndex("contact_id"));
        
        Buddy buddy = avatarCache.get(contactId);
        if (buddy == null) {
            buddy = ContactFactory.createContactByIdWithName(contactId, displayName);
            // On first sight the contact id is added as a user id under EPBServiceId, and the
            // Buddy is then cached.
            UserId userId = new UserId(String.valueOf(contactId), TServiceId.EPBServiceId);
            buddy.addUserId(userId);
            avatarCache.put(contactId, buddy);
        }
        avatarView.setContact(true, buddy, scrolling);
        tv1.setText(cursor.getString(cursor.getColumnIndex("data1")), TextView.BufferType.SPANNABLE);
        tv.setText(displayName, TextView.BufferType.SPANNABLE);
        if (filter != null) {
            Spannable spannable = (Spannable)tv.getText();
            String filterStart = filter;
            
            if (filterStart.length() != 0) {
                // Example: the filter "5#7" against "John Smith" maps 'J' to '5' and 'S' to '7',
                // so the 'J' of John and the 'S' of Smith are bolded.
                int countryNumber = filterStart.indexOf('#');
                if (countryNumber != -1) {
                    String firstPart = filterStart.substring(0, countryNumber);
                    String secondPart = filterStart.substring(countryNumber + 1);
                    
                    int prefix1Start = indexOfWordPrefix(spannable, 0, firstPart);
                    
                    // Look for a word matching the first part and a different word matching the second part.
                    int k;
                    // For each word matching the first part, words matching the second part are
                    // tried in turn, skipping the same word. If none fits, the search moves on to
                    // the next word that matches the first part. If the first part runs out, k
                    // ends at -1.
                    outer:
                    while (true) {
                        if (prefix1Start == -1) {
                            k = -1;
                            break;
                        }
                        k = indexOfWordPrefix(spannable, 0, secondPart);
                        while (true) {
                            if (k == -1) {
                                prefix1Start = indexOfWordPrefix(spannable, nextWordStart(spannable, prefix1Start), firstPart);
                                continue outer;
                            }
                            if (prefix1Start != k) {
                                break;
                            }
                            k = indexOfWordPrefix(spannable, nextWordStart(spannable, k), secondPart);
                        }
                        break;
                    }
                    // A first-part match that is not -1 only leaves the loop when k is also a
                    // match, so both ranges are valid here.
                    if (prefix1Start != -1) {
                        highlight(spannable, prefix1Start, firstPart.length());
                        highlight(spannable, k, secondPart.length());
                    }
                } else {
                    // Without '#', only the first word whose prefix matches the whole filter is
                    // bolded.
                    int prefix2Start = indexOfWordPrefix(spannable, 0, filterStart);
                    if (prefix2Start != -1) {
                        highlight(spannable, prefix2Start, filterStart.length());
                    }
                }
            }

            spannable = (Spannable)tv1.getText();
            String filterStart1 = filter;
            int i1 = 0;
            StyleSpan styleSpan = new StyleSpan(1);
            int matchedLength = 0;
            // Match the typed digits against the number, stepping over its formatting characters.
            for (int k1 = 0; k1 < filterStart1.length(); k1++) {
                if (k1 + i1 >= spannable.length())
                    return;
                char char1 = spannable.charAt(k1 + i1);
                if (char1 == ' ' || char1 == '(' || char1 == ')' || char1 == '-' || char1 == '+') {
                    matchedLength++;
                    i1++;
                    if (char1 == ')') {
                        i1++;
                        matchedLength++;
                    }                    
                }
                if (k1 + i1 >= spannable.length() || filterStart1.charAt(k1) != spannable.charAt(k1 + i1))
                    return;
                matchedLength++;
            }

            // StyleSpan(1) is bold, and the span runs from the start of the number over every
            // matched and skipped character.
            spannable.setSpan(styleSpan, 0, matchedLength, 0x21);
            
        }
    }

    private static void highlight(Spannable spannable, int i, int j) {
        if (j != 0) {
            StyleSpan stylespan = new StyleSpan(1);
            spannable.setSpan(stylespan, i, i + j, 0x21);
        }
    }

    /**
     * Returns the start of the first word, at or after i, whose leading letters map on the keypad
     * to the digits in s, or -1 if there is none. An input of -1 passes straight through.
     * Characters that are not letters map to '\0' and never match a digit. An empty s matches at i
     * itself.
     */
    private static int indexOfWordPrefix(Spannable spannable, int i, String s) {
        if (i == -1)
            return -1;
        int j = i;

        do {
            
            boolean matched = true;
            
            for (int k = 0; k < s.length(); k++) {
                
                if (j + k >= spannable.length()) {
                    matched = false;
                    break;
                }
                char l = Character.toLowerCase(spannable.charAt(j + k));
                char i1 = '\0';
                
                // Map the letter to its phone keypad digit.
                if (l >= 'a' && l <= 'z') {
                    // 'a' to 'o' map in threes from '2' ('k' gives (107-97)/3 = 3, so '5'). 'p' to
                    // 's' map to '7', 't' to 'v' to '8', and 'w' to 'z' to '9'.
                    i1 = l > 'o' ? (l <= 's' ? '7' : ((int) l < 116 || (int) l > 118 ? '9' : '8'))
                            : (char) ((l - 97) / 3 + 50);
                }
                
                if (i1 != s.charAt(k)) {
                    matched = false;
                    break;
                }
            }

            if (matched)
                return j;
            // Words are only split at spaces, so a word after punctuation without a space is never
            // tried.
            j = nextWordStart(spannable, j);
            
        } while (j != -1);
        
        return -1;
    }

    private static int nextWordStart(Spannable spannable, int i) {
        // Returns the index after the next space, or -1 when no space follows.
        while (i != spannable.length() && spannable.charAt(i) != ' ') {
            i++;
        }
        return i != spannable.length() ? i + 1 : -1;
    }

    public final void setFilter(String s) {
        filter = s;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // On idle the flag is cleared and the rows are rebound, so avatars that were held back
        // during the scroll are drawn.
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
