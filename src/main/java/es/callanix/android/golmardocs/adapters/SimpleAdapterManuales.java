/*
 * Binds Manual rows into an inflated layout with a folder icon and the manual's description, and
 * opens the manual on click. The constructor copies the manuals from the first map of data into
 * its own list under keys "0" up to that map's size. getCount and getView use only that copy.
 * getEmptyView builds a faded placeholder row with a label. It does not override anything, so it
 * runs only when a caller invokes it directly.
 */
package es.callanix.android.golmardocs.adapters;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import es.callanix.android.golmardocs.R;
import es.callanix.android.golmardocs.model.Manual;
import es.callanix.android.golmardocs.modelview.ImageFileExtension;
import es.callanix.android.golmardocs.onClickListeners.OnClickListenerOpenManual;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SimpleAdapterManuales extends SimpleAdapter {
    private ArrayList<Manual> list = new ArrayList<>();
    private Context context;
    private int layout;
    private String[] from;
    private int[] to;

    public SimpleAdapterManuales(Context ctx, List<? extends Map<String, Manual>> data,
                                 @LayoutRes int mLayout, String[] mFrom, int[] mTo){
        super(ctx, data, mLayout, mFrom, mTo);
        // Keys are read as "0", "1" and so on up to the first map's size; other maps in data are
        // ignored.
        for(int i =0; i<data.get(0).size(); i++){
            list.add(data.get(0).get(String.valueOf(i)));
        }
        context = ctx;
        from = mFrom;
        to = mTo;
        layout = mLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View v = convertView;
        if (v == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(layout, null);
        }
        final Manual selected = list.get(position);
        ImageView image1 = (ImageView) v.findViewById(R.id.image1);
        TextView text1 = (TextView) v.findViewById(R.id.text1);
        for (int i=0; i<from.length; i++){
            if (i == 0) {
                // Every manual gets the same icon, chosen from the name ".folder" rather than from
                // any field of the manual.
                ImageFileExtension imageFileExtension =  new ImageFileExtension(context, ".folder");
                image1.setImageDrawable(imageFileExtension.getDrawable());
            }
            // The description is set only when from has at least two entries.
            if (i == 1)text1.setText(selected.getDescription());
        }

        // Replaced on every bind, so a recycled row opens the manual it now shows.
        v.setOnClickListener(new OnClickListenerOpenManual(selected.getId()));
        return v;
    }

    public View getEmptyView(int position, View convertView, ViewGroup parent){
        View v = convertView;
        if (v == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(layout, null);
        }
        ImageView image1 = (ImageView) v.findViewById(R.id.image1);
        TextView text1 = (TextView) v.findViewById(R.id.text1);
                ImageFileExtension imageFileExtension =  new ImageFileExtension(context, ".folder");
        image1.setImageDrawable(imageFileExtension.getDrawable());
        // Icon and label are both dimmed to 20% opacity to set the placeholder apart from real
        // rows.
        image1.setAlpha(0.2f);
        text1.setText(v.getContext().getString(R.string.label_file_empty_fav));
        text1.setAlpha(0.2f);

        return v;
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
