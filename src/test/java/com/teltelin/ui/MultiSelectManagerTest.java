/*
 * Drives MultiSelectManager against a screen listener whose list callback serves the items a, b
 * and c and which counts finish notifications. A selection starts with a limit and a first item.
 * Toggles beyond the limit leave the selection unchanged, and toggling a selected item removes it.
 * Select-all takes every item, and deselect-all ends the mode and notifies the screen.
 */
package com.teltelin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tortanor.ui.ParticipantType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiSelectManagerTest {

	/**
	 * The fixed list every list callback returns, so select-all ends with its size, 3.
	 */
	final List<String> items = Arrays.asList("a", "b", "c");
	/**
	 * Counts onMultiSelectFinished calls; the test expects exactly one in total.
	 */
	int finished;

	final MultiSelectListener<String> screen = new MultiSelectListener<String>() {
		@Override
		public void onMultiSelectStarted(SelectionAdapter adapter) {
		}

		@Override
		public void onMultiSelectFinished() {
			finished++;
		}

		@Override
		public ListCallback<String> getListCallback() {
			return new ListCallback<String>() {
				@Override
				public List<String> getItems() {
					return items;
				}

				@Override
				public void refresh() {
				}

				@Override
				public ParticipantType getParticipantType(List<String> selected) {
					return ParticipantType.CHAT_PARTICIPENT;
				}
			};
		}

		@Override
		public void setSelectedNavigationItem(int position) {
		}
	};

	@Test
	public void selectionKeepsToMaximumAndSelectAllMarksAll() {
		MultiSelectManager<String> manager = new MultiSelectManager<String>(RuntimeEnvironment.getApplication(), screen);
		manager.startMultiSelect(2, "a");
		manager.toggleItem("b");
		// With a limit of 2 and a and b already selected, toggling c changes nothing.
		manager.toggleItem("c");
		assertEquals(Arrays.asList("a", "b"), manager.getSelectedItems());
		manager.toggleItem("a");
		assertEquals(Arrays.asList("b"), manager.getSelectedItems());
		// One of three items selected gives SOME rather than ALL.
		assertEquals(SelectionMode.SOME, manager.getSelectionMode());

		// The second start raises the limit to 5, enough for all three items.
		manager.startMultiSelect(5, "c");
		// Null views and id 0 suffice; only the position constant matters here.
		manager.onItemSelected(null, null, SelectionAdapter.SELECT_ALL, 0);
		assertEquals(3, manager.getSelectedItems().size());
		assertEquals(SelectionMode.ALL, manager.getSelectionMode());

		manager.onItemSelected(null, null, SelectionAdapter.DESELECT_ALL, 0);
		// Deselect-all ends multi-select as well as emptying it. The count of 1 shows the second
		// start did not report a finish for the first selection.
		assertFalse(manager.isActive());
		assertTrue(manager.getSelectedItems().isEmpty());
		assertEquals(1, finished);
	}
}
