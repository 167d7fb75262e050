/*
 * Adds the issuer's logo and the sociale text to CustomAdapter's news row. It reuses the parent's
 * inflating and text filling, then reads the same row map for the sociale and logo keys.
 * ImageLoader fetches the logo in the background.
 */
package com.quasarix.boursedetunis;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/** The news rows of CustomAdapter with the issuer's logo and the nature of the document. */
public class CustomAdapterImg extends CustomAdapter {
	
    public ImageLoader imageLoader;

    public CustomAdapterImg(Activity a, ArrayList<HashMap<String, String>> d) {
        super(a, d);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = super.getView(position, convertView, parent);

        ImageView logo = (ImageView)vi.findViewById(R.id.logo);
        TextView sociale = (TextView)vi.findViewById(R.id.sociale);

        HashMap<String, String> map = data.get(position);

        // Made visible on every bind, because CustomAdapter, which shares this row layout, leaves
        // these views as the layout sets them.
        logo.setVisibility(View.VISIBLE);
        sociale.setVisibility(View.VISIBLE);
        sociale.setText(map.get("sociale"));
        // The logo view is tagged with this address, so a reused row only takes the picture that
        // was asked for last.
        imageLoader.DisplayImage(map.get("logo"), logo);

        return vi;
    }
}
