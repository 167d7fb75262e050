/*
 * Feeds a ListView of performance rows, each showing a name, a last price and a change rounded to
 * two decimals. The sign of the change picks the color and which arrow shows. The fourth cell
 * shows "volume" when the adapter was built with the caps flag set, and "quantite" otherwise. Both
 * values go through formatQuantite, so missing ones show ".".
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

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class CustomAdapterSocietesPerf extends BaseAdapter {
	/**
	 * Fixed at construction; only the three-argument constructor can set it, and the two-argument
	 * one leaves it false.
	 */
	private boolean isCap=false;
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader;

    public CustomAdapterSocietesPerf(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.
        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }
    /**
     * Same setup as the two-argument constructor, plus the flag that switches the fourth cell from
     * "quantite" to "volume".
     */
    public CustomAdapterSocietesPerf(Activity a, ArrayList<HashMap<String, String>> d,boolean caps) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.
        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    	isCap=caps;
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
     * Turns the first four characters into "HH:MM", e.g. "083000" gives "08:30"; null or "null"
     * comes back unchanged.
     */
    public String formatTime(String t){
		if (t!=null&&!t.equals("null"))
			return t.substring(0,2)+":"+t.substring(2,4);
		else
			return t;
    }
    /**
     * Shows "." in place of a missing value, whether it is null or the text "null".
     */
    public String formatQuantite(String t){
		if (t==null||t.equals("null"))
		return ".";
		else
			return t;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.list_row_perf, null);
 
        TextView valeur = (TextView)vi.findViewById(R.id.valeur); 
        TextView cours = (TextView)vi.findViewById(R.id.cours); 
        
        ImageView uparrow = (ImageView)vi.findViewById(R.id.up_arrow); // variation
        ImageView downarrow = (ImageView)vi.findViewById(R.id.down_arrow); // variation
       
        TextView var = (TextView)vi.findViewById(R.id.var); // variation
        TextView titres = (TextView)vi.findViewById(R.id.titres); 
 
        HashMap<String, String> map = data.get(position);
        
        valeur.setText(map.get("name"));
        cours.setText(map.get("last"));
        // Concatenating with "" turns a missing value into "null", which throws
        // NumberFormatException, so every row needs a parseable "variation".
        double variationD=Double.parseDouble(""+map.get("variation"));
        // Rounds to two decimals with at least one integer digit, e.g. 2.5 gives "2.50" and -0.456
        // gives "-0.46".
        NumberFormat formatter = new DecimalFormat("#0.00");
        var.setText(formatter.format(variationD)+"%");
        // Zero and -0.0 both fail both tests and fall to gray with no arrow; each branch resets
        // both arrows for recycled rows.
        if (variationD>0){
        	var.setTextColor(activity.getResources().getColor(R.color.green));
        	uparrow.setVisibility(View.VISIBLE);
        	downarrow.setVisibility(View.GONE);
        }else if (variationD<0){
        	var.setTextColor(activity.getResources().getColor(R.color.red));
        	downarrow.setVisibility(View.VISIBLE);
        	uparrow.setVisibility(View.GONE);
        }else{
        	var.setTextColor(activity.getResources().getColor(R.color.gray));
        	uparrow.setVisibility(View.GONE);
        	downarrow.setVisibility(View.GONE);
        }
        
        if (isCap)
        	titres.setText(formatQuantite(map.get("volume")));
        else
        	titres.setText(formatQuantite(map.get("quantite")));

        	
        return vi;
    }
}
