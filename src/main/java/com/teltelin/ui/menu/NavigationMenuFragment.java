/*
 * Shows the drawer as a single-choice ListView built from two parallel arrays: the row at position
 * i opens SECTIONS[i] and shows TITLES[i]. The host may set the selected section before or after
 * the list exists; it is stored and applied again in onCreateView. A click closes the drawer of a
 * MenuActivity host and then starts the section's activity, unless that section is already the
 * selected one.
 */
package com.teltelin.ui.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.teltelin.Strings;
import com.teltelin.ui.topbar.TopBarSection;
import com.tortanor.ui.AboutActivity;
import com.tortanor.ui.BaseTeltelinActivity;
import com.tortanor.ui.CallLogActivity;
import com.tortanor.ui.DialerActivity;
import com.tortanor.ui.MainSettingsActivity;
import com.tortanor.ui.MessageLogActivity;
import com.tortanor.ui.MyProfileActivity;

/**
 * The navigation drawer of the sectioned screens: one row per main section, the current one
 * checked; a row opens its section's screen.
 */
public class NavigationMenuFragment extends Fragment {

	/** The info row, last, is a sub screen of no section of its own (null). */
	private static final TopBarSection[] SECTIONS = { TopBarSection.CONTACTS, TopBarSection.CALLS,
			TopBarSection.TEXTS, TopBarSection.DIALER, TopBarSection.MORE_PROFILE, TopBarSection.MORE_MY_ACCOUNT,
			TopBarSection.MORE_SETTINGS, null };
	/**
	 * Must match SECTIONS in length and order, since onItemClick indexes SECTIONS with the clicked
	 * position.
	 */
	private static final int[] TITLES = { Strings.nav_contacts, Strings.nav_calls, Strings.nav_texts,
			Strings.nav_dialer, Strings.nav_profile, Strings.nav_my_account, Strings.nav_settings, Strings.nav_info };

	private TopBarSection mSelectedSection;
	private ListView mList;

	public void setSelectedSection(TopBarSection section) {
		mSelectedSection = section;
		// Before onCreateView there is no list; the stored section is applied once the list is
		// built.
		if (mList != null) {
			int position = indexOf(section);
			if (position >= 0) {
				mList.setItemChecked(position, true);
			} else {
				// A section that is not in the drawer, such as SUB_SECTION or null, clears the
				// check mark instead of leaving the old one.
				mList.clearChoices();
			}
		}
	}

	public void selectSection(TopBarSection section) {
		setSelectedSection(section);
	}

	public TopBarSection getSelectedSection() {
		return mSelectedSection;
	}

	private static int indexOf(TopBarSection section) {
		for (int i = 0; i < SECTIONS.length; i++) {
			// Null never matches, even though the info row's entry is null, so the info row is
			// never checked.
			if (section != null && SECTIONS[i] == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mList = new ListView(getActivity());
		mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		String[] titles = new String[TITLES.length];
		for (int i = 0; i < TITLES.length; i++) {
			titles[i] = getString(TITLES[i]);
		}
		mList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_activated_1, titles));
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openSection(SECTIONS[position]);
			}
		});
		setSelectedSection(mSelectedSection);
		return mList;
	}

	final void openSection(TopBarSection section) {
		if (getActivity() instanceof MenuActivity) {
			((MenuActivity) getActivity()).closeMenu();
		}
		// Tapping the current section only closes the drawer. The info row always starts its
		// screen, because its section is null.
		if (section == mSelectedSection && section != null) {
			return;
		}
		Class<?> target;
		String settingsSection = null;
		if (section == null) {
			// info: its only row, About, opens at once
			target = MainSettingsActivity.isInfoContainOnlyAboutScreen() ? AboutActivity.class : MainSettingsActivity.class;
			settingsSection = "more_info_item";
		} else {
			switch (section) {
			case CALLS:
				target = CallLogActivity.class;
				break;
			case TEXTS:
				target = MessageLogActivity.class;
				break;
			case DIALER:
				target = DialerActivity.class;
				break;
			case MORE_PROFILE:
				target = MyProfileActivity.class;
				break;
			case MORE_MY_ACCOUNT:
				target = MainSettingsActivity.class;
				settingsSection = "more_my_account_item";
				break;
			case MORE_SETTINGS:
				target = MainSettingsActivity.class;
				settingsSection = "more_settings_item";
				break;
			default:
				// Sections without their own case, such as CONTACTS, open the home screen
				// activity.
				target = BaseTeltelinActivity.getHomeScreenActivity();
				break;
			}
		}
		Intent intent = new Intent(getActivity(), target);
		// CLEAR_TOP reuses an instance of the target already in the task and drops the activities
		// above it, so repeated drawer navigation does not stack screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (target == MainSettingsActivity.class) {
			// MainSettingsActivity builds the sub screen the extra names.
			intent.putExtra("more_settings_section", settingsSection);
		}
		startActivity(intent);
	}
}
