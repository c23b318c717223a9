package com.teltelin.ui;

/**
 * A screen with a multi-select list: it shows the selection spinner while a multi-select runs
 */
public interface MultiSelectListener<T> {

	void onMultiSelectStarted(SelectionAdapter adapter);

	void onMultiSelectFinished();

	ListCallback<T> getListCallback();

	void setSelectedNavigationItem(int position);
}
