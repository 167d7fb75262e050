/*
 * Shows one company's detail screen. It reads the name, time, last value, change and sign from the
 * fragment arguments into a header, coloring the change and choosing an arrow from the sign. It
 * then places four child fragments into containers by id, each given the same "isin" in its own
 * Bundle. An inner AsyncTask can fetch the instrument by ISIN from a web service and write the
 * returned time into the header.
 */
package com.quasarix.boursedetunis;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import org.json.JSONObject;

public class FragmentDetailsSociete extends SherlockFragment {
	TextView societeTitle=null;
	TextView societeHeure=null;
	TextView societeDernier=null;
	TextView  societeVariation=null;
	ImageView uparrow=null;
	ImageView downarrow=null;
	/**
	 * The base endpoint and credentials passed to JSONfunctions.getJSONfromURLAuth; the ISIN is
	 * appended as a final path segment.
	 */
	static String SERVER_URL = "https://mobile.exchange.example/market/ws/instrument";
	 static String SERVER_USERNAME="android";
	 static String SERVER_PASSWORD="YOUR_SERVER_PASSWORD";
	/**
	 * Copies of the fragment arguments; Bundle.getString yields null for any missing key.
	 */
	String isin;
	String name;
    String heure;
    String dernier;
    String variation;
    String signeVariation;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Requires non-null arguments, because getArguments() is dereferenced directly.
		isin=getArguments().getString("isin");
		name=getArguments().getString("name");
		heure=getArguments().getString("heure");
		dernier=getArguments().getString("dernier");
		variation=getArguments().getString("variation");
		signeVariation=getArguments().getString("signe_variation");
		getActivity().setTitle(R.string.societe);
		View result =inflater.inflate(R.layout.societe_pager, container, false);
		societeTitle=(TextView)result.findViewById(R.id.title_societe);
		societeHeure=(TextView)result.findViewById(R.id.heure_societe);
		societeDernier=(TextView)result.findViewById(R.id.dernier_societe);
		societeVariation=(TextView)result.findViewById(R.id.variation_societe);
		uparrow = (ImageView)result.findViewById(R.id.up_arrow); 
		downarrow = (ImageView)result.findViewById(R.id.down_arrow); 
      
		societeTitle.setText(name);
		societeHeure.setText(formatTime(heure));
		societeDernier.setText(formatVal(dernier));
		// A null "variation" argument shows as "null%", since concatenation turns null into text.
		societeVariation.setText(variation+"%");
	    // The comparison is written constant-first, so a null sign is safe and falls to the white
	    // color with no arrow.
	    if ("-".equals(signeVariation)){
        	societeVariation.setTextColor(getResources().getColor(R.color.red));
        	
        	uparrow.setVisibility(View.GONE);
        	downarrow.setVisibility(View.VISIBLE);
        }else if ("+".equals(signeVariation)){
        	societeVariation.setTextColor(getResources().getColor(R.color.green));
        	uparrow.setVisibility(View.VISIBLE);        	
        	downarrow.setVisibility(View.GONE);
        	}else{
        		societeVariation.setTextColor(getResources().getColor(R.color.white));
            	uparrow.setVisibility(View.GONE);
            	downarrow.setVisibility(View.GONE);
        	}

		
        // Each child gets its own Bundle holding only "isin"; the initial capacity of 1 is only a
        // sizing hint.
        FragmentSyntheseSociete f=new FragmentSyntheseSociete();
        Bundle bdl = new Bundle(1);
		bdl.putString("isin", isin);
		f.setArguments(bdl);
		// Uses the activity's fragment manager, and commit() only schedules the transaction, so
		// the container ids are looked up when it runs, after this view has been returned.
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.detailsSoc, f,"SyntheseSociete");
		ft.commit();
		
		FragmentListRefreshEmetteur fe=new FragmentListRefreshEmetteur();
        Bundle bdl1 = new Bundle(1);
		bdl1.putString("isin", isin);
		fe.setArguments(bdl1);
		ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.listNews, fe,"NewsSociete");
		ft.commit();
		
        FragmentListBestlimits fb=new FragmentListBestlimits();
        Bundle bdl2 = new Bundle(1);
		bdl2.putString("isin", isin);
		fb.setArguments(bdl2);
		ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.detailsSocBest, fb,"BestSociete");
		ft.commit();
		
		FragmentIntradaySociete fi=new FragmentIntradaySociete();
        Bundle bdl3 = new Bundle(1);
		bdl3.putString("isin", isin);
		fi.setArguments(bdl3);
		ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.detailsSocIntra, fi,"IntraSociete");
		ft.commit();

	
		
	    
        return result;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		
	}
	/**
	 * Fetches the instrument by ISIN off the main thread and then updates the header time on the
	 * UI thread. Its "heure" field shadows the fragment field of the same name.
	 */
	public class loadSociete extends AsyncTask<String, Void, Object> {
		String heure="";
        String title="";
        @Override
        protected Object doInBackground(String... args) {
        	    try {
        		    // The response's "0" entry must be a JSONObject; any failure, including a
        		    // missing key or a network error, is logged and leaves heure as "".
        		    JSONObject instrument = (JSONObject) JSONfunctions.getJSONfromURLAuth(SERVER_URL+"/"+isin,SERVER_USERNAME,SERVER_PASSWORD).get("0");
                    	heure=instrument.getString("heure");

                } catch(Exception e) {
                    Log.e("bvmt_json", "Error parsing data2 "+e.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result2) {
                   try{
                	   // Sets the time exactly as received, without formatTime; any exception
                	   // raised while setting it is swallowed.
                	   societeHeure.setText(heure); 
                   }catch(Exception e){
                	   
                   }
            }
        }
	/**
	 * Unlike the adapters' version, null or "null" gives "." here; otherwise the first four
	 * characters become "HH:MM", e.g. "1530" gives "15:30".
	 */
	public String formatTime(String t){
		if (t!=null&&!t.equals("null"))
			return t.substring(0,2)+":"+t.substring(2,4);
		else
			return ".";

    }
	
	/**
	 * Shows "NC" when the last value is null or the text "null".
	 */
	public String formatVal(String t){
		if (t==null||t.equals("null"))
			return "NC";
		else
			return t;

    }
}
