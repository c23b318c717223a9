/*
 * Debug information screen listing paths, identifiers and settings as title and description rows.
 * onCreate builds one map per row under ID, Title and Description keys. A MiniServer row is added
 * only when the connection manager exists, is connected and the address resolves. Only Title and
 * Description are bound to the item layout through a SimpleAdapter. Tapping the rows at positions
 * 6 and 7 opens dialogs, built in onCreateDialog, that change the log mode and the video stats
 * display.
 */
package com.tortanor.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.teltelin.DebugSettings;
import com.teltelin.TeltelinApplication;
import com.teltelin.LayoutIds;
import com.teltelin.ViewIds;
import com.teltelin.comm.ConnectionManager;
import com.teltelin.config.FeatureFlags;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InfoActivity
  extends ListActivity
{
  /**
   * These ids match the ID values stored in the rows and the dialog ids, and the key strings match
   * the map keys written in onCreate.
   */
  private final int adsPathId = 1;
  private final int applicationLogsId = 6;
  private final int dbPathId = 0;
  private final String descriptionKey = "Description";
  private final int downloadIdId = 4;
  private final int eventsPathId = 2;
  private final String idKey = "ID";
  private final int imeiId = 5;
  private final int miniServerId = 8;
  private final int selfCarePathId = 3;
  private final String titleKey = "Title";
  private final int videoStatsId = 7;
  private ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
  
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
    // The three choices map to applyLogSettings flag pairs: None gives false/false, Normal gives
    // true/false, All gives true/true.
    case 6:
    {
      CharSequence[] logModes = { "None", "Normal", "All" };
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("Choose the log mode");
      builder.setItems(logModes, new DialogInterface.OnClickListener()
      {
        @Override
        public final void onClick(DialogInterface dialogInterface, int which)
        {
          SharedPreferences preferences = TeltelinApplication.getInstance().getPreferences();
          switch (which)
          {
          case 0:
            DebugSettings.applyLogSettings(preferences, false, false);
            break;
          case 1:
            DebugSettings.applyLogSettings(preferences, true, false);
            break;
          case 2:
            DebugSettings.applyLogSettings(preferences, true, true);
            break;
          default:
            break;
          }
        }
      });
      dialog = builder.create();
      break;
    }
    // "Show" is index 0, so it sets debugLogEnabled to true; "Hide" sets it to false.
    case 7:
    {
      CharSequence[] statsModes = { "Show", "Hide" };
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("Choose the log mode");
      builder.setItems(statsModes, new DialogInterface.OnClickListener()
      {
        @Override
        public final void onClick(DialogInterface dialogInterface, int which)
        {
          DebugSettings.debugLogEnabled = which == 0;
        }
      });
      dialog = builder.create();
      break;
    }
    default:
      // Any other id is handed to the base class.
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }
  
  @Override
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    // Each row is its own map; the ID is stored but never displayed, since the adapter maps only
    // Title and Description.
    Map<String, Object> dbPath = new HashMap<String, Object>();
    dbPath.put("ID", Integer.valueOf(0));
    dbPath.put("Title", "DB Path");
    dbPath.put("Description", FeatureFlags.getDbPath());
    this.items.add(dbPath);
    Map<String, Object> adsPath = new HashMap<String, Object>();
    adsPath.put("ID", Integer.valueOf(1));
    adsPath.put("Title", "Ads Path");
    adsPath.put("Description", FeatureFlags.getValue("url_ads_management"));
    this.items.add(adsPath);
    Map<String, Object> eventsPath = new HashMap<String, Object>();
    eventsPath.put("ID", Integer.valueOf(2));
    eventsPath.put("Title", "Events Path");
    eventsPath.put("Description", FeatureFlags.getValue("url_events_path"));
    this.items.add(eventsPath);
    Map<String, Object> selfCarePath = new HashMap<String, Object>();
    selfCarePath.put("ID", Integer.valueOf(3));
    selfCarePath.put("Title", "TeltelinOut Path");
    selfCarePath.put("Description", FeatureFlags.getValue("url_self_care"));
    this.items.add(selfCarePath);
    Map<String, Object> downloadId = new HashMap<String, Object>();
    downloadId.put("ID", Integer.valueOf(4));
    downloadId.put("Title", "Download Id");
    downloadId.put("Description", FeatureFlags.getDownloadId());
    this.items.add(downloadId);
    Map<String, Object> imei = new HashMap<String, Object>();
    imei.put("ID", Integer.valueOf(5));
    imei.put("Title", "IMEI");
    imei.put("Description", TeltelinApplication.getDeviceId2());
    this.items.add(imei);
    Map<String, Object> applicationLogs = new HashMap<String, Object>();
    applicationLogs.put("ID", Integer.valueOf(6));
    applicationLogs.put("Title", "Application Logs");
    applicationLogs.put("Description", "Click here to set the logs mode.");
    this.items.add(applicationLogs);
    Map<String, Object> videoStats = new HashMap<String, Object>();
    videoStats.put("ID", Integer.valueOf(7));
    videoStats.put("Title", "Video Stats");
    videoStats.put("Description", "Click here to show/hide video stats.");
    this.items.add(videoStats);
    ConnectionManager connectionManager = TeltelinApplication.getInstance().getConnectionManager();
    // A null manager or a dropped connection leaves out the MiniServer row entirely.
    if ((connectionManager != null) && (connectionManager.isConnected()))
    {
      try
      {
        String miniServerAddress = connectionManager.getMiniServerAddress().toString();
        Map<String, Object> miniServer = new HashMap<String, Object>();
        miniServer.put("ID", Integer.valueOf(8));
        miniServer.put("Title", "MiniServer");
        miniServer.put("Description", miniServerAddress);
        this.items.add(miniServer);
      }
      catch (UnknownHostException e)
      {
        // The mini server entry is left out when its address can't be resolved.
      }
    }
    // The order of these view ids pairs with the key array passed next: Title fills the title view
    // and Description fills the description view.
    int[] to = new int[] { ViewIds.info_item_title, ViewIds.info_item_description };
    setListAdapter(new SimpleAdapter(this, this.items, LayoutIds.info_list_item, new String[] { "Title", "Description" }, to));
  }
  
  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id)
  {
    super.onListItemClick(listView, view, position, id);
    // The switch is on list position, not the stored ID. The two agree because rows 0 to 7 are
    // always added in that order, and the optional MiniServer row comes last.
    switch (position)
    {
    case 6:
      // With managed dialogs, onCreateDialog runs once per id and the same dialog is shown again
      // on later taps.
      showDialog(6);
      break;
    case 7:
      showDialog(7);
      break;
    default:
      break;
    }
  }
}
