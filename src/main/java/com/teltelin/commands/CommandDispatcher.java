package com.teltelin.commands;

import android.os.Handler;
import android.os.Looper;

import com.teltelin.logging.Logger;
import com.teltelin.sync.ContactSyncHelper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs application commands given by name while the application is started: the address book
 * update itself, every other command by telling the listening screens on the UI thread.
 */
public class CommandDispatcher {

	private final CopyOnWriteArrayList<ActivityEventListener> listeners = new CopyOnWriteArrayList<ActivityEventListener>();

	private volatile boolean started;

	private final Handler mainThread = new Handler(Looper.getMainLooper());

	protected CommandDispatcher() {
	}

	public static CommandDispatcher getInstance() {
		return com.teltelin.command.CommandDispatcher.getInstance();
	}

	public final void start() {
		started = true;
	}

	public final void stop() {
		started = false;
	}

	public final void addListener(ActivityEventListener listener) {
		listeners.addIfAbsent(listener);
	}

	public final void removeListener(ActivityEventListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Unknown names and commands given while stopped are logged and dropped
	 */
	public final void dispatch(String name) {
		final AppCommand command;
		try {
			command = AppCommand.valueOf(name);
		} catch (IllegalArgumentException e) {
			Logger.error("CommandDispatcher: unknown command " + name);
			return;
		}
		if (!started) {
			Logger.warn("CommandDispatcher: not started, dropped " + command);
			return;
		}
		Logger.info("CommandDispatcher: " + command);
		if (command == AppCommand.UPDATE_ADDRESS_BOOK) {
			ContactSyncHelper.sync();
			return;
		}
		mainThread.post(new Runnable() {
			@Override
			public void run() {
				for (ActivityEventListener listener : listeners) {
					listener.onCommandReceived(command);
				}
			}
		});
	}
}
