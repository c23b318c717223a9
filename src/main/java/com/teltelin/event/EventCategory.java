/*
 * Package-private groups of events, each carrying a fixed numeric id from 0 to 4, read through
 * getId.
 */
package com.teltelin.event;

enum EventCategory {

    CHAT(0),
    CALL(1),
    SYSTEM(2),
    CALL_BUTTON(3),
    CHAT_BUTTON(4),;

    private int categoryId;

    private EventCategory(int id) {
        categoryId = id;
    }

    public final int getId() {
        return categoryId;
    }

}
