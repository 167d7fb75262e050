/*
 * Feeds a ListView with rows of four texts taken by key from each position's map: a time formatted
 * as HH:MM, a count, a quantity and a price. There is no color or arrow logic, only text copied
 * into a recycled or freshly inflated row.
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

public class CustomAdapterSocietesBest extends BaseAdapter {
	
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static and shared by every instance; each constructor call replaces it.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader;

    public CustomAdapterSocietesBest(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.
        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    
    
		
    /**
     * The first four characters become "HH:MM", e.g. "101500" gives "10:15"; null or "null" passes
     * through unchanged, and fewer than four characters throws.
     */
    public String formatTime(String t){
		if (t!=null&&!t.equals("null"))
			return t.substring(0,2)+":"+t.substring(2,4);
		else
			return t;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.list_row_best, null);
 
        TextView heure = (TextView)vi.findViewById(R.id.heure); 
        TextView ordres = (TextView)vi.findViewById(R.id.ordres);
        TextView quantite = (TextView)vi.findViewById(R.id.quantite);
        TextView achatvente = (TextView)vi.findViewById(R.id.achatvente);
        
    
 
        
 
        HashMap<String, String> map = data.get(position);
 

        // A non-null "heure" other than "null" must have at least four characters, or formatTime
        // throws.
        heure.setText(formatTime(map.get("heure")));
        // The map keys differ from the view names: "nombre" fills ordres and "prix" fills
        // achatvente.
        ordres.setText(map.get("nombre"));
        quantite.setText(map.get("quantite"));
        achatvente.setText(map.get("prix"));
        
        	
        return vi;
    }
}
