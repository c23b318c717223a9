/*
 * Delivers notices to whichever activity the application reports on screen. showNotice posts to
 * the application's UI thread, then either shows the notice or parks it in pending;
 * onActivityStarted drains pending onto the new activity. start has to run before showNotice,
 * because notices are dropped while not started, and release also throws away the parked ones. A
 * notice with dialog info becomes an AlertDialog whose buttons, cancel and dismiss call back into
 * that info.
 */
package com.teltelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.teltelin.logging.Logger;

/**
 * Shows UserNotices on the current screen (toast or dialog), on the UI thread; notices wait for the next screen
 * that starts (onActivityStarted) when none is shown.
 */
public final class ActivityStartListener implements ContactsApi {

	private boolean started = false;
	/**
	 * Every access locks the list itself, since the UI-thread runnable fills it while
	 * onActivityStarted drains it and release clears it.
	 */
	private final java.util.ArrayList<UserNotice> pending = new java.util.ArrayList<UserNotice>();

	@Override
	public void start() {
		started = true;
	}

	@Override
	public void release() {
		started = false;
		synchronized (pending) {
			pending.clear();
		}
	}

	/** A screen came up: the notices that waited for one are shown on it. */
	public void onActivityStarted(final Activity activity) {
		final java.util.ArrayList<UserNotice> waiting;
		synchronized (pending) {
			// Copying and clearing under one lock means each parked notice is taken by one
			// activity only, and showing happens outside the lock.
			waiting = new java.util.ArrayList<UserNotice>(pending);
			pending.clear();
		}
		if (waiting.isEmpty()) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (UserNotice notice : waiting) {
					show(activity, notice);
				}
			}
		});
	}

	public void showNotice(final UserNotice notice) {
		// Before start or after release the notice is logged and lost, not parked.
		if (!started) {
			Logger.warn("ActivityStartListener:showNotice after release, dropped");
			return;
		}
		final TeltelinApplication app = TeltelinApplication.getInstance();
		app.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Activity activity = app.getUiActivity();
				// With no activity at hand, the notice waits in pending for the next
				// onActivityStarted.
				if (activity == null) {
					synchronized (pending) {
						pending.add(notice);
					}
					return;
				}
				show(activity, notice);
			}
		});
	}

	private static void show(Activity activity, UserNotice notice) {
		CustomDialogInfo info = notice.getDialogInfo();
		// No dialog info means a toast; createToast may return null, and then nothing is shown.
		if (info == null) {
			Toast toast = notice.createToast(activity);
			if (toast != null) {
				toast.show();
			}
		} else {
			showDialog(activity, info);
		}
	}

	private static void showDialog(Activity activity, final CustomDialogInfo info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(info.getTitle());
		builder.setMessage(info.getMessage());
		builder.setCancelable(info.isCancelable());
		// -1 stands for no icon, so setIcon is skipped.
		if (info.getIconResource() != -1) {
			builder.setIcon(info.getIconResource());
		}
		final DialogButtonInfo positive = info.getPositiveButton();
		if (positive != null) {
			builder.setPositiveButton(positive.getTextResource(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					positive.onClick();
				}
			});
		}
		final DialogButtonInfo negative = info.getNegativeButton();
		if (negative != null) {
			builder.setNegativeButton(negative.getTextResource(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					negative.onClick();
				}
			});
		}
		final DialogButtonInfo neutral = info.getNeutralButton();
		if (neutral != null) {
			builder.setNeutralButton(neutral.getTextResource(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					neutral.onClick();
				}
			});
		}
		// On Android a cancelled dialog is also dismissed, so onCancel is followed by onDismiss.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				info.onCancel();
			}
		});
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				info.onDismiss();
			}
		});
		builder.show();
	}
}
