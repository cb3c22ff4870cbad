/*
 * Shows one manual read from the local database: its code as a collapsing title, a rotating
 * background, an editable description, its documents and its products, plus a favourite toggle and
 * a share action. onCreate binds the views, wires the "show more" links and the favourite button
 * once, and asks for storage write permission. onResume rebuilds the Manual through ManualFactory
 * and redraws every section, so each return to the screen, including a call to execOnResume, shows
 * fresh data. onResume also writes the product id list to MenuStorage, and back navigation clears
 * it. A connectivity receiver is registered in onResume and unregistered in onPause.
 */
package es.callanix.android.golmardocs;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.callanix.android.golmardocs.adapters.SimpleAdapterDocuments;
import es.callanix.android.golmardocs.adapters.SimpleAdapterProductos;
import es.callanix.android.golmardocs.broadcastReceiver.NetworkStateReceiver;
import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.helper.ManualFactory;
import es.callanix.android.golmardocs.interfaces.ExposedActivity;
import es.callanix.android.golmardocs.model.Documento;
import es.callanix.android.golmardocs.model.Manual;
import es.callanix.android.golmardocs.model.Producto;
import es.callanix.android.golmardocs.modelview.Favorito;
import es.callanix.android.golmardocs.onChangeListeners.OnOffSetChangeListenerHideTitle;
import es.callanix.android.golmardocs.onClickListeners.OnClickListenerSetFavorito;
import es.callanix.android.golmardocs.onClickListeners.OnClickListenerStartActivity;
import es.callanix.android.golmardocs.onClickListeners.OnclickListenerEditText;
import es.callanix.android.golmardocs.receivers.DocumentDeleteManagerResultReceiver;
import es.callanix.android.golmardocs.receivers.DocumentOpenerManagerResultReceiver;
import es.callanix.android.golmardocs.runnables.ImageRotationRunnable;
import es.callanix.android.golmardocs.storage.MenuStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ExposedActivity, whose execOnResume lets the screen be redrawn without going through
 * the lifecycle.
 */
public class ManualDetailActivity extends AppCompatActivity implements ExposedActivity {

    CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * Kept between resumes so the next onResume can take it off the app bar before adding its
     * replacement.
     */
    OnOffSetChangeListenerHideTitle offSetChangeListener;
    /**
     * Replaced on every onResume; stop() is called from onPause, onStop, onBackPressed and
     * execOnResume.
     */
    ImageRotationRunnable changeImages;
    /**
     * Shared instance from DataBaseManager.getInstance, used for the favourite lookup and handed
     * to ManualFactory.
     */
    DataBaseManager manager;
    /**
     * Rebuilt from scratch on every onResume; the share action reads its link.
     */
    Manual manual;
    // View elements:
    CollapsingToolbarLayout toolbar_layout;
    ImageView tBiV_background;
    EditText tv_description;
    ImageButton ib_edit_description;
    TextView tv_show_more, tv_show_more_prods;
    LinearLayout ll_continer_documents, ll_document_list, ll_continer_productos, ll_products_list;

    // Storage Permissions
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 100;

    /*
    * Connectivity change listener
    * */
    boolean mIsReceiverRegistered = false;
    /**
     * Set back to null on unregister, so each resume after a pause builds a new receiver.
     */
    NetworkStateReceiver mBroadcastReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        // Extenciones del objeto
        manager= DataBaseManager.getInstance(this);

        // Same view as collapsingToolbarLayout, looked up from the same id.
        toolbar_layout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        tBiV_background = (ImageView)findViewById(R.id.tBiV_background);

        tv_description = (EditText) findViewById(R.id.tv_description);
        // Not focusable, so the description can't be typed into directly; the edit button's
        // listener, set in onResume, is handed this field and the current manual.
        tv_description.setFocusable(false);

        ib_edit_description = (ImageButton) findViewById(R.id.ib_edit_description);


        tv_show_more = (TextView) findViewById(R.id.tv_show_more);
        tv_show_more_prods = (TextView) findViewById(R.id.tv_show_more_prods);

        ll_continer_documents = (LinearLayout) findViewById(R.id.ll_continer_documents);
        ll_document_list = (LinearLayout) findViewById(R.id.ll_document_list);
        ll_continer_productos = (LinearLayout) findViewById(R.id.ll_continer_productos);
        ll_products_list = (LinearLayout) findViewById(R.id.ll_products_list);

        // Each listener is given only the activity class to start.
        tv_show_more.setOnClickListener(new OnClickListenerStartActivity(DocumentosActivity.class));
        tv_show_more_prods.setOnClickListener(new OnClickListenerStartActivity(ListaProductosDefinedByIdActivity.class));

        // Looks up the stored item id in the "manuales" favourites; with no row, f stays a default
        // Favorito.
        Cursor cursor = manager.selectFavorito(MenuStorage.GetIdItem(this), "manuales");
        Favorito f = new Favorito();
        if ( cursor.getCount() > 0 ) {
            cursor.moveToNext();
            f = new Favorito(cursor);
        }
        cursor.close();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // This listener is made only once, with the favourite id found here; onResume does not
        // rebuild it. Only an id above zero switches the icon to the filled star; otherwise the
        // layout's own icon stays.
        fab.setOnClickListener( new OnClickListenerSetFavorito("manuales", f.get_id(), MenuStorage.GetIdItem(this)));
        if ( f.get_id() > 0 ) {
            fab.setImageResource(android.R.drawable.star_big_on);
        }

        // Asks for storage write permission when it isn't held yet.
        checkPermision();

    }

    @Override
    public void execOnResume() {
        // Stops the current rotation before onResume replaces changeImages with a new one.
        changeImages.stop();
        onResume();
    }

    @Override
    protected void onResume() {
        super.onResume();

        manual = new Manual();
        // ManualFactory fills the new Manual in place, using the shared database manager.
        ManualFactory.FromDBCursor(this,manager,manual);

        ib_edit_description.setOnClickListener( new OnclickListenerEditText(this, tv_description, manual) );

        String title = manual.getCodigo();
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        // The listener of the previous resume is replaced, not kept beside the new one.
        appBarLayout.removeOnOffsetChangedListener(offSetChangeListener);
        offSetChangeListener = new OnOffSetChangeListenerHideTitle(collapsingToolbarLayout, title );
        appBarLayout.addOnOffsetChangedListener(offSetChangeListener);
        // The visible title is a blank; the manual's code is handed to the offset listener
        // instead.
        setTitle(" ");


        changeImages = new ImageRotationRunnable( manual, tBiV_background );

        tv_description.setText( manual.getDescription() );

        // SimpelAdapter arrays:
        String[] from = { "nombreArchivo", "getIdioma" };
        int[] to = { R.id.image1, R.id.text1 };
        // Documents:
        ArrayList<Documento> documentos = manual.getDocumentos();
        List< Map< String, Documento> > data = new ArrayList< Map<String,Documento> >();
        // All kept documents go into this one map, keyed by a running index as a string. With
        // three documents where the second is "IMG", the keys are "0" and "1", and i_wod ends at
        // 2.
        Map< String, Documento > dataMap = new HashMap<String, Documento>();
        int i_wod = 0;
        for (Documento d : documentos ) {
            if ( !d.getIdioma().equals("IMG") ) {
                dataMap.put(String.valueOf(i_wod), d);
                i_wod++;
            }
        };
        // data holds this single map, not one map per document.
        data.add(dataMap);
        // Lista de documentos:
        int id_resource = R.layout.continer_items_list_item;
        SimpleAdapterDocuments adapterDocuments = new SimpleAdapterDocuments(
                this,
                data,
                id_resource,
                from,
                to,
                new DocumentOpenerManagerResultReceiver(this),
                new DocumentDeleteManagerResultReceiver(this, ll_document_list));
        // Cleared first so a repeat resume doesn't append a second copy of the rows.
        ll_document_list.removeAllViews();
        for ( int j = 0; j < adapterDocuments.getCount(); j++ ){
            ll_document_list.addView( adapterDocuments.getView(j, null,ll_document_list) );
        }
        ll_continer_documents.setElevation(20);
        // This checks the kept documents, "IMG" entries left out. A later resume that has some
        // shows the section again.
        if ( i_wod == 0 ) {
            ll_continer_documents.setVisibility( View.GONE );
        } else {
            ll_continer_documents.setVisibility( View.VISIBLE );
        }

        // SimpelAdapter arrays:
        String[] fromP = { "codigo", "referencia" };
        int[] toP = { R.id.image1, R.id.text1 };
        // Products
        ArrayList<Producto> productos = manual.getProductos();
        List< Map< String, Producto> > dataP = new ArrayList< Map<String,Producto> >();
        Map< String, Producto > dataMapP = new HashMap<String, Producto>();
        // Starts with a space and appends each id followed by a comma; cutting the last character
        // gives " 3,7" for ids 3 and 7, and an empty string when there are no products.
        String prodstr = " ";
        for (Producto p : productos) {
            prodstr += p.getId() + ",";
        };
        prodstr = prodstr.substring(0, prodstr.length()-1);
        // Stored under the application context; onBackPressed resets it to an empty string.
        MenuStorage.SetListaIdProductosId(getApplicationContext(), prodstr);
        int j = 0;
        for (Producto p : productos ) {
            // As with documents, one map keyed "0", "1", ... holds the products, but none are
            // filtered out here.
            dataMapP.put(String.valueOf(j), p);
            j++;
        };
        dataP.add(dataMapP);
        // Simple Adapter productos
        SimpleAdapterProductos adapterProductos = new SimpleAdapterProductos(
                this,
                dataP,
                id_resource,
                fromP,
                toP);
        ll_products_list.removeAllViews();
        for ( int i = 0; i < adapterProductos.getCount() ; i++ ){
            ll_products_list.addView( adapterProductos.getView(i, null, ll_products_list) );
        };
        ll_continer_productos.setElevation(20);
        // Uses the full product count, which matches what was added because no product is skipped.
        if ( manual.getProductos().size() == 0 ) {
            ll_continer_productos.setVisibility( View.GONE );
        } else {
            ll_continer_productos.setVisibility( View.VISIBLE );
        }


        /*
        * Connectivity change listener
        * */
        if (!mIsReceiverRegistered) {
            if (mBroadcastReceiver == null) {
                mBroadcastReceiver = new NetworkStateReceiver();
            }
            registerReceiver(mBroadcastReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION ));
            mIsReceiverRegistered = true;
        }

    }

    @Override
    public void onBackPressed(){
        // Clears the stored product id list before leaving the screen, then stops the rotation.
        MenuStorage.SetListaIdProductosId( getApplicationContext(), "" );
        changeImages.stop();
        super.onBackPressed();

    }

    @Override
    protected void onStop() {
        changeImages.stop();
        super.onStop();
    }


    @Override
    protected void onPause() {
        // Unregisters only when registered, since unregistering a receiver that isn't registered
        // throws.
        if (mIsReceiverRegistered) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
            mIsReceiverRegistered = false;
        }
        changeImages.stop();
        super.onPause();
    }

    /*
    *
    * PERMISSIONS GRANTING
    *
    * */
    private void checkPermision(){

        if( ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ){

            // In either case the same request with code 100 is made; the answer arrives in
            // onRequestPermissionsResult.
            if( ActivityCompat.shouldShowRequestPermissionRationale ( this, Manifest.permission.WRITE_EXTERNAL_STORAGE )) {

                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            } else {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults ) {
        // Only code 100 is matched, and it returns in both outcomes.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                }
                return;
            }
        }

    }

    /*
    * ActionProvider
    * */
    private ShareActionProvider mShareActionProvider;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_item_detail, menu);

        // The provider fetched from this item is the one setShareIntent later feeds.
        MenuItem item = menu.findItem(R.id.menu_item_share);

        // Fetch and store ShareActionProvider
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // The share intent is built only when this item is selected; it carries the manual's link
        // as both subject and text.
        if ( id == R.id.menu_item_share ) {
            // Compose a message:
            Intent myShareIntent = new Intent(android.content.Intent.ACTION_SEND);
            myShareIntent.setType("text/plain");
            myShareIntent.putExtra(Intent.EXTRA_SUBJECT, manual.getLink() );
            myShareIntent.putExtra(Intent.EXTRA_TEXT, manual.getLink() );
            setShareIntent(myShareIntent);
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    /**
     * Does nothing until a provider has been fetched from the menu.
     */
    private void setShareIntent(Intent shareIntent) {
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }
}
