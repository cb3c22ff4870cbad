/*
 * Shows one product from the local database: its code as a collapsing title, a downloaded
 * background image, its reference text and EAN, the manuals linked to it, a favourite toggle and a
 * share action. onCreate only binds views and asks for storage write permission; onResume does all
 * the loading. Each return to the screen therefore reads the current product id from MenuStorage
 * again and redraws every section. The linked manuals' ids are joined into a comma list that the
 * "show more" link carries. If no product row has ever been found, the screen finishes at once.
 */
package es.callanix.android.golmardocs;

import android.Manifest;
import android.content.Intent;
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.callanix.android.golmardocs.adapters.SimpleAdapterManuales;
import es.callanix.android.golmardocs.asynctasks.GetImageFromInet;
import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.model.Manual;
import es.callanix.android.golmardocs.model.Producto;
import es.callanix.android.golmardocs.modelview.Favorito;
import es.callanix.android.golmardocs.onChangeListeners.OnOffSetChangeListenerHideTitle;
import es.callanix.android.golmardocs.onClickListeners.OnClickListenerItemsListDefinedByProd;
import es.callanix.android.golmardocs.onClickListeners.OnClickListenerSetFavorito;
import es.callanix.android.golmardocs.storage.MenuStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductoDetailActivity extends AppCompatActivity{
    // Objects:
    CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * Kept so the next onResume can take it off the app bar before adding its replacement.
     */
    OnOffSetChangeListenerHideTitle offSetChangeListener;
    DataBaseManager manager;
    /**
     * Set only when the database returns a row for the stored id.
     */
    Producto producto;
    // View objects:
    CollapsingToolbarLayout toolbar_layout_p;
    ImageView tBiV_background_p;
    TextView tv_description_p, tv_show_more_p, tv_ean;
    /**
     * ll_continer_manuales wraps the whole section and is hidden when there are no manuals;
     * ll_manuales_list holds the rows themselves.
     */
    LinearLayout ll_continer_manuales, ll_manuales_list;

    // Storage permissions
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_producto_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_p);
        setSupportActionBar(toolbar);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout_p);

        // Manager:
        manager= DataBaseManager.getInstance(this);

        toolbar_layout_p = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout_p);
        tBiV_background_p = (ImageView)findViewById(R.id.tBiV_background_p);

        tv_description_p = (TextView) findViewById(R.id.tv_description_p);

        tv_ean = (TextView) findViewById(R.id.tv_ean);

        tv_show_more_p = (TextView) findViewById(R.id.tv_show_more_manuales);

        ll_continer_manuales = (LinearLayout) findViewById(R.id.ll_continer_manuales);
        ll_manuales_list = (LinearLayout) findViewById(R.id.ll_manuales_list);

        // Asks for storage write permission when it isn't held yet.
        checkPermision();
        // Rest of initializing done on onResume()

    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d( getClass().toString(), MenuStorage.GetIdProducto(this) + " " );
        // Favourite lookup for the stored product id in the "productos" group; with no row, f
        // stays a default Favorito.
        Cursor cursor = manager.selectFavorito(MenuStorage.GetIdProducto(this), "productos");
        Favorito f = new Favorito();
        if ( cursor.getCount() > 0 ) {
            cursor.moveToNext();
            f = new Favorito(cursor);
        }
        cursor.close();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_p);
        // Rebuilt on every resume so the listener carries the id from the latest lookup.
        fab.setOnClickListener( new OnClickListenerSetFavorito("productos", f.get_id(), MenuStorage.GetIdProducto(this)) );
        // Both icons are set here, because the button keeps its last image and a resume can follow
        // a change in favourite state.
        if ( f.get_id() > 0 ) {
            fab.setImageResource(android.R.drawable.star_big_on);
        } else {
            fab.setImageResource(android.R.drawable.star_big_off);
        }

        // If no row matches, producto keeps its earlier value. With none at all, which is the
        // case on the first resume, there is nothing to show and the screen closes.
        cursor = manager.selectProducto( MenuStorage.GetIdProducto(getApplicationContext()) );
        if ( cursor.getCount() > 0 ) {
            cursor.moveToFirst();
            this.producto = new Producto( cursor );
        }
        cursor.close();
        if ( producto == null ) {
            finish();
            return;
        }

        String title = producto.getCodigo();
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_p);
        // The listener of the previous resume is replaced, not kept beside the new one.
        appBarLayout.removeOnOffsetChangedListener(offSetChangeListener);
        offSetChangeListener = new OnOffSetChangeListenerHideTitle(collapsingToolbarLayout, title);
        appBarLayout.addOnOffsetChangedListener(offSetChangeListener);
        setTitle( " ");

        // The background image is fetched again on every resume.
        GetImageFromInet img = new GetImageFromInet(producto, null, tBiV_background_p);
        img.execute();
        tv_description_p.setText( producto.getReferencia() );

        tv_ean.setText( producto.getEan() );

        // Manuales:
        // Getting list with Manuales from DB
        cursor = manager.selectListaManualesPorProducto( producto.getCodigo() );

        ArrayList<Manual> manualsList = new ArrayList<>();
        Manual manual;
        String listaManualesStr = "";
        if ( cursor.getCount() > 0 ) {
            // Walks every row; for manuals 4 and 9 the string becomes "4,9," before the last comma
            // is cut.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                manual = new Manual(cursor);
                // Add item to overall list of Manuales
                manualsList.add(manual);
                // Add Id to a list, separated by commas
                listaManualesStr += (manual.getId())+",";
            }
        }
        cursor.close();
        // Deletes last comma from string
        if ( !listaManualesStr.isEmpty() ) {
            listaManualesStr = listaManualesStr.substring(0,listaManualesStr.length()-1);
        }
        // Listener coming along with same object
        tv_show_more_p.setOnClickListener(new OnClickListenerItemsListDefinedByProd( listaManualesStr ));

        // SimpelAdapter arrays:
        String[] from = { "tipoManual", "getDescription" };
        int[] to = { R.id.image1, R.id.text1 };
        // Manuales:
        List< Map< String, Manual> > dataM = new ArrayList< Map<String,Manual> >();
        // One map holds every manual, keyed "0", "1", ..., and dataM holds just that map.
        Map< String, Manual > dataMapM = new HashMap<String, Manual>();
        int i_wod = 0;
        for (Manual m : manualsList ) {
            dataMapM.put(String.valueOf(i_wod), m);
            i_wod++;
        };
        dataM.add(dataMapM);
        // Lista de manuales:
        int id_resource = R.layout.continer_items_list_item;
        SimpleAdapterManuales adapterManuales = new SimpleAdapterManuales(
                this,
                dataM,
                id_resource,
                from,
                to);
        // Cleared first so each resume replaces the rows instead of adding to them.
        ll_manuales_list.removeAllViews();
        for ( int j = 0; j < adapterManuales.getCount(); j++ ){
            ll_manuales_list.addView( adapterManuales.getView(j, null, ll_manuales_list) );
        }
        ll_continer_manuales.setElevation(20);
        // Hides the manuals section when the product has none, and shows it again when it has.
        if ( manualsList.size() == 0 ) {
            ll_continer_manuales.setVisibility( View.GONE );
        } else {
            ll_continer_manuales.setVisibility( View.VISIBLE );
        }

    }

    /**
     * These three overrides only call the base class; this screen holds no receiver or rotation to
     * release.
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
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
        getMenuInflater().inflate(R.menu.menu_producto_detail, menu);

        MenuItem item = menu.findItem(R.id.menu_item_share);

        // Fetch and store ShareActionProvider
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // The subject is the product's reference and the text its link; the intent reaches the
        // provider only when this item is selected.
        if ( id == R.id.menu_item_share ) {
            // Compose a message:
            Intent myShareIntent = new Intent(android.content.Intent.ACTION_SEND);
            myShareIntent.setType("text/plain");
            myShareIntent.putExtra(Intent.EXTRA_SUBJECT, producto.getReferencia() );
            myShareIntent.putExtra(Intent.EXTRA_TEXT, producto.getProductoLink() );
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
