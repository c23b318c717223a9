/*
 * Language picker that lists each code from the supportedLangugaes flag, named in the current
 * locale, followed by an automatic entry whose code is "auomatic". Picking the language already
 * stored just finishes with result -1. Picking any other saves it under USER_SELECTED_LANGUAGE and
 * shows a non-cancelable dialog whose positive button dispatches EXIT_APPLICATION. The list index
 * from a click maps straight to the row list, since rows are added in display order.
 */
package com.tortanor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.teltelin.TeltelinApplication;
import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.command.AppCommand;
import com.teltelin.command.CommandDispatcher;
import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;
import com.teltelin.ui.menu.MenuActivity;
import com.teltelin.ui.topbar.TopBarMode;
import com.teltelin.ui.topbar.TopBarSection;
import com.teltelin.ui.widget.AlertDialogCallback;
import com.teltelin.ui.widget.BaseAlertDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LaunguageSelectActivity
  extends MenuActivity
{
  /**
   * LANGUAGE_KEY holds the text shown in the list; TWO_LETTER_CODE carries the code back when a
   * row is clicked.
   */
  private static final String LANGUAGE_KEY = "LANGUAGE_KEY";
  private static final String TWO_LETTER_CODE = "TWO_LETTER_CODE";
  List<Map<String, String>> langugaesList = new ArrayList<Map<String, String>>();
  
  private HashMap<String, String> createLanguage(String languageText, String languageCode)
  {
    HashMap<String, String> language = new HashMap<String, String>();
    language.put("LANGUAGE_KEY", languageText);
    language.put("TWO_LETTER_CODE", languageCode);
    return language;
  }
  
  /**
   * Names the language in the UI's current locale; for example, "fr" under an English
   * configuration gives "French".
   */
  public static String getLanguageText(Activity activity, String languageCode)
  {
    Locale locale = new Locale(languageCode);
    return locale.getDisplayName(activity.getResources().getConfiguration().locale);
  }
  
  /**
   * Looks up a string resource named "name_" plus the lowercased code, so "EN" looks for name_en;
   * on NotFoundException it logs and returns an empty string.
   */
  public static String getLanguageTextFromStrings(Context context, String languageCode)
  {
    try
    {
      int identifier = context.getResources().getIdentifier("name_" + languageCode.toLowerCase(), "string", context.getPackageName());
      if (identifier != -1) {
        return context.getString(identifier);
      }
    }
    catch (Resources.NotFoundException e)
    {
      Logger.error("LaunguageSelectActivity:getLanguageText reource not found:" + languageCode);
    }
    return "";
  }
  
  @Override
  protected TopBarSection getSectionName()
  {
    return TopBarSection.SELECT_LANGUAGE;
  }
  
  @Override
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setContentView(LayoutIds.language_select);
    // Rows follow the flag's order, with the automatic entry always added last.
    for (String languageCode : FeatureFlags.getStringList("supportedLangugaes")) {
      this.langugaesList.add(createLanguage(getLanguageText(this, languageCode), languageCode));
    }
    this.langugaesList.add(createLanguage(getString(Strings.automatic_language), "auomatic"));
    SimpleAdapter adapter = new SimpleAdapter(this, this.langugaesList, LayoutIds.language_list_item, new String[] { "LANGUAGE_KEY" }, new int[] { ViewIds.language_name });
    ListView listView = (ListView)findViewById(ViewIds.language_list);
    listView.setDivider(null);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        Logger.info("LaunguageSelectActivity:onItemClick seelcted pos=" + position + ",id=" + id);
        SharedPreferences preferences = TeltelinApplication.getInstance().getPreferences();
        // The default "auomatic" means that with nothing saved yet, picking the automatic row
        // simply closes the screen.
        String selectedLanguage = preferences.getString("USER_SELECTED_LANGUAGE", "auomatic");
        Map<String, String> language = LaunguageSelectActivity.this.langugaesList.get(position);
        String languageCode = language.get("TWO_LETTER_CODE");
        // -1 is Activity.RESULT_OK, set before either branch so both paths report success.
        LaunguageSelectActivity.this.setResult(-1);
        // Codes are compared ignoring case.
        if (selectedLanguage.equalsIgnoreCase(languageCode))
        {
          LaunguageSelectActivity.this.finish();
          return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("USER_SELECTED_LANGUAGE", languageCode);
        // commit writes synchronously, so the new choice is stored before the exit dialog appears.
        editor.commit();
        LaunguageSelectActivity.this.showCloseApplicationDialog();
      }
    });
  }
  
  final void showCloseApplicationDialog()
  {
    BaseAlertDialogFragment dialogFragment = BaseAlertDialogFragment.newInstance(-1);
    // The callback is set through a static method on the class rather than on this instance; only
    // the positive button acts.
    BaseAlertDialogFragment.setCallback(new AlertDialogCallback()
    {
      @Override
      public final void onPositiveClick()
      {
        CommandDispatcher.getInstance().dispatch(AppCommand.EXIT_APPLICATION.toString());
      }
      
      @Override
      public final void onNegativeClick() {}
      
      @Override
      public final void onNeutralClick() {}
    });
    dialogFragment.setMessage(getString(Strings.close_application_message));
    dialogFragment.setShowCancelButton(false);
    // With the cancel button hidden and cancelling turned off, the dialog can be left only through
    // its buttons.
    dialogFragment.setCancelable(false);
    try
    {
      // show throws IllegalStateException if the activity has already saved its state; the
      // exception is only logged, and the language choice stays saved.
      dialogFragment.show(getSupportFragmentManager(), "dialog");
    }
    catch (IllegalStateException e)
    {
      Logger.info("LaunguageSelectActivity:showCloseApplicationDialog failed to show dialog " + e);
    }
  }
  
  @Override
  protected void setTopMenu()
  {
    super.setTopMenu();
    // The title shows the language-select string and the top bar is set to DISABLED mode.
    this.mTitleFragment.setTitle(getString(Strings.select_language_title));
    this.mTitleFragment.setMode(TopBarMode.DISABLED);
  }
}
