/*
 * Feeds a ListView with one row per company, showing its name, last value and percentage change
 * from each position's string map. The "signe_variation" field picks the change color and which
 * arrow shows. The list is kept by reference, so rows reflect its contents when getView runs.
 * Because rows are recycled, each branch sets both arrows and the color.
 */
package com.quasarix.boursedetunis;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomAdapterSocietes extends BaseAdapter {
	
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * One inflater is shared across all instances and replaced whenever a new adapter is built.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader;

    public CustomAdapterSocietes(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.
        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        return data.size();
    }

    /**
     * The row position doubles as both item and id; the map itself is not returned.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    
    
		
    /**
     * Keeps the first four characters as "HH:MM", e.g. "1405" gives "14:05"; null or "null" is
     * returned as is, and shorter input throws.
     */
    public String formatTime(String t){
		if (t!=null&&!t.equals("null"))
			return t.substring(0,2)+":"+t.substring(2,4);
		else
			return t;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // Inflation runs only when there is no recycled row, so stale values from a reused row
        // must be overwritten below.
        if(convertView==null)
            vi = inflater.inflate(R.layout.list_row_societe, null);
 
        TextView title = (TextView)vi.findViewById(R.id.title); 
        TextView dernier = (TextView)vi.findViewById(R.id.dernier); // dernier
        TextView variation = (TextView)vi.findViewById(R.id.variation); // variation
        
        ImageView uparrow = (ImageView)vi.findViewById(R.id.up_arrow); // variation
        ImageView downarrow = (ImageView)vi.findViewById(R.id.down_arrow); // variation
       
        
 
        HashMap<String, String> map = data.get(position);
 

        title.setText(map.get("name"));
        dernier.setText(map.get("dernier"));
        variation.setText(map.get("variation")+"%");
        // A missing last value, null or the text "null", is shown as "NC", and the change is shown
        // as ".".
        if (map.get("dernier")==null||map.get("dernier").equals("null")){
        	dernier.setText("NC");
        	variation.setText(".");
        }
        
        	
        // A null "signe_variation" throws here. Any sign other than "-" or "+" gets the gris color
        // and hides both arrows, which clears arrows left over from a recycled row.
        if (map.get("signe_variation").equals("-")){
        	variation.setTextColor(activity.getResources().getColor(R.color.red));
        	
        	downarrow.setVisibility(View.VISIBLE);
        	uparrow.setVisibility(View.GONE);
        }else if (map.get("signe_variation").equals("+")){
        	variation.setTextColor(activity.getResources().getColor(R.color.green));
        	uparrow.setVisibility(View.VISIBLE);
        	downarrow.setVisibility(View.GONE);
        	}else{
        		variation.setTextColor(activity.getResources().getColor(R.color.gris));
            	uparrow.setVisibility(View.GONE);
            	downarrow.setVisibility(View.GONE);
        	}
        
        
        	
        return vi;
    }
}
