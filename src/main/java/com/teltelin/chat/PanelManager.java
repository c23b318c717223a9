package com.teltelin.chat;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom panels of the chat: at most one of them, or the rich media panel, is open. Panels
 * work only while the conversation allows them (ChatStateHelper.getPanelState).
 */
public final class PanelManager {

	private final BottomPanelHost host;
	private final List<ChatPanel> panels = new ArrayList<ChatPanel>();
	private boolean enabled;

	public PanelManager(Activity activity, ViewGroup container, boolean enabled, BottomPanelHost host) {
		this.host = host;
		this.enabled = enabled;
	}

	public void addPanel(ChatPanel panel) {
		panels.add(panel);
		panel.setEnabled(enabled);
	}

	public boolean isPanelShown() {
		for (ChatPanel panel : panels) {
			if (panel.isOpen()) {
				return true;
			}
		}
		return false;
	}

	/** Closes the open panels to make room for the rich media panel */
	public void openPanel() {
		for (ChatPanel panel : panels) {
			if (panel.isOpen()) {
				panel.close();
			}
		}
	}

	/** Closes what is open; false when nothing was */
	public boolean closeIfOpen() {
		boolean closed = false;
		for (ChatPanel panel : panels) {
			if (panel.isOpen()) {
				panel.close();
				closed = true;
			}
		}
		if (host.isRichMessageOpen()) {
			host.closeRichMessagePanel(null);
			closed = true;
		}
		return closed;
	}

	public void pause() {
		closeIfOpen();
	}

	public void resume(ChatStateHelper state) {
		updateState(state);
	}

	public void updateState(ChatStateHelper state) {
		enabled = state.getPanelState();
		for (ChatPanel panel : panels) {
			panel.setEnabled(enabled);
		}
	}
}
