/*
 * Lists the gallery entries for the stored session, showing each heading with its image. Glide
 * loads each image from the portal's Gallery folder using the row's image name.
 */
package com.jalrovex.sandeep.saupins;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

public class Gallery extends ServiceListFragment {
    @Override
    String title() {
        return "Gallery";
    }

    @Override
    String url() {
        return "http://api.school.example/Classes.asmx/GetGallery?session=" + sp.getString("SessionKey", null);
    }

    @Override
    void bindRow(View itemView, JSONObject row) throws JSONException {
        setText(itemView, R.id.txtHeading, row.getString("Heading"));
        // The application context ties the load to the app rather than to this fragment. The logo
        // shows until the image arrives, and the image then fades in.
        Glide.with(getActivity().getApplicationContext())
                .load("http://portal.school.example/Gallery/" + row.getString("image"))
                .placeholder(R.drawable.logo)
                .crossFade()
                .into((ImageView) itemView.findViewById(R.id.imageView4));
    }
}
