/*
 * Static helpers for views and strings: loading images into ImageViews through Picasso and Glide,
 * tinting, and reformatting dates and text. No state is kept; each call works only on its
 * arguments.
 */
package com.allafen.Utility;

import android.content.Context;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.picasso.Picasso;
import com.allafen.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UIUtils {
    /**
     * Expects a JSON object that holds a thumb object with a url field. That url is appended to
     * RestAPIURLs.restAPI[1] and loaded by Picasso. Unparseable JSON, or a missing thumb or url,
     * falls back to R.drawable.me, and a null cover shows ic_music_note without calling Picasso.
     */
    public static void setBitmapCover(ImageView imageView, String bitmapCover){
        if(bitmapCover != null) {
            try {
                JSONObject jsonObject = new JSONObject(bitmapCover);
                jsonObject.has("url");
                JSONObject thumb = jsonObject.getJSONObject("thumb");
                String url = thumb.getString("url");
                Picasso.get().load(RestAPIURLs.restAPI[1]+url).into(imageView);
            } catch (JSONException e) {
                Picasso.get().load(R.drawable.me).into(imageView);
                e.printStackTrace();
            }
        }else{
            imageView.setImageResource(R.drawable.ic_music_note);
        }
    }


    /** The bundled placeholder drawable, loaded through Glide as the list thumbnails are. */
    public static void loadPlaceholder(Context context, ImageView imageView) {
        Glide.with(context)
                .load(R.drawable.me)
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    public static void setImageDrawable(ImageView imageView, int resId){
        imageView.setImageResource(resId);
    }

    /**
     * The white color is resolved through the view's own context and set as a color filter on the
     * image.
     */
    public static void colorizeImage(ImageView view, boolean isPlaying){

        view.setColorFilter(ContextCompat.getColor(view.getContext(), R.color.white));
    }

    /**
     * Parses inputDate with inputPattern and reformats it with outputPattern, both in the default
     * locale. For example, HH:mm and h:mm a turn 14:05 into 2:05 PM in an English locale. Null,
     * empty or unparseable input gives an empty string; a malformed pattern throws from the
     * SimpleDateFormat constructor.
     */
    public static String formateDateFromstring(String inputPattern, String outputPattern, String inputDate)
    {
        if (inputDate!=null && !inputDate.equals(""))
        {
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.getDefault());
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.getDefault());
        Date date = null;
        String str = "";

        try
        {
            date = inputFormat.parse(inputDate);
            str = outputFormat.format(date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return str;
        }
        else
        {
            return "";
        }
    }

    /**
     * Strips every comma, dot and hyphen, so 1,234.5-6 becomes 123456. A null str throws.
     */
    public static String replaceUnwantedSign(String str)
    {
        str = str.replace(",","");
        str = str.replace(".","");
        str = str.replace("-","");
        return str;
    }
}
