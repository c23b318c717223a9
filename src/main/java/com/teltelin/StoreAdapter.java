/*
 * List adapter for the store screen that turns SKU details into a flat list of rows built once in
 * the constructor. The rows are separators, pack rows and action rows. getView chooses the binder
 * from each row's ItemType. The list does not change after construction, so count, item and id
 * lookups index it directly.
 */
package com.teltelin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.billing.store.iab.util.SkuDetails;
import com.teltelin.ui.Dialogs;

import java.util.ArrayList;
import java.util.List;

public final class StoreAdapter extends BaseAdapter
{
  private ArrayList<String> sectionNames;
  private List<Row> rows;
  /**
   * Package access, so rows can inflate layouts and show dialogs through it.
   */
  Activity activity;

  public StoreAdapter(Activity act, List<SkuDetails> items)
  {
    this.activity = act;
    this.rows = new ArrayList<Row>();

    buildRows(items);
  }

  private void buildRows(List<SkuDetails> items)
  {
    sectionNames = new ArrayList<String>();
    String secName = activity.getResources().getString(Strings.storeSectionTitle);
    sectionNames.add(secName);

    // Each section adds a separator with its name, then its rows. With one name, 3 SKUs give 7
    // rows: separator, three packs, the packs action, a blank separator and the footer action.
    for (int i = 0; i < sectionNames.size(); i++)
    {
      String sn = sectionNames.get(i);
      SeparatorItem sep = new SeparatorItem(this, sn);
      rows.add(sep);
      buildSection(sn, items);
    }
  }

  private void buildSection(String string, List<SkuDetails> items)
  {
    // Only the store section name gets pack rows and the packs action.
    if (activity.getResources().getString(Strings.storeSectionTitle).equals(string))
    {
      for (SkuDetails pa : items)
      {
        Row row=new PackRow(this, pa);
        rows.add(row);
      }
      rows.add(new ActionRow(this, activity.getString(Strings.packsActionLabel), DrawableRes.actionIcon)
      {
        public void performAction()
        {
          Dialogs.showMessage(activity, "Sorry!", "You do not have any credit packs yet!");
        }
      });
    }
    
    // Added for every section, so each section ends with a blank separator and its own footer
    // action.
    rows.add(new SeparatorItem(this, ""));
    rows.add(new ActionRow(this, 
        activity.getResources().getString(Strings.footerActionLabel), 
        DrawableRes.actionIcon)
    {
      public void performAction()
      {
        Dialogs.showMessage(activity, "Your Purchasing History", "Do not have any items yet");
      }
    });
  }

  @Override
  public final boolean hasStableIds()
  {
    return true;
  }

  @Override
  public final int getCount()
  {
    return rows.size();
  }

  @Override
  public final Object getItem(int position)
  {
    return rows.get(position);
  }

  @Override
  public final long getItemId(int id)
  {
    // The position is used as the id.
    return id;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    Row item = rows.get(position);

    // A type outside these three cases returns convertView unchanged.
    switch (item.getType())
    {
    case PACK:
      convertView = ((PackRow) item).bindView(convertView, parent);
      break;
    case SEP:
      convertView = ((SeparatorItem) item).getView(convertView, parent);
      break;
    case ACT:
      convertView = ((ActionRow) item).bindView(convertView, parent);
      break;
    }
    return convertView;
  }
}
