/*
 * Persists the user's current menu navigation state in the app's default SharedPreferences and
 * keeps a static in-memory copy of each value. That state is the selected tipo, familia, starting
 * level, item, producto, two id lists and the navigation type. Each setter writes its preference
 * with commit() and then updates its static field. Each getter returns the static field unless it
 * still holds its unset marker (0 for longs, blank for strings), in which case it loads from
 * preferences first. Every method locks the same sAccountLock, and because the fields are static,
 * one process shares a single copy of the values.
 */
package es.callanix.android.golmardocs.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import es.callanix.android.golmardocs.R;

public class MenuStorage {	

	private static final String TAG = "MenuStorage";
	public static final String MANUALES = "naviagation_manuales";
	public static final String PRODUCTOS = "naviagation_productos";
	public static final int NAV_MANUALES = R.string.navigation_manuales_;
	public static final int NAV_PRODUCTOS = R.string.navigation_productos_;
	
	private static final String		PREF_TIPO_ID = "tipo_id";
	private static final String		PREF_TIPO_NAME = "tipo_name_id";
	private static final int		DEFAULT_TIPO_ID = 0;
	/**
	 * Cached tipo, where 0 also means not loaded. If 0 is the stored value, GetTipo therefore
	 * re-reads preferences on every call.
	 */
	private static long				sTipo = 0;
	
	private static final String		PREF_FAMILIA_ID = "familia_id";
	private static final String		PREF_FAMILIA_NAME = "familia_name_id";
	private static final int		DEFAULT_FAMILIA_ID = 0;
	private static long				sFamilia = 0;
	
	private static final String		PREF_NIVEL_INICIAL_ID = "nivel_inicial_id";
	private static final String		PREF_NIVEL_INICIAL_NAME = "nivel_inicial_name_id";
	private static final int		DEFAULT_NIVEL_INICIAL_ID = 0;
	private static long				sNivelInicial = 0;
	
	private static final String		PREF_ITEM_ID_NAME = "item_name_id";
	private static final String		PREF_ITEM_ID = "item_id";
	private static final int		DEFAULT_PREF_ITEM_ID = 0;
	private static long				sIdItem = 0;
	
	private static final String		PREF_PRODUCTO_ID_NAME = "producto_name_id";
	private static final String		PREF_PRODUCTO_ID = "producto_id";
	private static final int		DEFAULT_PREF_PRODUCTO_ID = 0;
	private static long				sIdProducto = 0;
	
	private static final String		PREF_LISTA_MANUALES_ID_NAME = "lista_manuales_name_id";
	private static final String		PREF_LISTA_MANUALES_ID = "lista_manuales_id";
	private static final String		DEFAULT_PREF_LISTA_MANUALES_ID = "";
	/**
	 * Cached manual id list; an empty string means it has not been loaded yet.
	 */
	private static String				sListaManualesId = "";
	
	private static final String		PREF_LISTA_PRODUCTOS_ID_NAME = "lista_productos_name_id";
	private static final String		PREF_LISTA_PRODUCTOS_ID = "lista_productos_id";
	private static final String		DEFAULT_PREF_LISTA_PRODUCTOS_ID = "";
	private static String				sListaProductosId = "";
	
	private static final String		PREF_TIPO_NAVEGACION_NAME = "tipo_navegacion_name";
	private static final String		PREF_TIPO_NAVEGACION = "tipo_navegacion";
	private static final String		DEFAULT_PREF_TIPO_NAVEGACION = MANUALES;
	/**
	 * The only values SetTipoNavegacion accepts; any other value is saved as MANUALES.
	 */
	public final static String[]		LISTA_TIPOS = { MANUALES, PRODUCTOS };
	private static String			sTipoNavegacion = "";
	
	/**
	 * One monitor guards every static cache and preference write in this class, so a setter and a
	 * getter on another thread can't interleave; Storage has its own separate lock.
	 */
	private static final Object		sAccountLock = new Object();
	
	public static void SetTipo( Context context, long tipo ) {
        synchronized (sAccountLock)
        {
            Log.i(TAG, "Setting menu tipo: " + tipo );
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
            // commit() writes synchronously, so the preference is saved before the cache changes
            // and a later process start reads the same value.
            prefs.edit().putLong( PREF_TIPO_ID, tipo ).commit();
            sTipo = tipo;
        }
	}
	
	public static long GetTipo( Context context ) {
        synchronized (sAccountLock)
        {
            // Lazy load that runs only while the cache is 0. Example: after a restart sTipo is 0,
            // so the first call reads "tipo_id" (default 0), and later calls return the cached
            // value without touching preferences.
            if ( sTipo == 0 ) {
            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
            	sTipo = prefs.getLong( PREF_TIPO_ID, DEFAULT_TIPO_ID );
            }
            return sTipo;
        }
	}
	
	public static void SetFamilia( Context context, long familia ) {
        synchronized (sAccountLock)
        {
            Log.i(TAG, "Setting menu familia: " + familia );
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
            prefs.edit().putLong( PREF_FAMILIA_ID, familia ).commit();
            sFamilia = familia;
        }
	}
	
	public static long GetFamilia( Context context ) {
        synchronized (sAccountLock)
        {
            // Same lazy load as GetTipo, so a familia of 0 can't be told apart from one that was
            // never set.
            if ( sFamilia == 0 ) {
            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
            	sFamilia = prefs.getLong( PREF_FAMILIA_ID, DEFAULT_FAMILIA_ID );
            }
            return sFamilia;
        }
	}
	
	public static void SetNivelInicial( Context context, long value ) {
        synchronized (sAccountLock)
        {
            Log.i(TAG, "Setting menu nivel inicial: " + value );
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
            prefs.edit().putLong( PREF_NIVEL_INICIAL_ID, value ).commit();
            sNivelInicial = value;
        }
	}
	
	public static long GetNivelInicial( Context context ) {
        synchronized (sAccountLock)
        {
            if ( sNivelInicial == 0 ) {
            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
            	sNivelInicial = prefs.getLong( PREF_NIVEL_INICIAL_ID, DEFAULT_NIVEL_INICIAL_ID );
            }
            return sNivelInicial;
        }
	}
	
	public static void SetIdItem( Context context, long value ) {
        synchronized (sAccountLock)
        {
            Log.i(TAG, "Setting menu Id Item: " + value );
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
            prefs.edit().putLong( PREF_ITEM_ID, value ).commit();
            sIdItem = value;
        }
	}
	
	public static long GetIdItem( Context context ) {
        synchronized (sAccountLock)
        {
            // An item id of 0 reads the same as never set, so GetIdItem hits preferences on each
            // call until a non-zero id is stored.
            if ( sIdItem == 0 ) {
            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
            	sIdItem = prefs.getLong( PREF_ITEM_ID, DEFAULT_PREF_ITEM_ID );
            }
            return sIdItem;
        }
	}
	
	public static void SetIdProducto( Context context, long value ) {
        synchronized (sAccountLock)
        {
            Log.i(TAG, "Setting menu Id Producto: " + value );
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
            prefs.edit().putLong( PREF_PRODUCTO_ID, value ).commit();
            sIdProducto = value;
        }
	}
	
	public static long GetIdProducto( Context context ) {
        synchronized (sAccountLock)
        {
            if ( sIdProducto == 0 ) {
            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
            	sIdProducto = prefs.getLong( PREF_PRODUCTO_ID, DEFAULT_PREF_PRODUCTO_ID );
            }
            return sIdProducto;
        }
	}
	
	public static void SetListaIdManualesId( Context context, String value ) {
        synchronized (sAccountLock)
        {
        	// Strips only space characters, not tabs or other whitespace; for example "3, 7, 12"
        	// is stored and cached as "3,7,12". A null value throws NullPointerException here,
        	// before anything is written.
        	value = value.replace(" ", "");
            Log.i(TAG, "Setting lista manuales: " + value );
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
            prefs.edit().putString( PREF_LISTA_MANUALES_ID, value ).commit();
            sListaManualesId = value;
        }
	}
	
	public static String GetListaIdManualesId( Context context ) {
        synchronized (sAccountLock)
        {
            // trim() makes a whitespace-only cache count as unset, so it triggers the same reload
            // from preferences as the empty default.
            if ( sListaManualesId.trim().equals("") ) {
            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
            	sListaManualesId = prefs.getString( PREF_LISTA_MANUALES_ID, DEFAULT_PREF_LISTA_MANUALES_ID );
            }
            return sListaManualesId;
        }
	}
	
	public static void SetListaIdProductosId( Context context, String value ) {
        synchronized (sAccountLock)
        {
        	// Same space stripping as the manuales list, so both lists are stored in the same
        	// compact form.
        	value = value.replace(" ", "");
            Log.i(TAG, "Setting lista productos: " + value );
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
            prefs.edit().putString( PREF_LISTA_PRODUCTOS_ID, value ).commit();
            sListaProductosId = value;
        }
	}
	
	public static String GetListaIdProductosId( Context context ) {
        synchronized (sAccountLock)
        {
            if ( sListaProductosId.trim().equals("") ) {
            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
            	sListaProductosId = prefs.getString( PREF_LISTA_PRODUCTOS_ID, DEFAULT_PREF_LISTA_PRODUCTOS_ID );
            }
            return sListaProductosId;
        }
	}
	
	public static void SetTipoNavegacion( Context context, String value ) {
        synchronized (sAccountLock)
        {
        	// Starts from MANUALES and replaces it only on an exact, case-sensitive match in
        	// LISTA_TIPOS. A differently cased value or null therefore saves MANUALES, since
        	// equals(null) is false.
        	String valueSave = DEFAULT_PREF_TIPO_NAVEGACION;
        	for (int i = 0; i < LISTA_TIPOS.length; i++)
        		if ( LISTA_TIPOS[i].equals(value) )
        			valueSave = value;
            Log.i(TAG, "Setting tipo navegacion : " + valueSave );
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
            prefs.edit().putString( PREF_TIPO_NAVEGACION, valueSave ).commit();
            sTipoNavegacion = valueSave;
        }
	}
	
	public static String GetTipoNavegacion( Context context ) {
        synchronized (sAccountLock)
        {
            // Before any set, the cache is "" and the preference is absent, so the first call
            // returns MANUALES and caches it.
            if ( sTipoNavegacion.trim().equals("") ) {
            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
            	sTipoNavegacion = prefs.getString( PREF_TIPO_NAVEGACION, DEFAULT_PREF_TIPO_NAVEGACION );
            }
            return sTipoNavegacion;
        }
	}
}
