/*
 * Hosts EditFontSizeFragment in the font_edit layout. The fragment is added only on a fresh start,
 * so a recreated activity reuses the one the fragment manager restores instead of adding a
 * duplicate.
 */
package com.tortanor.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.teltelin.LayoutIds;
import com.teltelin.ViewIds;
import com.teltelin.ui.frag.EditFontSizeFragment;

public class EditFontSizeActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.font_edit);

		// Add the EditFontSizeFragment to the FragmentActivity
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(ViewIds.edit_font_view, new EditFontSizeFragment()).commit();
	}
}
