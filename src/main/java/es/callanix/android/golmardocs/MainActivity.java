/*
 * Home screen of the app: it sets up the toolbar and navigation drawer, asks for storage and
 * camera permissions, and may start the background update check. On every resume it rebuilds three
 * panels from the database: pending document downloads, favourite manuals and favourite products.
 * It also wires the toolbar search, handles drawer navigation and turns barcode or QR scan results
 * into a web link or a product detail screen. The permission flags set by
 * checkPermisionExternalStorage and onRequestPermissionsResult gate drawer navigation and the
 * automatic update start. onCreate must bind the views that onResume fills, and
 * onCreateOptionsMenu creates the search view that onPause clears.
 */
package es.callanix.android.golmardocs;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.callanix.android.golmardocs.adapters.SimpleAdapterDocuments;
import es.callanix.android.golmardocs.adapters.SimpleAdapterManuales;
import es.callanix.android.golmardocs.adapters.SimpleAdapterProductos;
import es.callanix.android.golmardocs.broadcastReceiver.NetworkStateReceiver;
import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.helper.CallanixResultReceiver;
import es.callanix.android.golmardocs.helper.LocaleApp;
import es.callanix.android.golmardocs.helper.Utiles;
import es.callanix.android.golmardocs.interfaces.ExposedActivity;
import es.callanix.android.golmardocs.model.Documento;
import es.callanix.android.golmardocs.model.DocumentoStatus;
import es.callanix.android.golmardocs.model.Manual;
import es.callanix.android.golmardocs.model.Producto;
import es.callanix.android.golmardocs.modelview.Favorito;
import es.callanix.android.golmardocs.onClickListeners.OnClickListenerItemsListDefinedByList;
import es.callanix.android.golmardocs.onClickListeners.OnClickListenerOpenNavManuales;
import es.callanix.android.golmardocs.onClickListeners.OnClickListenerOpenNavProductos;
import es.callanix.android.golmardocs.onClickListeners.OnClickListenerProductosListDefinedList;
import es.callanix.android.golmardocs.onClickListeners.OnClickListenerStartActivityForResultReadBarCode;
import es.callanix.android.golmardocs.onQueryTextListener.OnQueryTextListenerSearchManualAndProduct;
import es.callanix.android.golmardocs.receivers.DocumentDeleteManagerResultReceiver;
import es.callanix.android.golmardocs.receivers.DocumentOpenerManagerResultReceiver;
import es.callanix.android.golmardocs.services.CheckModifiedDataService;
import es.callanix.android.golmardocs.settings.storage.SettingsStorage;
import es.callanix.android.golmardocs.storage.MenuStorage;
import es.callanix.android.golmardocs.storage.Storage;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ExposedActivity through execOnResume, so other code holding this activity can ask it
 * to rebuild its panels. It also receives drawer clicks through onNavigationItemSelected.
 */
public class MainActivity
		extends AppCompatActivity
		implements
		ExposedActivity,
		NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Outer card for pending downloads; onResume shows or hides it, while ll_documents_list_main
	 * inside it holds the generated rows.
	 */
	private LinearLayout ll_continer_pending_documents;
	private LinearLayout ll_documents_list_main;
	private LinearLayout ll_continer_search_result;
	private LinearLayout ll_continer_manuales;
	private LinearLayout ll_result_manuales;
	private LinearLayout ll_continer_productos_main;
	private LinearLayout ll_result_productos;
	private SearchView searchView;
	private TextView tv_last_update_date;
	/**
	 * Shared database access obtained in onCreate; every cursor opened through it in this class is
	 * closed after reading.
	 */
	DataBaseManager manager;
	/**
	 * Set to true only when both haveDocsPermission and haveCamPermission are true; no code in
	 * this class sets it back to false.
	 */
	private boolean haveFullPermission = false;
	private boolean haveDocsPermission = false;
	private boolean haveCamPermission = false;
	private boolean firstTime = true;

	// Permisos
	public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 100, MY_PERMISSIONS_REQUEST_ACCESS_CAMERA = 200;

	public static final int DATA_CLEARED = 200, RESULT_ONLY_WIFI = 173, RESULT_ACTIVITY_NOT_FOUND = 1;
	LocaleApp locale;

	Button btn_list_manuals, btn_list_products;
	LinearLayout btn_read_bar_qr_code;

	public CallanixResultReceiver mReceiver;

	/**
	 * Milliseconds between automatic update checks: 86,400,000 ms is 24 hours. onCreate and
	 * onResume replace this default with the stored setting.
	 */
	public Long PERIODO_UPDATE = Long.valueOf("86400000");

	/**
	 * Tracks whether mBroadcastReceiver is registered, so onResume registers it once and onPause
	 * unregisters it only when registered.
	 */
	boolean mIsReceiverRegistered = false;
	NetworkStateReceiver mBroadcastReceiver = null;


	/**
	 * On create
	 * @param savedInstanceState bundle objet
	 */
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);


		// Fuerza que la actividad sea en vertical
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		// Needed before onResume and the permission callback, both of which query through this
		// manager.
		manager = DataBaseManager.getInstance(MainActivity.this);

		// Sets haveDocsPermission and haveCamPermission from the current grant state straight
		// away, so the full-permission check below sees granted permissions on this same call; any
		// missing permission is requested and answered later in onRequestPermissionsResult.
		this.checkPermisionExternalStorage();

		// An empty stored locale means none has been saved yet, so LocaleApp is asked to obtain
		// one.
		if (Storage.GetLocale(this).equals("")) {

			locale = new LocaleApp(this);
			locale.getLocale();

		}

		ll_continer_pending_documents = (LinearLayout) findViewById(R.id.ll_continer_pending_documents);

		ll_documents_list_main = (LinearLayout)	findViewById(R.id.ll_documents_list_main);

		ll_continer_manuales = (LinearLayout)	findViewById(R.id.ll_continer_manuales);

		ll_continer_productos_main = (LinearLayout)	findViewById(R.id.ll_continer_productos_main);

		btn_list_manuals = (Button) findViewById(R.id.btn_list_manuals);
		btn_list_products = (Button) findViewById(R.id.btn_list_products);
		btn_read_bar_qr_code = (LinearLayout) findViewById(R.id.btn_read_bar_qr_code);

		btn_list_manuals.setOnClickListener(new OnClickListenerOpenNavManuales());
		btn_list_products.setOnClickListener(new OnClickListenerOpenNavProductos());
		// The scan button gets its click listener here only when the camera is already granted;
		// otherwise the camera branch of onRequestPermissionsResult attaches it after a grant.
		if (this.checkPermisionCamera())
			btn_read_bar_qr_code.setOnClickListener(new OnClickListenerStartActivityForResultReadBarCode());

		if (haveDocsPermission && haveCamPermission)
			haveFullPermission = true;

		if (haveFullPermission) {

			Long tsLong = System.currentTimeMillis();
			this.PERIODO_UPDATE = SettingsStorage.GetSyncFrequency(this);

			// A negative period turns the automatic check off. Otherwise the service starts once
			// the last check is older than the stored period: with the default, a last check at
			// time T triggers when now exceeds T + 86,400,000.
			if (this.PERIODO_UPDATE > -1 && Storage.GetLastCheckUpdate(this) + this.PERIODO_UPDATE < tsLong) {
				Intent i = new Intent(this, CheckModifiedDataService.class);
				startService(i);
			}
		}

		// Bound here, before onResume runs setLastUpdate, which writes into this view.
		tv_last_update_date = (TextView) findViewById(R.id.tv_last_update_date);

	}


	@Override
	public void execOnResume () {
		// Re-runs the whole onResume refresh on demand, rebuilding all three panels and reapplying
		// the display settings.
		onResume();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-read on each resume so a frequency changed in the settings screen takes effect
		// without recreating the activity.
		this.PERIODO_UPDATE = SettingsStorage.GetSyncFrequency(this);

		if (haveDocsPermission && haveCamPermission)
			haveFullPermission = true;

		this.setLastUpdate();

		// PENDIENTES: Comprueba si hay documentos pendientes para mostrar y sus botón
		ArrayList<Documento> documentosPendientesList = DocumentoStatus.getPendingDocumentsList(this.manager);

		// Keys and target views handed to the documents adapter; how they map to the image and
		// text views depends on that adapter.
		String[] fromD = {"nombreArchivo", "getNombre"};

		int[] toD = {R.id.image1, R.id.text1};

		// All pending documents go into one map keyed "0", "1", "2"…, and that single map is the
		// only element of the list passed to the adapter.
		List<Map<String , Documento>> data = new ArrayList<>();
		Map<String , Documento> dataMap = new HashMap<>();

		int idx = 0;

		for (Documento doc : documentosPendientesList) {

			// Documents whose language field is "IMG" are left out of the list, so idx counts only
			// the added documents and the keys stay consecutive.
			if (!doc.getIdioma().equals("IMG")) {

				dataMap.put(String.valueOf(idx), doc);
				idx++;

			}
		}

		// The map is added once even when empty, so the adapter always receives a list with one
		// element.
		data.add(dataMap);

		int layoutRes = R.layout.continer_items_list_item;

		SimpleAdapterDocuments adapterDocuments = new SimpleAdapterDocuments(
				this,
				data,
				layoutRes,
				fromD,
				toD,
				new DocumentOpenerManagerResultReceiver(this),
				new DocumentDeleteManagerResultReceiver(this, ll_documents_list_main)
		);

		// Cleared first because onResume runs again on every return to the screen; without this
		// the rows would pile up.
		ll_documents_list_main.removeAllViews();

		for (int i = 0; i < adapterDocuments.getCount(); i++) {

			ll_documents_list_main.addView(adapterDocuments.getView(i, null, ll_documents_list_main));

		}

		// Elevation is set on each panel in code, and the pending panel stays visible only if the
		// user setting allows pending downloads to be shown.
		ll_continer_pending_documents.setElevation(20);

		// Si no hay documentos pendientes de descargar no los muestra

		if (documentosPendientesList.size() == 0)
			ll_continer_pending_documents.setVisibility(View.GONE);
		else
			ll_continer_pending_documents.setVisibility((SettingsStorage.GetShowPendingDownloads(this)) ? View.VISIBLE : View.GONE);


		// MANUALES: Comprueba si hay manuales favoritos para mostrar y si lo tienen botón
		Cursor c = manager.selectFavoritos("manuales");

		ArrayList<Manual> manualsList = new ArrayList<Manual>();

		// Starts with one space and collects "id," per found manual, e.g. ids 3 and 7 give "
		// 3,7,". The substring below drops the last character, giving " 3,7", or "" when no manual
		// was found.
		String listaManualesStr = " ";

		if (c.getCount() > 0) {

			c.moveToFirst();

			while ( !c.isAfterLast() ) {
				Favorito fav = new Favorito(c);

				// A favourite only stores an id; a manual that no longer exists returns an empty
				// cursor and is skipped, so stale favourites are not shown.
				Cursor cTemp = this.manager.selectManual(fav.getId_fav());

				if (cTemp.getCount() > 0) {

					cTemp.moveToFirst();
					Manual m = new Manual(cTemp);
					manualsList.add(m);
					listaManualesStr += m.getId() + ",";

				}

				cTemp.close();
				c.moveToNext();
			}

		}

		c.close();

		TextView tv_show_more_man = (TextView) findViewById(R.id.tv_show_more_man);
		// The "show more" link gets the id list built above; it is detached again below when the
		// list is empty.
		tv_show_more_man.setOnClickListener(new OnClickListenerItemsListDefinedByList(listaManualesStr.substring(0, listaManualesStr.length()-1)));

		String[] from = {"tipoManual", "getDescription"};

		int[] to = {R.id.image1, R.id.text1};

		List<Map<String , Manual>> dataM = new ArrayList<>();
		Map<String , Manual> dataMapM = new HashMap<>();

		idx = 0;

		for (Manual man : manualsList) {

			dataMapM.put(String.valueOf(idx), man);
			idx++;

		}

		dataM.add(dataMapM);

		layoutRes = R.layout.continer_items_list_item;

		SimpleAdapterManuales adapterManuales = new SimpleAdapterManuales(
				this,
				dataM,
				layoutRes,
				from,
				to
		);

		LinearLayout ll_manual_list = (LinearLayout) findViewById(R.id.ll_manual_list);
		ll_manual_list.removeAllViews();

		for (int i = 0; i < adapterManuales.getCount(); i++) {

			ll_manual_list.addView(adapterManuales.getView(i, null, ll_manual_list));

		}

		ll_continer_manuales.setElevation(20);

		// With no favourites, an empty-state row is added in place of the list and the link is
		// disabled; both branches set the panel visible, and manageShowSettings at the end of
		// onResume applies the user setting.
		if (manualsList.size() == 0) {

			tv_show_more_man.setOnClickListener(null);
			ll_manual_list.addView(adapterManuales.getEmptyView(0, null, ll_manual_list));
			ll_continer_manuales.setVisibility(View.VISIBLE);


		}
		else
			ll_continer_manuales.setVisibility(View.VISIBLE);



		// PRODUCTOS: Comprueba si hay favoritos para mostrar y si lo tienen botón
		String listaProductosStr = " ";

		// The same cursor variable is reused for products; the manuals cursor was closed just
		// above.
		c = manager.selectFavoritos("productos");

		ArrayList<Producto> productosList = new ArrayList<Producto>();

		if (c.getCount() > 0) {

			c.moveToFirst();

			while ( !c.isAfterLast() ) {
				Favorito fav = new Favorito(c);

				Cursor cTemp = this.manager.selectProducto(fav.getId_fav());

				if (cTemp.getCount() > 0) {

					cTemp.moveToFirst();
					Producto p = new Producto(cTemp);
					productosList.add(p);
					listaProductosStr += p.getId() + ",";

				}

				cTemp.close();
				c.moveToNext();
			}

		}

		c.close();

		TextView tv_show_more_prods_main = (TextView) findViewById(R.id.tv_show_more_prods_main);
		// Same id-list format as for manuals: leading space, comma separated, trailing comma
		// removed.
		tv_show_more_prods_main.setOnClickListener(new OnClickListenerProductosListDefinedList(listaProductosStr.substring(0, listaProductosStr.length()-1)));

		String[] fromP = {"codigo", "referencia"};

		int[] toP = {R.id.image1, R.id.text1};

		List<Map<String , Producto>> dataP = new ArrayList<>();
		Map<String , Producto> dataMapP = new HashMap<>();

		idx = 0;

		for (Producto prod : productosList) {

			dataMapP.put(String.valueOf(idx), prod);
			idx++;

		}

		dataP.add(dataMapP);

		// Reuses layoutRes from the manuals panel, so product rows use the same item layout.
		SimpleAdapterProductos adapterProductos = new SimpleAdapterProductos(
				this,
				dataP,
				layoutRes,
				fromP,
				toP
		);

		LinearLayout ll_products_list_main = (LinearLayout) findViewById(R.id.ll_products_list_main);
		ll_products_list_main.removeAllViews();

		for (int i = 0; i < adapterProductos.getCount(); i++) {

			ll_products_list_main.addView(adapterProductos.getView(i, null, ll_products_list_main));

		}

		ll_continer_productos_main.setElevation(20);

		if (productosList.size() == 0) {

			tv_show_more_prods_main.setOnClickListener(null);
			ll_products_list_main.addView(adapterProductos.getEmptyView(0, null, ll_products_list_main));
			ll_continer_productos_main.setVisibility(View.VISIBLE);


		}
		else
			ll_continer_productos_main.setVisibility(View.VISIBLE);




		if (haveDocsPermission) {

			// A PARTIR DE AQUÍ COMPROBACIONES SOLO CUANDO SE HAN OBTENIDO LOS PERMISOS DE ESCRITURA

			if (this.firstTime) {

				this.firstTime = false;

			}

		}

		// Registra el broadcast receiver para ver los cambios en el estado de conexión
		if (!mIsReceiverRegistered) {
			// onPause sets the receiver to null after unregistering, so a fresh
			// NetworkStateReceiver is created on each resume.
			if (mBroadcastReceiver == null) {
				mBroadcastReceiver = new NetworkStateReceiver();
			}
			registerReceiver(mBroadcastReceiver,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			mIsReceiverRegistered = true;
		}

		// Must run last: it overrides the VISIBLE states set above for the favourites panels and
		// applies the current button settings.
		this.manageShowSettings();
	}

	/**
	 * Método para comprobar si se deben mostrar botones y listas según la configuración de la aplicación
	 */
	private void manageShowSettings () {

		// Each of the three shortcut buttons is shown or hidden by its own stored setting.
		btn_list_manuals.setVisibility((SettingsStorage.GetShowButtonDocumentos(this)) ? View.VISIBLE : View.GONE);
		btn_list_products.setVisibility((SettingsStorage.GetShowButtonProductos(this)) ? View.VISIBLE : View.GONE);
		btn_read_bar_qr_code.setVisibility((SettingsStorage.GetShowButtonQBarCode(this)) ? View.VISIBLE : View.GONE);

		ll_continer_manuales.setVisibility((SettingsStorage.GetShowFavManuals(this)) ? View.VISIBLE : View.GONE);
		ll_continer_productos_main.setVisibility((SettingsStorage.GetShowFavProds(this)) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Método para mostrar la fecha de la última actualización realizada
	 */

	public void setLastUpdate () {

		// The application context gives the device's date and time formats for the user's locale.
		Format dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
		Format hourFormat = android.text.format.DateFormat.getTimeFormat(getApplicationContext());

		// Assumes both formats are SimpleDateFormat instances; their localized patterns are
		// joined, e.g. "dd/MM/yyyy" and "HH:mm" become "dd/MM/yyyy @ HH:mm".
		String datePattern = ((SimpleDateFormat) dateFormat).toLocalizedPattern() + " @ " + ((SimpleDateFormat) hourFormat).toLocalizedPattern();

		// The stored last check time is formatted with that combined pattern.
		String dateV = DateFormat.format(datePattern, Storage.GetLastCheckUpdate(getApplicationContext())).toString();

		this.tv_last_update_date.setText(getString(R.string.footer_last_check_label, dateV));
	}

	@Override
	public void onBackPressed() {

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Back first closes an open drawer; only with the drawer closed does it leave, possibly
		// after the exit confirmation.
		if (drawer.isDrawerOpen(GravityCompat.START)) {

			drawer.closeDrawer(GravityCompat.START);

		}
		else
		if (SettingsStorage.GetNotifyMessageBeforeExit(this)) {

			DialogInterface.OnClickListener afirmativeButton = new DialogInterface.OnClickListener() {
				public void onClick (DialogInterface dialog, int id) {

					// Calls the superclass back handling directly, because calling onBackPressed
					// here would show the dialog again.
					MainActivity.super.onBackPressed();

				}
			};

			DialogInterface.OnClickListener negativeButton = new DialogInterface.OnClickListener() {
				public void onClick (DialogInterface dialog, int boton) {

					dialog.dismiss();

				}
			};

			Utiles.makeAlertDialog(this, "Salir", "¿Desea salir de la aplicación?", 0 , null, 1, afirmativeButton, 1, negativeButton, android.R.drawable.ic_dialog_alert);

		}
		else
			super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		// searchView stays null until the menu is created, which is why onPause checks it before
		// use.
		searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

		ll_continer_search_result = (LinearLayout) findViewById(R.id.ll_continer_search_result);

		searchView.setQueryHint(getString(R.string.search_hint_products_manuals));
		searchView.setOnQueryTextListener(new OnQueryTextListenerSearchManualAndProduct(this, ll_continer_search_result));

		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				// Expects the results container to have at least four children, with the second
				// and fourth being LinearLayouts: headers at 0 and 2 are hidden and the lists at 1
				// and 3 are emptied.
				ll_continer_search_result.getChildAt(0).setVisibility(View.GONE);
				((LinearLayout) ll_continer_search_result.getChildAt(1)).removeAllViews();
				ll_continer_search_result.getChildAt(2).setVisibility(View.GONE);
				((LinearLayout) ll_continer_search_result.getChildAt(3)).removeAllViews();
				return false;
			}
		});
		ll_continer_search_result.setElevation(20);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();


		// Without storage permission no drawer entry acts; the tap only asks for the permissions
		// again.
		if (haveDocsPermission) {

			if (id == R.id.show_navigation_menu_man) {

				// ListaTipoActivity reads the navigation type from MenuStorage, so it has to be
				// stored before the activity starts; the stored string differs between manuals and
				// products.
				MenuStorage.SetTipoNavegacion(this, "naviagation_manuales");

				Intent intent = new Intent(MainActivity.this, ListaTipoActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);

			}
			else
			if (id == R.id.show_navigation_menu_prod) {

				MenuStorage.SetTipoNavegacion(this, "naviagation_productos");

				Intent intent = new Intent(MainActivity.this, ListaTipoActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);

			}
			else
			if (id == R.id.nav_read_qr) {

				// QR and EAN scans use request code 0, which onActivityResult checks; the only
				// difference is the SCAN_MODE extra.
				final String ACTION = "es.callanix.android.client.zxing.SCAN";
				final int CHILD_REQUEST = 0;
				Intent intent = new Intent(ACTION);
				intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
				startActivityForResult(intent, CHILD_REQUEST);

			}
			else
			if (id == R.id.nav_read_ean) {

				final String ACTION = "es.callanix.android.client.zxing.SCAN";
				final int CHILD_REQUEST = 0;
				Intent intent = new Intent(ACTION);
				intent.putExtra("SCAN_MODE", "EAN_CODE_MODE");
				startActivityForResult(intent, CHILD_REQUEST);

			}
			else
			if (id == R.id.nav_web_update) {

				Intent i = new Intent(this, UpdateWebDataActivity.class);
				startActivity(i);

			}
			else
			if (id == R.id.nav_check_update) {

				// Runs the update check on demand, regardless of the stored sync frequency and the
				// last check time.
				Intent i = new Intent(this, CheckModifiedDataService.class);
				startService(i);

			}
			else
			if (id == R.id.nav_settings) {

				Intent i = new Intent(this, SettingsActivity.class);
				startActivity(i);

			}
			else
			if (id == R.id.nav_about) {

				Intent i = new Intent(this, AboutActivity.class);
				startActivity(i);

			}
		}
		else {

			// Re-checks both permissions and requests any that are missing.
			this.checkPermisionExternalStorage();
		}

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		// Returning false leaves the tapped drawer item unselected after the drawer closes.
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		switch (requestCode) {

			case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:

				// An empty grantResults array counts as a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					this.haveDocsPermission = true;

					// Comprueba si hay tipos de documentos en la BBDD de la aplicación
					Cursor c = this.manager.selectTipos();
					// An empty type table means no data has been downloaded yet, so the web data
					// update screen opens right after the grant.
					c.moveToFirst();

					if (c.getCount() == 0) {

						Intent i = new Intent(this, UpdateWebDataActivity.class);
						startActivity(i);

					}

					c.close();

				}
				else {

					this.haveDocsPermission = false;

				}

				// Comprueba los permisos de la cámara
				this.checkPermisionCamera();

				// Storage handling then asks about the camera through checkPermisionCamera, which
				// requests it again if it is still missing.
				break;

			case MY_PERMISSIONS_REQUEST_ACCESS_CAMERA:

				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// Attaches the scan click listener that onCreate skipped while the camera was
					// not granted.
					btn_read_bar_qr_code.setOnClickListener(new OnClickListenerStartActivityForResultReadBarCode());
					this.haveCamPermission = true;

				}
				else {
					this.haveCamPermission = false;

				}

				break;

		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 0, used by the QR and EAN drawer entries, is handled here; cancelled
		// scans are ignored.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				// Reads the QR_RESULT extra first and falls back to SCAN_RESULT when it is absent.
				String contents = data.getStringExtra("QR_RESULT");

				if (contents == null)
					contents = data.getStringExtra("SCAN_RESULT");

				// Any text containing an http or https prefix is opened as a link; anything else
				// is looked up as a product EAN.
				if (contents.indexOf("https://") > -1 || contents.indexOf("http://") > -1) {

					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(contents));
					startActivity(i);

				}
				else {

					// A match stores the product id in MenuStorage for ProductoDetailActivity to
					// read; no match shows a not-found dialog.
					Cursor c = manager.selectProductoByEAN(contents);

					if (c.getCount() > 0) {

						c.moveToFirst();

						Producto p = new Producto(c);

						MenuStorage.SetIdProducto(this, p.getId());

						Intent i = new Intent(this, ProductoDetailActivity.class);
						startActivity(i);

					}
					else {

						DialogInterface.OnClickListener dismis = Utiles.makeDismisButton();
						Utiles.makeAlertDialog(this, getString( R.string.message_result_not_found_title), getString( R.string.message_result_not_found_body), 1, dismis, 0, null, 0, null, android.R.drawable.ic_dialog_alert);

					}

					c.close();

				}
			}
		}
	}

	@Override
	protected void onPause() {

		if (searchView != null) {
			// Clearing the query and the result lists means the screen comes back without stale
			// search results.
			searchView.setQuery("", true);

			ll_continer_search_result.getChildAt(0).setVisibility(View.GONE);
			((LinearLayout)ll_continer_search_result.getChildAt(1)).removeAllViews();
			ll_continer_search_result.getChildAt(2).setVisibility(View.GONE);
			((LinearLayout)ll_continer_search_result.getChildAt(3)).removeAllViews();

		}

		// Pairs with the registration in onResume, so the network receiver is registered only
		// while the activity is resumed.
		if (mIsReceiverRegistered) {
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
			mIsReceiverRegistered = false;
		}

		super.onPause();
	}

	private void checkPermisionExternalStorage () {

		// Comprueba si hay permisos para escribir en disco
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			// Camera is also marked missing here; the camera check below sets it again from the
			// actual grant state.
			this.haveDocsPermission = false;
			this.haveCamPermission = false;

			// Both branches issue the same request; the answer arrives in
			// onRequestPermissionsResult.
			if (ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
			}
			else
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

		}
		else
			this.haveDocsPermission = true;


		// Comprueba si hay permisos para la cámara
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

			// Checked separately from storage, so a granted camera still sets haveCamPermission
			// when storage is missing.
			this.haveCamPermission = false;

			if (ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.CAMERA) ) {
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_ACCESS_CAMERA);
			}
			else
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_ACCESS_CAMERA);

		}
		else
			this.haveCamPermission = true;

	}

	/**
	 * Returns whether the camera is granted right now; when it is not, it starts a request and
	 * returns false without waiting for the answer.
	 */
	private boolean checkPermisionCamera () {

		// Comprueba si hay permisos para la cámara
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.CAMERA) ) {
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_ACCESS_CAMERA);
			}
			else
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_ACCESS_CAMERA);

			// False here means the request is still pending, so callers must not treat it as a
			// denial.
			return false;

		}
		else
			return true;

	}

}
