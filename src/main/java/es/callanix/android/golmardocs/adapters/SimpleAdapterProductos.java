/*
 * Binds Producto rows into a layout with an image and the product reference. Each image comes from
 * the external cache or, failing that, from a GetImageFromInet task. Drawables are kept in
 * imageList by row position, so each position is looked up in the cache once and later binds reuse
 * what was stored. A null slot means no cached image, and while it stays null each bind of that
 * position starts a new task. Views are recycled through a ViewHolder kept in the tag.
 * getEmptyView fills the same layout with a faded camera-icon placeholder.
 */
package es.callanix.android.golmardocs.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import es.callanix.android.golmardocs.R;
import es.callanix.android.golmardocs.animations.AnimationFadeInFadeOut;
import es.callanix.android.golmardocs.asynctasks.GetImageFromInet;
import es.callanix.android.golmardocs.helper.ExternalCacheData;
import es.callanix.android.golmardocs.model.Producto;
import es.callanix.android.golmardocs.onClickListeners.OnClickListenerOpenProducto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SimpleAdapterProductos extends SimpleAdapter{
    private ArrayList<Producto> list = new ArrayList<>();
    /**
     * Filled by getView with add(position, ...), so slot n holds row n's drawable or null.
     */
    private ArrayList<Drawable> imageList = new ArrayList<>();
    private Context context;
    private String[] from;
    private int[] to;
    private int layout;
    private ExternalCacheData cache;
    private LayoutInflater inflater;
    /**
     * Refers to the most recent download task started; each new task replaces the reference.
     */
    public GetImageFromInet imageProdFind;

    public SimpleAdapterProductos(Context ctx, List<? extends Map<String, Producto>> data,
                                  @LayoutRes int mLayout, String[] mFrom, int[] mTo){
        super(ctx, data, mLayout, mFrom, mTo);

        for(int i =0; i<data.get(0).size(); i++){
            list.add(data.get(0).get(String.valueOf(i)));
        }
        context = ctx;
        from = mFrom;
        to = mTo;
        layout = mLayout;
        cache = ExternalCacheData.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View v = convertView;
        ViewHolder holder;
        // The inflater is fetched once and then reused by both getView and getEmptyView.
        if(inflater == null)
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (v == null){
            v = inflater.inflate(layout, null);
            // The holder caches the two child views so a recycled row skips findViewById.
            holder=new ViewHolder();
            holder.image=(ImageView)v.findViewById(R.id.image1);
            holder.image.setAdjustViewBounds(true);
            holder.text=(TextView)v.findViewById(R.id.text1);
            v.setTag(holder);
        } else {
            holder=(ViewHolder)v.getTag();
        }

        Producto selected = list.get(position);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i=0; i<from.length; i++){
            if (i == 0) {
                try {
                    // Probes whether this position already has a slot; the exception signals that
                    // one must be built.
                    imageList.get(position);
                } catch (IndexOutOfBoundsException e){
                    // The cache file name is the last segment of the link, so a link ending in
                    // "/img/p12.jpg" gives "p12.jpg"; a link with no slash is used whole.
                    String[] fileNameArr = selected.getLink().split("/");
                    String fileName = fileNameArr[fileNameArr.length - 1];
                    if (cache.existInCache(fileName)){
                        Bitmap bitmap = null;
                        bitmap = cache.convertFileToBitmap(new File(cache.getFullPath(fileName)), bitmap);
                        if (bitmap != null) {
                            // A cached file that fails to decode is stored as null, the same as no
                            // file, so the row takes the download path below.
                            imageList.add(position, new BitmapDrawable(Resources.getSystem(), bitmap));
                        } else {
                            imageList.add(position, null);
                        }
                    } else {
                        imageList.add(position, null);
                    }
                }

                if (imageList.get(position) == null) {
                    // The task is handed the product, null as its second argument, the row's
                    // ImageView, the shared imageList and the position.
                    imageProdFind = new GetImageFromInet(selected, null, holder.image, imageList, position);
                    imageProdFind.execute();
                } else{
                    // A stored drawable is shown with a fade animation that is set again on every
                    // bind.
                    AnimationFadeInFadeOut animation = new AnimationFadeInFadeOut();
                    holder.image.setAnimation(animation.getAnimation());
                    holder.image.setImageDrawable(imageList.get(position));
                }

            }
            if (i == 1) {
                // The product reference is set only when from has at least two entries.
                holder.text.setText(selected.getReferencia());
            }
        }

        v.setOnClickListener(new OnClickListenerOpenProducto(selected.getId()));

        return v;
    }

    public View getEmptyView(int position, View convertView, ViewGroup parent){
        View v = convertView;
        ViewHolder holder;

        if(inflater == null)
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (v == null){
            v = inflater.inflate(layout, null);
            holder=new ViewHolder();
            holder.image=(ImageView)v.findViewById(R.id.image1);
            holder.image.setAdjustViewBounds(true);
            holder.text=(TextView)v.findViewById(R.id.text1);
            v.setTag(holder);
        } else {
            holder=(ViewHolder)v.getTag();
        }

        // Uses the platform camera icon, dimmed with its label to 20% opacity, as the empty
        // placeholder.
        Drawable bckImage = v.getContext().getResources().getDrawable(android.R.drawable.ic_menu_camera, null);
        holder.image.setImageDrawable(bckImage);
        holder.image.setAlpha(0.2f);
        holder.text.setText(v.getContext().getString(R.string.label_file_empty_fav_item));
        holder.text.setAlpha(0.2f);

        return v;
    }

    static class ViewHolder{
        TextView text;
        ImageView image;
    }


    @Override
    public int getCount() {
        return list.size();
    }
}
