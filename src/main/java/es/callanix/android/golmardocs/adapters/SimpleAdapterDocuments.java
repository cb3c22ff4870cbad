/*
 * Binds Documento rows into an inflated layout, giving each row a file-type icon, a status badge,
 * a text line, and click and long-click handlers. Each constructor copies the documents from the
 * first map of data into its own list, reading keys "0", "1" and so on up to that map's size.
 * getCount and getView read only that list. Every row's click handler gets the open listener. Only
 * rows that are cached locally or pending download get the delete listener. The shorter
 * constructors leave one or both listeners null.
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
import es.callanix.android.golmardocs.interfaces.ObjectListenerResult;
import es.callanix.android.golmardocs.model.Documento;
import es.callanix.android.golmardocs.model.DocumentoStatus;
import es.callanix.android.golmardocs.modelview.ImageFileExtension;
import es.callanix.android.golmardocs.onClickListeners.OnClickListenerOpenDocumento;
import es.callanix.android.golmardocs.onLongClickListener.OnLongClickListenerDeleteFile;
import es.callanix.android.golmardocs.onLongClickListener.OnLongClickListenerDeleteFileFromPending;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SimpleAdapterDocuments extends SimpleAdapter {
    private ArrayList<Documento> list = new ArrayList<>();
    private Context context;
    private int layout;
    private String[] from;
    private int[] to;
    /**
     * Handed to each row's open-document click handler; null when the first constructor is used.
     */
    private ObjectListenerResult listener;
    /**
     * Handed to the long-click delete handlers; null unless the three-listener constructor is
     * used.
     */
    private ObjectListenerResult listenerDelete;

    public SimpleAdapterDocuments(Context ctx, List<? extends Map<String, Documento>> data,
                                  @LayoutRes int mLayout, String[] mFrom, int[] mTo){
        super(ctx, data, mLayout, mFrom, mTo);
        // Only the first map is read, and it must use keys "0" to size-1. A missing key adds null
        // to the list, and an empty data list throws IndexOutOfBoundsException.
        for(int i =0; i<data.get(0).size(); i++){
            list.add(data.get(0).get(String.valueOf(i)));
        }
        context = ctx;
        from = mFrom;
        to = mTo;
        layout = mLayout;
    }

    public SimpleAdapterDocuments(Context ctx, List<? extends Map<String, Documento>> data,
                                  @LayoutRes int mLayout, String[] mFrom, int[] mTo,
                                  ObjectListenerResult mListener){
        super(ctx, data, mLayout, mFrom, mTo);
        for(int i =0; i<data.get(0).size(); i++){
            list.add(data.get(0).get(String.valueOf(i)));
        }
        context = ctx;
        from = mFrom;
        to = mTo;
        layout = mLayout;
        listener = mListener;
    }

    public SimpleAdapterDocuments(Context ctx, List<? extends Map<String, Documento>> data,
                                  @LayoutRes int mLayout, String[] mFrom, int[] mTo,
                                 ObjectListenerResult mListener, ObjectListenerResult mListenerDelete){
        super(ctx, data, mLayout, mFrom, mTo);
        for(int i =0; i<data.get(0).size(); i++){
            list.add(data.get(0).get(String.valueOf(i)));
        }
        context = ctx;
        from = mFrom;
        to = mTo;
        layout = mLayout;
        listener = mListener;
        listenerDelete = mListenerDelete;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View v = convertView;
        if (v == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(layout, null);
        }
        final Documento selected = list.get(position);
        final DocumentoStatus status = new DocumentoStatus();
        ImageView image1 = (ImageView) v.findViewById(R.id.image1);
        ImageView image2 = (ImageView) v.findViewById(R.id.image2);
        TextView text1 = (TextView) v.findViewById(R.id.text1);
        // from only sets how many slots are filled. Index 0 sets the icon and badge, index 1 sets
        // the text, and later indexes do nothing, so a from of length 1 leaves text1 as a recycled
        // view had it.
        for (int i=0; i<from.length; i++){
            if (i == 0) {
                ImageFileExtension imageFileExtension;

                // Documents whose language field is "URL" get an icon chosen from the name
                // "NAME.URL" instead of from their own name.
                if (selected.getIdioma().equals("URL")){
                    imageFileExtension =  new ImageFileExtension(context, "NAME." + selected.getIdioma());
                }else {
                    imageFileExtension =  new ImageFileExtension(context, selected.getNombre());
                }
                image1.setImageDrawable(imageFileExtension.getDrawable());

                // Local cache is checked first, so a document that is both cached and pending gets
                // the cached icon and the delete-file action. A document that is neither clears
                // what a recycled view kept from its earlier row.
                if (selected.getExistsInLocalCache()){
                    v.setOnLongClickListener(new OnLongClickListenerDeleteFile(selected.getId(), listenerDelete, context));
                    image2.setImageResource(R.drawable.ic_clipboard_arrow_down);
                    image2.setVisibility(View.VISIBLE);
                }else if (selected.getExistsInPendingDownloads()){
                    v.setOnLongClickListener(new OnLongClickListenerDeleteFileFromPending(selected.getId(), listenerDelete));
                    image2.setImageResource(R.drawable.ic_clipboard_arrow_pending);
                    image2.setVisibility(View.VISIBLE);
                }else {
                    v.setOnLongClickListener(null);
                    image2.setVisibility(View.GONE);
                }
            }
            if (i == 1) {
                // The key in from[1] picks which getter fills text1; any other key leaves text1
                // unchanged.
                if (from[i].equals("getIdioma")){
                    text1.setText(selected.getIdioma());
                } else if (from[i].equals("getNombre")){
                    text1.setText(selected.getNombre());
                }
            }
        }

        // The click handler is replaced on every bind, so a recycled view opens the document it
        // now shows.
        v.setOnClickListener(new OnClickListenerOpenDocumento(selected.getId(), listener));
        return v;
    }

    /**
     * Counts the copied list rather than SimpleAdapter's data, which holds one map for all
     * documents.
     */
    @Override
    public int getCount() {
        return list.size();
    }
}
