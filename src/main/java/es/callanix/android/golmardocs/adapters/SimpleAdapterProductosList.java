/*
 * Binds Producto rows, narrowed by a search string, into a layout showing the product image and
 * "code - reference". Images come from the external cache or from a GetImageFromInetForLists task.
 * Data is copied from the first map of data into list, and filteredList, the subset kept by
 * filter, drives getCount and getView. Images and view holders are both keyed by product code, in
 * imageListHM and holder, so they do not depend on row positions that change when filtering. The
 * adapter passes itself to each download task as the listener. onRemoteCallComplete then applies
 * the drawable stored under that code to the holder now showing it and refreshes the list.
 */
package es.callanix.android.golmardocs.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import es.callanix.android.golmardocs.R;
import es.callanix.android.golmardocs.asynctasks.GetImageFromInetForLists;
import es.callanix.android.golmardocs.helper.ExternalCacheData;
import es.callanix.android.golmardocs.interfaces.ObjectListenerResult;
import es.callanix.android.golmardocs.model.Producto;
import es.callanix.android.golmardocs.onClickListeners.OnClickListenerOpenProducto;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleAdapterProductosList extends SimpleAdapter implements ObjectListenerResult {
    private ArrayList<Producto> list = new ArrayList<>();
    private ArrayList<Producto> filteredList = new ArrayList<>();
    public ArrayList<Drawable> imageList = new ArrayList<>();
    /**
     * Maps product code to drawable. A key mapped to null means the image was looked up and not
     * found, and the key's presence alone stops getView from looking it up or downloading it
     * again.
     */
    public HashMap<String, Drawable> imageListHM = new HashMap<>();
    private Context context;
    private String[] from;
    private int[] to;
    private int layout;
    private LayoutInflater inflater;
    ExternalCacheData cache;
    public GetImageFromInetForLists imageProdFind;
    /**
     * Maps each product code to the holder last bound to it. A recycled holder is stored only
     * under the code it shows now, so a late download for its earlier code finds no holder.
     */
    public HashMap<String, ViewHolder> holder = new HashMap<>();

    public SimpleAdapterProductosList(Context ctx, List<? extends Map<String, Producto>> data,
                                      @LayoutRes int mLayout, String[] mFrom, int[] mTo){
        super(ctx, data, mLayout, mFrom, mTo);
        
        // Initialize List
        for(int i =0; i<data.get(0).size(); i++){
            list.add(data.get(0).get(String.valueOf(i)));
        }
        context = ctx;
        from = mFrom;
        to = mTo;
        layout = mLayout;
        cache = ExternalCacheData.getInstance();

        // Initialize HashMap
        holder = new HashMap<>(list.size());


        // Initialize filtered List
        filteredList.addAll(list);

        // Initialize ImageList and ImageListHM
        imageList = new ArrayList<>(list.size());
        imageListHM = new HashMap<>(list.size());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View v = convertView;
        Producto selected = filteredList.get(position);

        if(inflater == null)
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (v == null){
            v = inflater.inflate(layout, null);
            ViewHolder holderTemp = new ViewHolder();
            holderTemp.image=(ImageView)v.findViewById(R.id.image1);
            holderTemp.image.setAdjustViewBounds(true);
            holderTemp.text = (TextView) v.findViewById(R.id.text1);
            v.setTag(holderTemp);
            // A new view's holder is registered under the code of the row it is first bound to.
            holder.put(selected.getCodigo(), holderTemp);
        } else {
            // values().remove drops the first entry whose value equals this holder; ViewHolder
            // does not override equals, so it matches this exact object under whatever code it was
            // filed.
            holder.values().remove(v.getTag());
            holder.put(selected.getCodigo(), (ViewHolder)v.getTag());
        }


        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i=0; i<from.length; i++){
            if (i == 0) {
                // firstTime marks the bind that creates the map entry; only that bind can start a
                // download, so a code without an image is requested once.
                boolean firstTime = false;
                if (!imageListHM.containsKey(selected.getCodigo())) {
                    firstTime = true;
                    // The file name is the link's last segment, so a link ending in "/img/p12.jpg"
                    // looks up "p12.jpg".
                    String[] fileNameArr = selected.getLink().split("/");
                    String fileName = fileNameArr[fileNameArr.length - 1];
                    imageListHM.put(selected.getCodigo(), null);
                    if (cache.existInCache(fileName)) {
                        Bitmap bitmap = null;
                        bitmap = cache.convertFileToBitmap(new File(cache.getFullPath(fileName)), bitmap);
                        if (bitmap != null) {
                            // A file that decodes is stored; one that fails stays mapped to null
                            // from the put above.
                            imageListHM.put(selected.getCodigo(), new BitmapDrawable(Resources.getSystem(), bitmap));
                        }
                    }else {
                        imageListHM.put(selected.getCodigo(), null);
                    }
                }

                // A download starts only for a new code with no cached image; on later binds a
                // null entry makes setImageDrawable clear the recycled ImageView.
                if (imageListHM.get(selected.getCodigo()) == null && firstTime) {
                    // The holder for this code was put into the map above during this same call,
                    // so the lookup here finds it.
                    imageProdFind = new GetImageFromInetForLists(selected, this, holder.get(selected.getCodigo()).image, imageListHM, position);
                    imageProdFind.execute();
                } else{
                    holder.get(selected.getCodigo()).image.setImageDrawable(imageListHM.get(selected.getCodigo()));
                }
            }

            if (i == 1) {
                // Code "A12" with reference "R-5" shows as "A12 - R-5".
                holder.get(selected.getCodigo()).text.setText(selected.getCodigo() + " - " + selected.getReferencia());
            }
        }

        v.setOnClickListener(new OnClickListenerOpenProducto(selected.getId()));

        return v;
    }

    static class ViewHolder{
        public TextView text;
        public ImageView image;
        public boolean existe;
    }

    @Override
    public int getCount() {
        // Counts filteredList, so after a filter only matching rows are shown.
        return filteredList == null ? 0 : filteredList.size();
    }

    @Override
    public void onRemoteCallComplete(int result, Bundle dataResult) {
        // Only RESULT_OK is handled; the bundle carries the product code under "resultStr".
        // notifyDataSetChanged runs whatever the result.
        if (result == Activity.RESULT_OK) {
            String codigo = dataResult.getString("resultStr");
            // Nothing is set if no holder now shows this code, because its view was recycled to
            // another one, or if no drawable is stored for it.
            if (holder.get(codigo) != null && imageListHM.get(codigo) != null) {
                holder.get(codigo).image.setImageDrawable(imageListHM.get(codigo));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A cancelled download leaves the code in imageListHM mapped to null, so getView will not
     * start another download for it.
     */
    @Override
    public void onRemoteCallCancelled(int result, Bundle dataResult) {}

    public void filter(String filter){
        // Matching ignores case because both sides are upper-cased: filter "ab" keeps a product
        // whose EAN contains "aB".
        filter = filter.toUpperCase();
        filteredList.clear();

        // A filter of only spaces restores every product. Otherwise the untrimmed filter must
        // appear in the reference, description, code or EAN for a product to stay.
        if (filter.trim().length() == 0){
            filteredList.addAll(list);
        } else {
            for (Producto p : list){
                if (p.getReferencia().toUpperCase().contains(filter) ||
                        p.getDescription().toUpperCase().contains(filter) ||
                        p.getCodigo().toUpperCase().contains(filter) ||
                        p.getEan().toUpperCase().contains(filter)){
                    filteredList.add(p);
                }
            }
        }

        // Rows are rebuilt from filteredList, and the images and holders keyed by code carry over.
        notifyDataSetChanged();
    }
}
