package com.teltelin.ui;

import com.teltelin.UserId;

import java.util.EnumMap;

/**
 * Remembers, per section, the user whose screen is open
 */
public final class NavigationManager {

	private static final NavigationManager INSTANCE = new NavigationManager();

	private final EnumMap<NavigationSection, UserId> open = new EnumMap<NavigationSection, UserId>(NavigationSection.class);

	private NavigationManager() {
	}

	public static NavigationManager getInstance() {
		return INSTANCE;
	}

	public synchronized void setSection(NavigationSection section, UserId userId) {
		open.put(section, userId);
	}

	/** Whether the section is open on the given user's screen */
	public synchronized boolean isOpen(NavigationSection section, UserId userId) {
		return userId != null && userId.equals(open.get(section));
	}

	/** Forgets the section if it is still the given user's */
	public synchronized void clearSection(NavigationSection section, UserId userId) {
		if (userId == null || userId.equals(open.get(section))) {
			open.remove(section);
		}
	}
}
