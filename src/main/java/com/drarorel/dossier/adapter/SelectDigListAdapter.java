/*
 * Shows each Diagnosis as a read-only text row with its tag name, reusing recycled rows through a
 * holder kept in the view's tag. A null list shows nothing.
 */
package com.drarorel.dossier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.model.Diagnosis;

import java.util.ArrayList;

public class SelectDigListAdapter extends BaseAdapter
{
  private ArrayList<Diagnosis> diagnoses;
  private Context context;

  public SelectDigListAdapter(Context content, ArrayList<Diagnosis> diagnoses)
  {
    this.diagnoses = diagnoses;
    this.context = content;
  }

  @Override
  public int getCount()
  {
    return diagnoses != null ? this.diagnoses.size() : 0;
  }

  @Override
  public Object getItem(int position)
  {
    return diagnoses.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder = null;
    // A recycled view without a tag is inflated again, so the cast in the else branch only sees
    // views this adapter has tagged.
    if (convertView == null || convertView.getTag() == null)
    {
      holder = new ViewHolder();
      convertView = LayoutInflater.from(context).inflate(
          R.layout.selectlistelement, null);

      // The holder is tagged before its text view is found, which works because the tag refers to
      // the same holder object that is filled in on the next line.
      convertView.setTag(holder);
      holder.atta_name_tv = (TextView) convertView
          .findViewById(R.id.atta_name_tv);
    }
    else
    {
      holder = (ViewHolder) convertView.getTag();
    }

    holder.atta_name_tv.setText(diagnoses.get(position).getTagName());
    return convertView;
  }

  private static class ViewHolder
  {
    public TextView atta_name_tv;
  }
}
