/*
 * Shows a list of string maps as news rows, writing each map's title, date, body and fichiers
 * values into the row's text views. The adapter keeps the caller's list rather than a copy, so
 * getCount and getView read whatever that list holds when the view asks. A row layout is inflated
 * only when the list view has no old row to hand back.
 */
package com.quasarix.boursedetunis;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomAdapter extends BaseAdapter {
	
    protected Activity activity;
    protected ArrayList<HashMap<String, String>> data;
    /**
     * Static, so each new adapter replaces the one inflater that all instances share, taken from
     * the latest activity given.
     */
    private static LayoutInflater inflater=null;

    public CustomAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.
        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Gives back the position itself rather than the map, so callers read rows from data.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A reused row keeps its layout, so CustomAdapterImg finds its extra views there too.
        if(convertView==null)
            vi = inflater.inflate(R.layout.list_row_news, null);
 
        TextView title = (TextView)vi.findViewById(R.id.title);
        TextView date = (TextView)vi.findViewById(R.id.date);
        TextView body = (TextView)vi.findViewById(R.id.body);
        TextView fichiers = (TextView)vi.findViewById(R.id.fichiers);

        HashMap<String, String> map = data.get(position);

        title.setText(map.get("title"));
        date.setText(map.get("date"));
        body.setText(map.get("body"));
        fichiers.setText(map.get("fichiers"));

        return vi;
    }
}
