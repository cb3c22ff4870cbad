/*
 * Keeps the app's local SQLite catalogue of manuals, products, documents, download-queue entries,
 * labels, types, families, favourites and per-item custom descriptions, and gives screens
 * cursor-returning lookups over it. A single instance is created by getInstance(Context); its
 * constructor opens one writable database, and every method works on that shared connection, so
 * getInstance() without a context only succeeds after the first call has run. Rows are written
 * through the generarCV builders, and most insertarX methods first call the matching existeX
 * lookup and return the given id instead of inserting a duplicate key. Search methods turn user
 * text into LIKE patterns and fall back from a strict query to a looser one, and
 * clearMenuAndDocumentsData prunes catalogue rows that favourites do not reach; returned cursors
 * stay open for the caller to close.
 */
package es.callanix.android.golmardocs.dataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import es.callanix.android.golmardocs.model.Producto;

import java.util.ArrayList;
import java.util.List;

/**
 * The column-name constants below feed the CREATE statements, the ContentValues builders and every
 * query, so renaming one changes the schema text and each query that reads that column.
 */
public class DataBaseManager {

    // Constantes Tabla de Manuales
    public static final String TABLE_MANUALES = "manuales";
    /**
     * In manuales, productos, documentos, etiquetas, tipos and familias the _id value comes from
     * the caller through the builders rather than being generated by SQLite.
     */
    public static final String CNM_ID = "_id";
    public static final String CNM_CODIGO = "codigo";
    public static final String CNM_DESCRIPTION = "description";
    public static final String CNM_REFERENCIA = "referencia";
    public static final String CNM_VERSION = "version";
    public static final String CNM_LINK = "link";

    // Constantes Tabla de Productos
    public static final String TABLE_PRODUCTOS = "productos";
    /**
     * id_manual links a product row to manuales._id; the same product code can appear in several
     * rows with different manuals, which selectListaIdManualesPorProducto relies on.
     */
    public static final String CNP_ID = "_id";
    public static final String CNP_ID_MANUAL = "id_manual";
    public static final String CNP_CODIGO = "codigo";
    public static final String CNP_DESCRIPTION = "description";
    public static final String CNP_REFERENCIA = "referencia";
    /**
     * ean is NOT NULL, so the five-argument product builder stores an empty string when no code is
     * supplied.
     */
    public static final String CNP_EAN = "ean";

    // Constantes Tabla de Documentos
    public static final String TABLE_DOCUMENTOS = "documentos";
    public static final String CND_ID = "_id";
    public static final String CND_ID_MANUAL = "id_manual";
    public static final String CND_NOMBRE = "nombre";
    public static final String CND_LINK = "link";
    /**
     * The document list queries split rows on this column: 'USM' rows go to the user list, 'URL'
     * rows to the links list, and the installer list takes everything except 'USM', 'IMG' and
     * 'URL'.
     */
    public static final String CND_IDIOMA = "idioma";

    // Constantes Tabla de Documentos Para Descargar
    public static final String TABLE_DOCUMENTOS_TO_DOWNLOAD = "documentos_to_download";
    public static final String CNDTD_ID = "_id";
    public static final String CNDTD_ID_DOCUMENTO = "id_documento";
    /**
     * The column is literally named pending and holds 1 or 0; the boolean overloads map true to 1
     * and false to 0 before writing or comparing.
     */
    public static final String CNDTD_STATUS_PENDING = "pending";

    // Constantes Tabla de Etiquetas
    public static final String TABLE_ETIQUETAS = "etiquetas";
    public static final String CNE_ID = "_id";
    /**
     * id_etiqueta is not unique: the same label id can sit on several rows with different
     * id_manual values, and the label-filtered product search joins on it.
     */
    public static final String CNE_ID_ETIQUETA = "id_etiqueta";
    public static final String CNE_ID_MANUAL = "id_manual";
    public static final String CNE_DESCRIPTION = "description";
    public static final String CNE_TIPO = "tipo";
    public static final String CNE_FAMILIA = "familia";
    /**
     * nivel is compared with 3 in selectListaManualesGroupByLevelTres, which prefers those rows
     * when any exist.
     */
    public static final String CNE_NIVEL = "nivel";

    // Constantes Tabla de Tipos
    public static final String TABLE_TIPOS = "tipos";
    public static final String CNT_ID = "_id";
    public static final String CNT_DESCRIPTION = "description";

    // Constantes Tabla de Familias
    public static final String TABLE_FAMILIAS = "familias";
    public static final String CNF_ID = "_id";
    public static final String CNF_DESCRIPTION = "description";

    // Constantes Tabla de Favoritos
    public static final String TABLE_FAVORITOS = "favoritos";
    public static final String CNFA_ID = "_id";
    /**
     * id_fav is the _id of the favourited row in the table named by tabla;
     * clearMenuAndDocumentsData acts only on tabla values equal to TABLE_MANUALES or
     * TABLE_PRODUCTOS.
     */
    public static final String CNFA_ID_FAV = "id_fav";
    public static final String CNFA_TABLA = "tabla";
    public static final String CNFA_FIELD = "field";

    // Constantes Tabla de Customiced
    public static final String TABLE_CUSTOM_ITEM_DESCRIPTION = "custom_descriptions";
    public static final String CNCI_ID = "_id";
    /**
     * id_item and tabla together identify the item whose text is overridden, and
     * insertarCustomItemDescription uses that pair as its upsert key.
     */
    public static final String CNCI_ID_ITEM = "id_item";
    public static final String CNCI_CUSTOM_VALUE = "custom_value";
    public static final String CNCI_TABLA = "tabla";
    public static final String CNCI_FIELD = "field";

    /**
     * Every TEXT column is NOT NULL, so passing null for codigo, description, referencia, version
     * or link makes SQLiteDatabase.insert fail and return -1.
     */
    public static final String CREATE_TABLE_MANUALES =
            "CREATE TABLE " + TABLE_MANUALES + " (" +
                    CNM_ID + " INTEGER PRIMARY KEY, " +
                    CNM_CODIGO + " TEXT NOT NULL, " +
                    CNM_DESCRIPTION + " TEXT NOT NULL, " +
                    CNM_REFERENCIA + " TEXT NOT NULL, " +
                    CNM_VERSION + " TEXT NOT NULL, " +
                    CNM_LINK + " TEXT NOT NULL " +
                    ");";

    public static final String CREATE_TABLE_PRODUCTOS =
            "CREATE TABLE " + TABLE_PRODUCTOS + " (" +
                    CNP_ID + " INTEGER PRIMARY KEY, " +
                    CNP_ID_MANUAL + " INTEGER NOT NULL, " +
                    CNP_CODIGO + " TEXT NOT NULL, " +
                    CNP_DESCRIPTION + " TEXT NOT NULL, " +
                    CNP_REFERENCIA + " TEXT NOT NULL, " +
                    CNP_EAN + " TEXT NOT NULL " +
                    ");";

    public static final String CREATE_TABLE_DOCUMENTOS =
            "CREATE TABLE " + TABLE_DOCUMENTOS + " (" +
                    CND_ID + " INTEGER PRIMARY KEY, " +
                    CND_ID_MANUAL + " INTEGER NOT NULL, " +
                    CND_NOMBRE + " TEXT NOT NULL, " +
                    CND_LINK + " TEXT NOT NULL, " +
                    CND_IDIOMA + " TEXT NOT NULL" +
                    ");";

    /**
     * _id INTEGER PRIMARY KEY aliases the rowid, so SQLite assigns one when the builder leaves _id
     * out for a non-positive id.
     */
    public static final String CREATE_TABLE_DOCUMENTOS_TO_DOWNLOAD =
            "CREATE TABLE " + TABLE_DOCUMENTOS_TO_DOWNLOAD + " (" +
                    CNDTD_ID + " INTEGER PRIMARY KEY, " +
                    CNDTD_ID_DOCUMENTO + " INTEGER NOT NULL, " +
                    CNDTD_STATUS_PENDING + " INTEGER NOT NULL" +
                    "); ";

    public static final String CREATE_TABLE_ETIQUETAS =
            "CREATE TABLE " + TABLE_ETIQUETAS + " (" +
                    CNE_ID + " INTEGER PRIMARY KEY, " +
                    CNE_ID_ETIQUETA + " INTEGER NOT NULL, " +
                    CNE_ID_MANUAL + " INTEGER NOT NULL, " +
                    CNE_DESCRIPTION + " TEXT NOT NULL, " +
                    CNE_TIPO + " INTEGER NOT NULL, " +
                    CNE_FAMILIA + " INTEGER NOT NULL, " +
                    CNE_NIVEL + " INTEGER NOT NULL" +
                    ");";

    public static final String CREATE_TABLE_TIPOS =
            "CREATE TABLE " + TABLE_TIPOS + " (" +
                    CNT_ID + " INTEGER PRIMARY KEY, " +
                    CNT_DESCRIPTION + " TEXT NOT NULL" +
                    ");";

    public static final String CREATE_TABLE_FAMILIAS =
            "CREATE TABLE " + TABLE_FAMILIAS + " (" +
                    CNF_ID + " INTEGER PRIMARY KEY, " +
                    CNF_DESCRIPTION + " TEXT NOT NULL" +
                    ");";

    /**
     * AUTOINCREMENT keeps SQLite from reusing a generated _id, so an id freed by borrarFavorito is
     * not handed to a later favourite.
     */
    public static final String CREATE_TABLE_FAVORITOS =
            "CREATE TABLE " + TABLE_FAVORITOS + " (" +
                    CNFA_ID + " INTEGER PRIMARY KEY autoincrement, " +
                    CNFA_ID_FAV + " INTEGER, " +
                    CNFA_TABLA + " TEXT NOT NULL, " +
                    CNFA_FIELD + " TEXT NOT NULL" +
                    ");";

    public static final String CREATE_TABLE_CUSTOM_ITEM_DESCRIPTION =
            "CREATE TABLE " + TABLE_CUSTOM_ITEM_DESCRIPTION + " (" +
                    CNCI_ID + " INTEGER PRIMARY KEY autoincrement, " +
                    CNCI_ID_ITEM + " INTEGER, " +
                    CNCI_CUSTOM_VALUE + " TEXT NOT NULL, " +
                    CNCI_TABLA + " TEXT NOT NULL, " +
                    CNCI_FIELD + " TEXT NOT NULL" +
                    ");";

    /**
     * Lazily created single instance shared by the whole process; the no-argument getInstance
     * throws until it is set.
     */
    private static DataBaseManager mInstance = null;
    private DBHelper helper;
    /**
     * Opened once in the constructor and kept for the life of the instance; every query, insert,
     * update and delete goes through it.
     */
    private SQLiteDatabase db;

    /**
     * Builds the manager only on the first call; later calls ignore ctx and return the existing
     * instance.
     */
    public static DataBaseManager getInstance(Context ctx) {

        // use the application context so that an Activity's context
        // is not accidentally leaked
        if (mInstance == null) {
            mInstance = new DataBaseManager(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * For callers without a Context; it throws a plain Exception until some caller has gone
     * through getInstance(Context).
     */
    public static DataBaseManager getInstance() throws Exception {
        if (mInstance == null) {
            throw new Exception("Not connected to db");
        }
        return mInstance;
    }

    /**
     * Private, so instances come only from getInstance; opening the writable database here means
     * an open failure surfaces on the first getInstance(Context) call.
     */
    private DataBaseManager(Context context) {
        helper = new DBHelper(context);
        db = helper.getWritableDatabase();
    }

    public void close() {
    }

    /**
     * Builds a complete manuales row, including the caller's _id, using the same column constants
     * as CREATE_TABLE_MANUALES.
     */
    public ContentValues generarCVManuales(long id, String codigo, String description, String referencia, String version, String link){
        ContentValues valores = new ContentValues();

        valores.put(DataBaseManager.CNM_ID,id);
        valores.put(DataBaseManager.CNM_CODIGO,codigo);
        valores.put(DataBaseManager.CNM_DESCRIPTION,description);
        valores.put(DataBaseManager.CNM_REFERENCIA,referencia);
        valores.put(DataBaseManager.CNM_VERSION,version);
        valores.put(DataBaseManager.CNM_LINK,link);

        return valores;
    }

    /**
     * Used by the deprecated insertarProducto; fills ean with an empty string because the column
     * is NOT NULL.
     */
    public ContentValues generarCVProductos(long id, long idManual, String codigo, String description, String referencia){
        ContentValues valores = new ContentValues();

        valores.put(DataBaseManager.CNP_ID,id);
        valores.put(DataBaseManager.CNP_ID_MANUAL,idManual);
        valores.put(DataBaseManager.CNP_CODIGO,codigo);
        valores.put(DataBaseManager.CNP_DESCRIPTION,description);
        valores.put(DataBaseManager.CNP_REFERENCIA,referencia);
        valores.put(DataBaseManager.CNP_EAN,"");

        return valores;
    }

    /**
     * The same row with the EAN supplied; a null ean would break the NOT NULL constraint and the
     * insert would fail.
     */
    public ContentValues generarCVProductos(long id, long idManual, String codigo, String description, String referencia, String ean){
        ContentValues valores = new ContentValues();

        valores.put(DataBaseManager.CNP_ID,id);
        valores.put(DataBaseManager.CNP_ID_MANUAL,idManual);
        valores.put(DataBaseManager.CNP_CODIGO,codigo);
        valores.put(DataBaseManager.CNP_DESCRIPTION,description);
        valores.put(DataBaseManager.CNP_REFERENCIA,referencia);
        valores.put(DataBaseManager.CNP_EAN,ean);

        return valores;
    }

    /**
     * A document row carries the caller's _id and its manual's id; the idioma value decides which
     * of the document list queries returns it.
     */
    public ContentValues generarCVDocumentos(long id, long idManual, String nombre, String link, String idioma){
        ContentValues valores = new ContentValues();

        valores.put(DataBaseManager.CND_ID,id);
        valores.put(DataBaseManager.CND_ID_MANUAL,idManual);
        valores.put(DataBaseManager.CND_NOMBRE,nombre);
        valores.put(DataBaseManager.CND_LINK,link);
        valores.put(DataBaseManager.CND_IDIOMA,idioma);

        return valores;
    }

    /**
     * _id is added only for a positive id, so an insert can let SQLite pick the row id: id 0,
     * document 42, status 1 gives {id_documento=42, pending=1}. On an update, a missing _id leaves
     * that column untouched.
     */
    public ContentValues generarCVDocumentosPendientes(long id, long idDocumento, int status){
        ContentValues valores = new ContentValues();

        if(id>0) {
            valores.put(DataBaseManager.CNDTD_ID, id);
        }
        valores.put(DataBaseManager.CNDTD_ID_DOCUMENTO,idDocumento);
        valores.put(DataBaseManager.CNDTD_STATUS_PENDING,status);

        return valores;
    }

    /**
     * tipo and familia are stored as numeric ids; selectFamiliasWithChildElements joins
     * familias._id to the familia column.
     */
    public ContentValues generarCVEtiquetas(long id, long idEtiqueta, long idManual, String description, long tipo, long familia, long nivel){
        ContentValues valores = new ContentValues();

        valores.put(DataBaseManager.CNE_ID,id);
        valores.put(DataBaseManager.CNE_ID_ETIQUETA,idEtiqueta);
        valores.put(DataBaseManager.CNE_ID_MANUAL,idManual);
        valores.put(DataBaseManager.CNE_DESCRIPTION,description);
        valores.put(DataBaseManager.CNE_TIPO,tipo);
        valores.put(DataBaseManager.CNE_FAMILIA,familia);
        valores.put(DataBaseManager.CNE_NIVEL,nivel);

        return valores;
    }

    public ContentValues generarCVTipos(long id, String description){
        ContentValues valores = new ContentValues();

        valores.put(DataBaseManager.CNT_ID,id);
        valores.put(DataBaseManager.CNT_DESCRIPTION,description);

        return valores;
    }

    public ContentValues generarCVFamilias(long id, String description){
        ContentValues valores = new ContentValues();

        valores.put(DataBaseManager.CNF_ID,id);
        valores.put(DataBaseManager.CNF_DESCRIPTION,description);

        return valores;
    }

    /**
     * Same positive-id rule as the pending builder: a favourite built with id 0 gets its _id from
     * AUTOINCREMENT on insert.
     */
    public ContentValues generarCVFavoritos(long id, long id_fav, String tabla, String campo){
        ContentValues valores = new ContentValues();

        if(id>0) {
            valores.put(DataBaseManager.CNFA_ID, id);
        }

        valores.put(DataBaseManager.CNFA_ID_FAV,id_fav);
        valores.put(DataBaseManager.CNFA_TABLA,tabla);
        valores.put(DataBaseManager.CNFA_FIELD,campo);

        return valores;
    }

    /**
     * The description argument is stored in custom_value; the positive-id rule lets new rows get a
     * generated _id.
     */
    public ContentValues generarCVCustomItemDescription(long id, long id_item, String description, String tabla, String campo){
        ContentValues valores = new ContentValues();

        if(id>0) {
            valores.put(DataBaseManager.CNCI_ID, id);
        }
        valores.put(DataBaseManager.CNCI_ID_ITEM,id_item);
        valores.put(DataBaseManager.CNCI_CUSTOM_VALUE,description);
        valores.put(DataBaseManager.CNCI_TABLA,tabla);
        valores.put(DataBaseManager.CNCI_FIELD,campo);

        return valores;
    }

    /**
     * Prunes the catalogue to what favourites still need. It collects the ids of favourite manuals
     * and products, adds every manual linked to a favourite product's code, then deletes manuals,
     * products and documents outside that set and empties etiquetas, familias and tipos. A product
     * survives if its manual is kept or it is itself a favourite, because a row is deleted only
     * when both NOT IN tests hold.
     */
    public void clearMenuAndDocumentsData(){

        // Both lists start as a single space and each id is appended with a trailing comma; the
        // later substring drops the last character, so favourites 5 and 9 turn " 5,9," into "
        // 5,9", and with none " " becomes an empty list.
        String manuales=" ";
        String productos=" ";
        ArrayList<Long> listaIdProductos = new ArrayList<Long>();

        // The favourites cursor is walked once; rows whose tabla matches neither table name are
        // skipped.
        Cursor c = selectFavoritos();
        if(c.getCount()>0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                if(c.getString(c.getColumnIndex(DataBaseManager.CNFA_TABLA)).equals(DataBaseManager.TABLE_MANUALES)){
                    manuales = manuales + c.getLong(c.getColumnIndex(DataBaseManager.CNFA_ID_FAV)) + ",";
                }else if(c.getString(c.getColumnIndex(DataBaseManager.CNFA_TABLA)).equals(DataBaseManager.TABLE_PRODUCTOS)){
                    productos = productos + c.getLong(c.getColumnIndex(DataBaseManager.CNFA_ID_FAV)) + ",";
                    // Favourite product ids are also kept as numbers so the next loop can load
                    // each product and reach its manuals.
                    listaIdProductos.add(c.getLong(c.getColumnIndex(DataBaseManager.CNFA_ID_FAV)));
                }
                c.moveToNext();
            }
        }
        c.close();

        // Each favourite product is resolved through its code rather than its own id_manual, so
        // every product row sharing that code adds its manual; a favourite whose product row no
        // longer exists adds nothing.
        for(long idP : listaIdProductos){
            Cursor cp = selectProducto(idP);
            if(cp.getCount()>0){
                cp.moveToFirst();
                // Producto is built from the current row only to read its codigo for the manual
                // lookup.
                Producto p = new Producto(cp);
                Cursor cLM = selectListaIdManualesPorProducto(p.getCodigo());
                if(cLM.getCount()>0){
                    cLM.moveToFirst();
                    while(!cLM.isAfterLast()){
                        manuales=manuales+cLM.getLong(cLM.getColumnIndex(DataBaseManager.CNP_ID_MANUAL))+",";
                        cLM.moveToNext();
                    }
                }
                cLM.close();
            }
            cp.close();
        }

        // Removes the trailing comma, or the lone leading space when nothing was appended, so the
        // text fits between the NOT IN parentheses.
        manuales = manuales.substring(0, manuales.length()-1);
        productos = productos.substring(0, productos.length()-1);

        // All three deletes use the same manual list: documents go with their manual, and products
        // go only when neither their manual nor they themselves are kept.
        db.delete(DataBaseManager.TABLE_MANUALES, DataBaseManager.CNM_ID + " NOT IN (" + manuales + ") ",null);
        db.delete(DataBaseManager.TABLE_PRODUCTOS, DataBaseManager.CNP_ID_MANUAL + " NOT IN (" + manuales + ") AND "+DataBaseManager.CNP_ID+ " NOT IN (" + productos + ") ",null);
        db.delete(DataBaseManager.TABLE_DOCUMENTOS, DataBaseManager.CND_ID_MANUAL +" NOT IN ("+manuales+") ", null);

        // Labels, families and types are cleared with no condition, so these tables stay empty
        // until something inserts them again.
        db.delete(DataBaseManager.TABLE_ETIQUETAS, null, null);
        db.delete(DataBaseManager.TABLE_FAMILIAS, null, null);
        db.delete(DataBaseManager.TABLE_TIPOS, null, null);
    }

    /**
     * Returns the manuales rows whose _id is in the list; the ids are joined into the SQL text as
     * "3,7,12", and an empty list leaves nothing between the IN parentheses.
     */
    public Cursor selectListaManuales(List<Long> listaSeleccionados){
        String valores = TextUtils.join(",",listaSeleccionados);
        String [] columnas = new String[]{
                CNM_ID,
                CNM_CODIGO,
                CNM_DESCRIPTION,
                CNM_REFERENCIA,
                CNM_VERSION,
                CNM_LINK
        };
        return db.query(TABLE_MANUALES,columnas,
                CNM_ID + " IN (" + valores + ") ",null,null,null,null,null);
    }

    /**
     * Searches manuals by code, reference or description in two ways and returns one cursor: a
     * prefix match on the text as typed and a looser pattern built from its letters and digits,
     * with the prefix result used whenever it has rows.
     */
    public Cursor selectListaManualesPorCodigoReferencia(String codigo_o_referencia_producto){

        // Any % the user typed becomes * first, so the prefix query below treats it as a literal
        // character and only the wildcard branch turns it back into %.
        String s=codigo_o_referencia_producto.replace('%','*');
        String []arrStr=s.split("");
        String expresion="";
        String patternLetter = "[A-Za-z]";
        String patternNumber = "[0-9]";

        // Wildcard branch: the pattern is the whole input uppercased with * turned into %, but
        // only once a third letter or digit is counted; with fewer, expresion stays empty and LIKE
        // '' matches only empty values. Example: "ab%1" becomes "ab*1", hits its third
        // alphanumeric at 1, and gives "AB%1".
        if(s.indexOf("*") > -1){
            int minOcurrencia=2;
            int actualOcurrencia=0;
            String []arrStrAst=s.split("");
            for(int i=0;i<arrStrAst.length;i++){
                String current = arrStr[i];
                if(current.matches(patternLetter) || current.matches(patternNumber)){
                    actualOcurrencia++;
                    if(actualOcurrencia>minOcurrencia) {
                        expresion = s.toUpperCase().replace('*','%');
                        break;
                    }
                }
            }
        }else {
            // Without a wildcard, each ASCII letter or digit is kept with a % in front of it,
            // while spaces, punctuation and accented letters are dropped; a final % closes the
            // pattern. Example: "ab-12" builds "%a%b%1%2" and ends as "%A%B%1%2%".
            for (int i = 0; i < arrStr.length; i++) {
                String current = arrStr[i];
                String currentToAdd = "";

                if (current.matches(patternLetter)) {
                    currentToAdd = current;
                }
                if (currentToAdd.equals("")) {
                    if (current.matches(patternNumber)) {
                        currentToAdd = current;
                    }
                }

                if (!currentToAdd.equals("")) {
                    expresion = expresion + "%" + currentToAdd;
                }
            }
            expresion = expresion.toUpperCase() + "%";
        }
        Log.d(this.getClass().toString(),expresion);

        String [] columnas = new String[]{
                CNM_ID,
                CNM_CODIGO,
                CNM_DESCRIPTION,
                CNM_REFERENCIA,
                CNM_VERSION,
                CNM_LINK
        };
        // Strict query: the typed text plus a trailing % as a prefix on any of the three columns,
        // ordered by referencia.
        Cursor c1= db.query(TABLE_MANUALES,columnas,
                CNM_CODIGO + " LIKE ? OR "+CNM_REFERENCIA+" LIKE ? OR "+CNM_DESCRIPTION+" LIKE ? ",
                new String[]{s+"%",s+"%",s+"%"},null,null,CNM_REFERENCIA,null);
        // Loose query over the same columns with the derived pattern; both queries run on every
        // call even though only one cursor is returned.
        Cursor c2= db.query(TABLE_MANUALES,columnas,
                CNM_CODIGO + " LIKE ? OR "+CNM_REFERENCIA+" LIKE ? OR "+CNM_DESCRIPTION+" LIKE ? ",
                new String[]{expresion,expresion,expresion},null,null,CNM_REFERENCIA,null);
        // The cursor that is not returned is closed here; the returned one belongs to the caller
        // and is empty when both searches miss.
        if(c1.getCount()>0) {
            c2.close();
        }
        else{
            c1.close();
            c1=c2;
        }

        return c1;
    }

    /**
     * Returns one row per selected manual and label pair, with the label text as
     * description_etiquetas and rows ordered by it; level-3 labels are used when any match.
     * Manuals with no label row drop out because the tables are joined on _id = id_manual.
     */
    public Cursor selectListaManualesGroupByLevelTres(List<Long> listaSeleccionados){
        String valores = TextUtils.join(",",listaSeleccionados);

        String [] columnas = new String[]{
                "m."+DataBaseManager.CNM_ID,
                "m."+DataBaseManager.CNM_CODIGO,
                "m."+DataBaseManager.CNM_DESCRIPTION,
                "m."+DataBaseManager.CNM_REFERENCIA,
                "m."+DataBaseManager.CNM_VERSION,
                "m."+DataBaseManager.CNM_LINK,
                "e."+DataBaseManager.CNE_DESCRIPTION+" AS description_etiquetas"
        };
        Cursor c=db.query(TABLE_MANUALES+" m , "+TABLE_ETIQUETAS+" e ",columnas,
                " m."+DataBaseManager.CNM_ID + " = e."+DataBaseManager.CNE_ID_MANUAL+" AND  m."+DataBaseManager.CNM_ID + " IN (" + valores + ") AND e."+DataBaseManager.CNE_NIVEL+" = 3",
                null,null,null,"e."+DataBaseManager.CNE_DESCRIPTION);
        if(c.getCount()<1){
            // no level-3 labels: fall back to labels of any level
            Cursor cT=db.query(TABLE_MANUALES+" m , "+TABLE_ETIQUETAS+" e ",columnas,
                    " m."+DataBaseManager.CNM_ID + " = e."+DataBaseManager.CNE_ID_MANUAL+" AND  m."+DataBaseManager.CNM_ID + " IN (" + valores + ") ",
                    null,null,null,"e."+DataBaseManager.CNE_DESCRIPTION);
            // If the any-level query is also empty, cT is closed and the empty level-3 cursor is
            // returned, so the result is never null.
            if(cT.getCount()>0){
                c.close();
                c=cT;
            }else{
                cT.close();
            }
        }
        return c;
    }

    public Cursor selectManual(long id){
        String [] columnas = new String[]{
                CNM_ID,
                CNM_CODIGO,
                CNM_DESCRIPTION,
                CNM_REFERENCIA,
                CNM_VERSION,
                CNM_LINK
        };
        return db.query(TABLE_MANUALES,columnas,CNM_ID+"=?",new String[]{String.valueOf(id)},null,null,null,null);
    }

    /**
     * Exact match on codigo, which has no uniqueness constraint, so several rows can come back.
     */
    public Cursor selectManual(String codigo){
        String [] columnas = new String[]{
                CNM_ID,
                CNM_CODIGO,
                CNM_DESCRIPTION,
                CNM_REFERENCIA,
                CNM_VERSION,
                CNM_LINK
        };
        return db.query(TABLE_MANUALES,columnas,CNM_CODIGO+"=?",new String[]{codigo},null,null,null,null);
    }

    /**
     * Opens and closes its own cursor on both branches; the result is true when a row with that
     * _id exists.
     */
    public boolean existeManual(long id){
        boolean existe=false;
        Cursor c=selectManual(id);
        if(c.getCount()>0){
            existe=true;
            c.close();
        }else{
            c.close();
        }
        return existe;
    }

    /**
     * Insert-if-absent keyed on _id: returns db.insert's new row id, or -1 if the insert fails,
     * for example on a null text value. For a known id it returns that id and leaves the stored
     * row unchanged, so new data for an existing manual is not written.
     */
    public long insertarManual(long id, String codigo, String description, String referencia, String version, String link){
        if(!existeManual(id)){
            return db.insert(TABLE_MANUALES,null,generarCVManuales(id, codigo, description, referencia, version, link));
        }
        return id;
    }

    /**
     * Returns full product rows, and callers read id_manual from each; the code must match
     * exactly, so every row with that code comes back, one per linked manual.
     */
    public Cursor selectListaIdManualesPorProducto(String codigo_producto){
        String [] columnas = new String[]{
                CNP_ID,
                CNP_ID_MANUAL,
                CNP_CODIGO,
                CNP_DESCRIPTION,
                CNP_REFERENCIA,
                CNP_EAN
        };
        return db.query(TABLE_PRODUCTOS,columnas,
                CNP_CODIGO+" = ? ",new String[]{codigo_producto},null,null,null,null);
    }

    /**
     * Product search with the same two patterns as the manual search plus an exact EAN lookup on
     * the input. The prefix match wins first, then the EAN match, then the loose pattern.
     */
    public Cursor selectListaProductoPorCodigoReferencia(String codigo_o_referencia_producto){

        String s=codigo_o_referencia_producto.replace('%','*');
        String []arrStr=s.split("");
        String expresion="";
        String patternLetter = "[A-Za-z]";
        String patternNumber = "[0-9]";

        if(s.indexOf("*") > -1){
            int minOcurrencia=2;
            int actualOcurrencia=0;
            String []arrStrAst=s.split("");
            for(int i=0;i<arrStrAst.length;i++){
                String current = arrStr[i];
                if(current.matches(patternLetter) || current.matches(patternNumber)){
                    actualOcurrencia++;
                    if(actualOcurrencia>minOcurrencia) {
                        expresion = s.toUpperCase().replace('*', '%');
                        break;
                    }
                }
            }
        }else {
            for (int i = 0; i < arrStr.length; i++) {
                String current = arrStr[i];
                String currentToAdd = "";

                if (current.matches(patternLetter)) {
                    currentToAdd = current;
                }
                if (currentToAdd.equals("")) {
                    if (current.matches(patternNumber)) {
                        currentToAdd = current;
                    }
                }

                if (!currentToAdd.equals("")) {
                    expresion = expresion + "%" + currentToAdd;
                }
            }
            expresion = expresion.toUpperCase() + "%";
        }
        Log.d(this.getClass().toString(),expresion);

        String [] columnas = new String[]{
                CNP_ID,
                CNP_ID_MANUAL,
                CNP_CODIGO,
                CNP_DESCRIPTION,
                CNP_REFERENCIA,
                CNP_EAN
        };
        Cursor c1= db.query(TABLE_PRODUCTOS,columnas,
                CNP_CODIGO + " LIKE ? OR "+CNP_REFERENCIA+" LIKE ? OR "+CNP_DESCRIPTION+" LIKE ? ",
                new String[]{s+"%",s+"%",s+"%"},null,null,CNP_REFERENCIA,null);
        Cursor c2= db.query(TABLE_PRODUCTOS,columnas,
                CNP_CODIGO + " LIKE ? OR "+CNP_REFERENCIA+" LIKE ? OR "+CNP_DESCRIPTION+" LIKE ? ",
                new String[]{expresion,expresion,expresion},null,null,CNP_REFERENCIA,null);
        // The EAN lookup uses s, in which any % has already become *, and compares with equality.
        Cursor c3= selectProductoByEAN(s);
        // Example: a 13-digit input that starts no code, reference or description but equals a
        // stored EAN returns the EAN cursor; the two unused cursors are closed so only one stays
        // open for the caller.
        if(c1.getCount()>0) {
            c2.close();
            c3.close();
        } else if(c3.getCount()>0){
            c1.close();
            c2.close();
            c1 = c3;
        } else{
            c1.close();
            c3.close();
            c1=c2;
        }

        return c1;
    }

    /**
     * Label-filtered variant: it uses only the loose pattern (no prefix or EAN fallback), matches
     * codigo or referencia but not description, and keeps only products whose manual has a label
     * row with the given id_etiqueta. Grouping by p.codigo collapses the duplicates produced when
     * several label rows join to the same product.
     */
    public Cursor selectListaProductoPorCodigoReferencia(String codigo_o_referencia_producto, long idEtiqueta){

        String s=codigo_o_referencia_producto.replace('%','*');
        String []arrStr=s.split("");
        String expresion="";
        String patternLetter = "[A-Za-z]";
        String patternNumber = "[0-9]";

        if(s.indexOf("*") > -1){
            int minOcurrencia=2;
            int actualOcurrencia=0;
            String []arrStrAst=s.split("");
            for(int i=0;i<arrStrAst.length;i++){
                String current = arrStr[i];
                if(current.matches(patternLetter) || current.matches(patternNumber)){
                    actualOcurrencia++;
                    if(actualOcurrencia>minOcurrencia) {
                        expresion = s.toUpperCase().replace('*', '%');
                        break;
                    }
                }
            }
        }else {
            for (int i = 0; i < arrStr.length; i++) {
                String current = arrStr[i];
                String currentToAdd = "";

                if (current.matches(patternLetter)) {
                    currentToAdd = current;
                }
                if (currentToAdd.equals("")) {
                    if (current.matches(patternNumber)) {
                        currentToAdd = current;
                    }
                }

                if (!currentToAdd.equals("")) {
                    expresion = expresion + "%" + currentToAdd;
                }
            }
            expresion = expresion.toUpperCase() + "%";
        }
        Log.d(this.getClass().toString(),expresion);

        String [] columnas = new String[]{
                "p."+CNP_ID,
                "p."+CNP_ID_MANUAL,
                "p."+CNP_CODIGO,
                "p."+CNP_DESCRIPTION,
                "p."+CNP_REFERENCIA,
                "p."+CNP_EAN
        };
        // codigo and referencia are unqualified in the LIKE test; they resolve to the products
        // table because etiquetas has no columns with those names.
        return db.query(TABLE_PRODUCTOS+" p, "+TABLE_ETIQUETAS+" e",columnas,
                " p."+CNP_ID_MANUAL+" = e."+CNE_ID_MANUAL+" AND e."+CNE_ID_ETIQUETA+" = ?  AND (" +
                        CNP_CODIGO + " LIKE ? OR " +
                        CNP_REFERENCIA+" LIKE ?) "
               ,
                new String[]{String.valueOf(idEtiqueta),expresion,expresion},"p."+CNP_CODIGO,null,"p."+CNP_REFERENCIA,null);
    }

    /**
     * Collects id_manual from every product row with this code and hands the list to
     * selectListaManuales; it returns null rather than an empty cursor when the code has no
     * product rows, so callers must check for null.
     */
    public Cursor selectListaManualesPorProducto(String codigo_producto){
        Cursor c= selectListaIdManualesPorProducto(codigo_producto);
        if(c.getCount()>0){
            c.moveToFirst();
            ArrayList<Long> manualList = new ArrayList<Long>();
            while(!c.isAfterLast()){
                manualList.add(c.getLong(c.getColumnIndex(CNP_ID_MANUAL)));
                c.moveToNext();
            }
            c.close();
            return selectListaManuales(manualList);
        }
        c.close();
        return null;
    }

    /**
     * All products of one manual, with no ORDER BY.
     */
    public Cursor selectListaProductos(long id_manual){
        String [] columnas = new String[]{
                CNP_ID,
                CNP_ID_MANUAL,
                CNP_CODIGO,
                CNP_DESCRIPTION,
                CNP_REFERENCIA,
                CNP_EAN
        };
        return db.query(TABLE_PRODUCTOS,columnas,
                CNP_ID_MANUAL+" =? ",new String[]{String.valueOf(id_manual)},null,null,null,null);
    }

    public Cursor selectProducto(long id){
        String [] columnas = new String[]{
                CNP_ID,
                CNP_ID_MANUAL,
                CNP_CODIGO,
                CNP_DESCRIPTION,
                CNP_REFERENCIA,
                CNP_EAN
        };
        return db.query(TABLE_PRODUCTOS,columnas,CNP_ID+"=?",new String[]{String.valueOf(id)},null,null,null,null);
    }

    /**
     * Exact match on codigo, which can return several rows.
     */
    public Cursor selectProducto(String codigo){
        String [] columnas = new String[]{
                CNP_ID,
                CNP_ID_MANUAL,
                CNP_CODIGO,
                CNP_DESCRIPTION,
                CNP_REFERENCIA,
                CNP_EAN
        };
        return db.query(TABLE_PRODUCTOS,columnas,CNP_CODIGO+"=?",new String[]{codigo},null,null,null,null);
    }

    /**
     * Exact EAN equality; an empty argument matches every product stored with the empty
     * placeholder from the five-argument builder.
     */
    public Cursor selectProductoByEAN(String ean){
        String [] columnas = new String[]{
                CNP_ID,
                CNP_ID_MANUAL,
                CNP_CODIGO,
                CNP_DESCRIPTION,
                CNP_REFERENCIA,
                CNP_EAN
        };
        return db.query(TABLE_PRODUCTOS,columnas,CNP_EAN+"=?",new String[]{ean},null,null,null,null);
    }

    /**
     * Prefix match on the EAN column, so a partial code returns every product whose EAN starts
     * with it.
     */
    public Cursor selectListaProductoByEAN(String ean){
        String [] columnas = new String[]{
                CNP_ID,
                CNP_ID_MANUAL,
                CNP_CODIGO,
                CNP_DESCRIPTION,
                CNP_REFERENCIA,
                CNP_EAN
        };
        return db.query(TABLE_PRODUCTOS,columnas,CNP_EAN+" LIKE ?",new String[]{ean +"%"},null,null,null,null);
    }

    public boolean existeProducto(long id){
        boolean existe=false;
        Cursor c=selectProducto(id);
        if(c.getCount()>0){
            existe=true;
            c.close();
        }else{
            c.close();
        }
        return existe;
    }

    /**
     * Stores an empty EAN through the five-argument builder; otherwise it behaves like the
     * six-argument insert.
     */
    @Deprecated
    public long insertarProducto(long id, long idManual, String codigo, String description, String referencia){
        if(!existeProducto(id)){
            return db.insert(TABLE_PRODUCTOS,null,generarCVProductos(id, idManual, codigo, description, referencia));
        }
        return id;
    }

    /**
     * Same insert-if-absent rule as insertarManual: it returns the new row id, -1 on failure, or
     * the given id for an existing row.
     */
    public long insertarProducto(long id, long idManual, String codigo, String description, String referencia, String ean){
        if(!existeProducto(id)){
            return db.insert(TABLE_PRODUCTOS,null,generarCVProductos(id, idManual, codigo, description, referencia, ean));
        }
        return id;
    }

    public Cursor selectListaDocumentos(long id_manual){
        String [] columnas = new String[]{
                CND_ID,
                CND_ID_MANUAL,
                CND_NOMBRE,
                CND_LINK,
                CND_IDIOMA
        };
        return db.query(TABLE_DOCUMENTOS,columnas,
                CND_ID_MANUAL+" =? ",new String[]{String.valueOf(id_manual)},null,null,null,null);
    }

    /**
     * Returns only the documents of one manual whose idioma is 'USM'.
     */
    public Cursor selectListaDocumentosUsuario(long id_manual){
        String idioma="USM";
        String [] columnas = new String[]{
                CND_ID,
                CND_ID_MANUAL,
                CND_NOMBRE,
                CND_LINK,
                CND_IDIOMA
        };
        return db.query(TABLE_DOCUMENTOS,columnas,
                CND_ID_MANUAL+" =? AND "+CND_IDIOMA+" =? ",new String[]{String.valueOf(id_manual),idioma},null,null,null,null);
    }

    /**
     * Excludes the three codes used by the other lists, so any other idioma value lands here; the
     * codes are inlined as SQL literals while id_manual is bound.
     */
    public Cursor selectListaDocumentosInstalador(long id_manual){
        String not_idioma = "'USM','IMG','URL'";
        String [] columnas = new String[]{
                CND_ID,
                CND_ID_MANUAL,
                CND_NOMBRE,
                CND_LINK,
                CND_IDIOMA
        };
        return db.query(TABLE_DOCUMENTOS,columnas,
                CND_ID_MANUAL+" = ? AND "+CND_IDIOMA+" NOT IN ("+not_idioma+") ",new String[]{String.valueOf(id_manual)},null,null,null,null);
    }

    /**
     * Returns only the documents of one manual whose idioma is 'URL'.
     */
    public Cursor selectListaDocumentosEnlaces(long id_manual){
        String idioma = "URL";
        String [] columnas = new String[]{
                CND_ID,
                CND_ID_MANUAL,
                CND_NOMBRE,
                CND_LINK,
                CND_IDIOMA
        };
        return db.query(TABLE_DOCUMENTOS,columnas,
                CND_ID_MANUAL+" = ? AND "+CND_IDIOMA+" = ? ",new String[]{String.valueOf(id_manual),idioma},null,null,null,null);
    }

    public Cursor selectDocumento(long id){
        String [] columnas = new String[]{
                CND_ID,
                CND_ID_MANUAL,
                CND_NOMBRE,
                CND_LINK,
                CND_IDIOMA
        };
        return db.query(TABLE_DOCUMENTOS,columnas,CND_ID+"=?",new String[]{String.valueOf(id)},null,null,null,null);
    }

    public boolean existeDocumento(long id){
        boolean existe=false;
        Cursor c=selectDocumento(id);
        if(c.getCount()>0) {
            existe=true;
            c.close();
        }else {
            c.close();
        }
        return existe;
    }

    /**
     * Insert-if-absent on _id like the other tables; the debug log above it fires for one manual's
     * image documents only and does not affect the insert.
     */
    public long insertarDocumento(long id, long idManual, String nombre, String link, String idioma){
        if(idManual==134&&idioma.equals("IMG")){
            Log.d("dbInsert","is image");
        }
        if(!existeDocumento(id)){
            return db.insert(TABLE_DOCUMENTOS,null,generarCVDocumentos(id, idManual, nombre, link, idioma));
        }
        return id;
    }

    /**
     * The empty selection applies no filter, so every queue row is returned whatever its status.
     */
    public Cursor selectListaDocumentosPendientes(){
        String [] columnas = new String[]{
                CNDTD_ID,
                CNDTD_ID_DOCUMENTO,
                CNDTD_STATUS_PENDING
        };
        return db.query(TABLE_DOCUMENTOS_TO_DOWNLOAD,columnas,"",
                new String[]{},null,null,null,null);
    }

    /**
     * Maps true to 1 and false to 0; the number is bound as a string, which SQLite compares
     * numerically against the INTEGER column through type affinity.
     */
    public Cursor selectListaDocumentosPendientes(boolean pending){
        int status_pending=pending?1:0;
        String [] columnas = new String[]{
                CNDTD_ID,
                CNDTD_ID_DOCUMENTO,
                CNDTD_STATUS_PENDING
        };
        return db.query(TABLE_DOCUMENTOS_TO_DOWNLOAD,columnas,
                CNDTD_STATUS_PENDING+" =? ",new String[]{String.valueOf(status_pending)},null,null,null,null);
    }

    public Cursor selectListaDocumentosPendientesPorDocumento(long id_documento,boolean pending){
        int status_pending=pending?1:0;
        String [] columnas = new String[]{
                CNDTD_ID,
                CNDTD_ID_DOCUMENTO,
                CNDTD_STATUS_PENDING
        };
        return db.query(TABLE_DOCUMENTOS_TO_DOWNLOAD,columnas,
                CNDTD_ID_DOCUMENTO+"=? AND "+CNDTD_STATUS_PENDING+" =? ",
                new String[]{String.valueOf(id_documento),String.valueOf(status_pending)},null,null,null,null);
    }

    public Cursor selectIdDocumentoPending(long id){
        String [] columnas = new String[]{
                CNDTD_ID,
                CNDTD_ID_DOCUMENTO,
                CNDTD_STATUS_PENDING
        };
        return db.query(TABLE_DOCUMENTOS_TO_DOWNLOAD,columnas,CNDTD_ID+"=?",new String[]{String.valueOf(id)},null,null,null,null);
    }

    public boolean existeIdDocumentoPending(long id){
        boolean existe=false;
        Cursor c=selectIdDocumentoPending(id);
        if(c.getCount()>0) {
            existe=true;
            c.close();
        }else {
            c.close();
        }
        return existe;
    }

    /**
     * Equivalent to selectListaDocumentosPendientesPorDocumento(id_documento, true), with the
     * status fixed at 1.
     */
    public Cursor selectIdDocumentoPendingForDocumento(long id_documento){
        String pending = String.valueOf(1);
        String [] columnas = new String[]{
                CNDTD_ID,
                CNDTD_ID_DOCUMENTO,
                CNDTD_STATUS_PENDING
        };
        return db.query(TABLE_DOCUMENTOS_TO_DOWNLOAD,columnas,
                CNDTD_ID_DOCUMENTO+"=? AND "+CNDTD_STATUS_PENDING+" =? ",
                new String[]{String.valueOf(id_documento),pending},null,null,null,null);
    }

    public boolean existeIdDocumentoPendingForDocumento(long id_documento){
        boolean existe=false;
        Cursor c=selectIdDocumentoPendingForDocumento(id_documento);
        if(c.getCount()>0) {
            existe=true;
            c.close();
        }else {
            c.close();
        }
        return existe;
    }

    /**
     * Insert-if-absent keyed on the queue _id; with id 0 the builder leaves _id out, so a new row
     * is created unless a row with _id 0 already exists.
     */
    public long insertarDocumentoPending(long id, long idDocumento, int status){
        if(!existeIdDocumentoPending(id)){
            return db.insert(TABLE_DOCUMENTOS_TO_DOWNLOAD,null,generarCVDocumentosPendientes(id, idDocumento, status));
        }
        return id;
    }

    /**
     * Checks by document instead of by _id: if the document already has a row with pending = 1,
     * that row's _id is returned and nothing is inserted. Rows with pending = 0 do not count, so a
     * document whose rows are all 0 gets a new row.
     */
    public long insertarDocumentoPendingForDocumento(long id, long idDocumento, int status){
        long l;
        if(existeIdDocumentoPendingForDocumento(idDocumento)){
            // The existence check and this re-read are separate queries; when several pending rows
            // exist, the first one returned supplies the id.
            Cursor c=selectIdDocumentoPendingForDocumento(idDocumento);
            c.moveToFirst();
            l = c.getLong(c.getColumnIndex(DataBaseManager.CNDTD_ID));
            c.close();
        }else {
            l = db.insert(TABLE_DOCUMENTOS_TO_DOWNLOAD, null, generarCVDocumentosPendientes(id, idDocumento, status));
        }
        return l;
    }

    /**
     * Updates by _id and returns the passed id whether or not any row matched; with id 0 or less
     * the values carry no _id, so only id_documento and pending are rewritten.
     */
    public long actualizaDocumentoPending(long id, long idDocumento, int status){
        db.update(TABLE_DOCUMENTOS_TO_DOWNLOAD,generarCVDocumentosPendientes(id, idDocumento, status),
                "_id=? ",
                new String[]{String.valueOf(id)});
        return id;
    }

    /**
     * Boolean form of the same update, with true stored as 1 and false as 0.
     */
    public long actualizaDocumentoPending(long id, long idDocumento, boolean pending){
        int status_pending = pending?1:0;
        db.update(TABLE_DOCUMENTOS_TO_DOWNLOAD,generarCVDocumentosPendientes(id, idDocumento, status_pending),
                "_id=? ",
                new String[]{String.valueOf(id)});
        return id;
    }

    /**
     * All label rows attached to one manual.
     */
    public Cursor selectListaEtiquetas(long id_manual){
        String [] columnas = new String[]{
                CNE_ID,
                CNE_ID_ETIQUETA,
                CNE_ID_MANUAL,
                CNE_DESCRIPTION,
                CNE_TIPO,
                CNE_FAMILIA,
                CNE_NIVEL
        };
        return db.query(TABLE_ETIQUETAS,columnas,
                CNE_ID_MANUAL+" =? ",new String[]{String.valueOf(id_manual)},null,null,null,null);
    }

    public Cursor selectEtiqueta(long id){
        String [] columnas = new String[]{
                CNE_ID,
                CNE_ID_ETIQUETA,
                CNE_ID_MANUAL,
                CNE_DESCRIPTION,
                CNE_TIPO,
                CNE_FAMILIA,
                CNE_NIVEL
        };
        return db.query(TABLE_ETIQUETAS,columnas,CNE_ID+"=?",new String[]{String.valueOf(id)},null,null,null,null);
    }

    public Cursor selectEtiquetaByIdEtiqueta(long id){
        String [] columnas = new String[]{
                CNE_ID,
                CNE_ID_ETIQUETA,
                CNE_ID_MANUAL,
                CNE_DESCRIPTION,
                CNE_TIPO,
                CNE_FAMILIA,
                CNE_NIVEL
        };
        return db.query(TABLE_ETIQUETAS,columnas,CNE_ID_ETIQUETA+"=?",new String[]{String.valueOf(id)},null,null,null,null);
    }

    /**
     * Label rows of one type across all families and levels.
     */
    public Cursor selectEtiquetasTipo(long id_tipo){
        String [] columnas = new String[]{
                CNE_ID,
                CNE_ID_ETIQUETA,
                CNE_ID_MANUAL,
                CNE_DESCRIPTION,
                CNE_TIPO,
                CNE_FAMILIA,
                CNE_NIVEL
        };
        return db.query(TABLE_ETIQUETAS,columnas,CNE_TIPO+"=?",new String[]{String.valueOf(id_tipo)},null,null,null,null);
    }

    public Cursor selectEtiquetasFamilia(long id_tipo, long id_familia){
        String [] columnas = new String[]{
                CNE_ID,
                CNE_ID_ETIQUETA,
                CNE_ID_MANUAL,
                CNE_DESCRIPTION,
                CNE_TIPO,
                CNE_FAMILIA,
                CNE_NIVEL
        };
        return db.query(TABLE_ETIQUETAS,columnas,CNE_TIPO+"=? AND "+CNE_FAMILIA+"=?",new String[]{String.valueOf(id_tipo),String.valueOf(id_familia)},null,null,null,null);
    }

    /**
     * Groups and orders by description, so labels sharing a text collapse to one row; SQLite takes
     * the other columns from one row of each group, and that row is not a fixed one.
     */
    public Cursor selectEtiquetasNivel(long id_tipo, long id_familia, long id_nivel){
        String [] columnas = new String[]{
                CNE_ID,
                CNE_ID_ETIQUETA,
                CNE_ID_MANUAL,
                CNE_DESCRIPTION,
                CNE_TIPO,
                CNE_FAMILIA,
                CNE_NIVEL
        };
        return db.query(TABLE_ETIQUETAS,columnas,CNE_TIPO+"=? AND "+CNE_FAMILIA+" =? AND "+CNE_NIVEL+"=?",
                new String[]{String.valueOf(id_tipo),String.valueOf(id_familia),String.valueOf(id_nivel)},CNE_DESCRIPTION,null,CNE_DESCRIPTION,null);
    }

    /**
     * The same filter without grouping, narrowed to one id_etiqueta, so every row for that label
     * comes back, one per manual.
     */
    public Cursor selectEtiquetasNivelWOGroup(long id_tipo, long id_familia, long id_nivel, long id_etiqueta){
        String [] columnas = new String[]{
                CNE_ID,
                CNE_ID_ETIQUETA,
                CNE_ID_MANUAL,
                CNE_DESCRIPTION,
                CNE_TIPO,
                CNE_FAMILIA,
                CNE_NIVEL
        };
        return db.query(TABLE_ETIQUETAS,columnas,CNE_TIPO+"=? AND "+CNE_FAMILIA+" =? AND "+CNE_NIVEL+"=? AND "+CNE_ID_ETIQUETA+" =? ",
                new String[]{String.valueOf(id_tipo),String.valueOf(id_familia),String.valueOf(id_nivel),String.valueOf(id_etiqueta)},null,null,null,null);
    }

    public boolean existeEtiqueta(long id){
        boolean existe=false;
        Cursor c=selectEtiqueta(id);
        if(c.getCount()>0){
            existe=true;
            c.close();
        }else{
            c.close();
        }
        return existe;
    }

    /**
     * Unlike most inserts it reassigns id to db.insert's result, so it returns the new row id, -1
     * on failure, or the given id when the row already exists.
     */
    public long insertarEtiqueta(long id, long idEtiqueta, long idManual, String description, long tipo, long familia, long nivel){
        if(existeEtiqueta(id)){
            Log.d("Already exist document",""+id);

        }else{
            id = db.insert(TABLE_ETIQUETAS, null, generarCVEtiquetas(id, idEtiqueta, idManual, description, tipo, familia, nivel));
        }
        return id;
    }

    public Cursor selectTipos(){
        String [] columnas = new String[]{
                CNT_ID,
                CNT_DESCRIPTION
        };
        return db.query(TABLE_TIPOS,columnas,null,null,null,null,null,null);
    }

    public Cursor selectTipo(long id){
        String [] columnas = new String[]{
                CNT_ID,
                CNT_DESCRIPTION
        };
        return db.query(TABLE_TIPOS,columnas,CNT_ID+"=?",new String[]{String.valueOf(id)},null,null,null,null);
    }

    public boolean existeTipo(long id){
        boolean existe=false;
        Cursor c=selectTipo(id);
        if(c.getCount()>0){
            existe=true;
            c.close();
        }else{
            c.close();
        }
        return existe;
    }

    /**
     * Same insert-if-absent rule keyed on the caller's _id.
     */
    public long insertarTipo(long id, String description){
        if(!existeTipo(id)){
            return db.insert(TABLE_TIPOS,null,generarCVTipos(id,description));
        }
        return id;
    }

    public Cursor selectFamilias(){
        String [] columnas = new String[]{
                CNF_ID,
                CNF_DESCRIPTION
        };
        return db.query(TABLE_FAMILIAS,columnas,null,null,null,null,null,null);
    }

    /**
     * Returns only the families that some label of the given type refers to, for building a
     * type-then-family menu.
     */
    public Cursor selectFamiliasWithChildElements(long tipo){
        String [] columnas = new String[]{
                "f."+CNF_ID,
                "f."+CNF_DESCRIPTION
        };
        // The join keeps only families referenced by at least one label of the given tipo, and
        // grouping by f._id returns each of them once.
        return db.query(TABLE_FAMILIAS+" f , "+TABLE_ETIQUETAS+" e ",columnas,
                " f."+DataBaseManager.CNF_ID + " = e."+DataBaseManager.CNE_FAMILIA
                + " AND e."+DataBaseManager.CNE_TIPO + " = ?"
                ,new String[]{String.valueOf(tipo)},"f."+CNF_ID,null,null);
    }

    public Cursor selectFamilia(long id){
        String [] columnas = new String[]{
                CNF_ID,
                CNF_DESCRIPTION
        };
        return db.query(TABLE_FAMILIAS,columnas,CNF_ID+"=?",new String[]{String.valueOf(id)},null,null,null,null);
    }

    public boolean existeFamilia(long id){
        boolean existe=false;
        Cursor c=selectFamilia(id);
        if(c.getCount()>0){
            existe=true;
            c.close();
        }else{
            c.close();
        }
        return existe;
    }

    /**
     * Same insert-if-absent rule keyed on the caller's _id.
     */
    public long insertarFamilias(long id, String description){
        if(!existeFamilia(id)){
            return db.insert(TABLE_FAMILIAS,null,generarCVFamilias(id,description));
        }
        return id;
    }

    /**
     * Every favourite of every table; clearMenuAndDocumentsData walks this cursor to decide what
     * to keep.
     */
    public Cursor selectFavoritos(){
        String [] columnas = new String[]{
                CNFA_ID,
                CNFA_ID_FAV,
                CNFA_TABLA,
                CNFA_FIELD
        };
        return db.query(TABLE_FAVORITOS,columnas,null,null,null,null,null,null);
    }

    /**
     * Favourites for one table, matched on the table name stored in tabla, such as
     * TABLE_PRODUCTOS.
     */
    public Cursor selectFavoritos(String tabla){
        String [] columnas = new String[]{
                CNFA_ID,
                CNFA_ID_FAV,
                CNFA_TABLA,
                CNFA_FIELD
        };
        return db.query(TABLE_FAVORITOS,columnas,CNFA_TABLA+" = ?",new String[]{tabla},null,null,null,null);
    }

    public Cursor selectFavorito(long id){
        String [] columnas = new String[]{
                CNFA_ID,
                CNFA_ID_FAV,
                CNFA_TABLA,
                CNFA_FIELD
        };
        return db.query(TABLE_FAVORITOS,columnas,CNFA_ID+"=?",new String[]{String.valueOf(id)},null,null,null,null);
    }

    /**
     * Finds whether a given row of a given table is already a favourite by matching id_fav and
     * tabla together.
     */
    public Cursor selectFavorito(long id_fav, String tabla){
        String [] columnas = new String[]{
                CNFA_ID,
                CNFA_ID_FAV,
                CNFA_TABLA,
                CNFA_FIELD
        };
        return db.query(TABLE_FAVORITOS,columnas,CNFA_ID_FAV+" = ? AND "+CNFA_TABLA+" = ?",
                new String[]{String.valueOf(id_fav),tabla},null,null,null,null);
    }

    /**
     * Checks the favourite row's own _id, not the item it points to.
     */
    public boolean existeFavorito(long id){
        boolean existe=false;
        Cursor c=selectFavorito(id);
        if(c.getCount()>0){
            existe=true;
            c.close();
        }else{
            c.close();
        }
        return existe;
    }

    /**
     * The pair form finds an existing favourite for an item, whatever that favourite's own _id is.
     */
    public boolean existeFavorito(long id_fav, String tabla){
        boolean existe=false;
        Cursor c=selectFavorito(id_fav,tabla);
        if(c.getCount()>0){
            existe=true;
            c.close();
        }else{
            c.close();
        }
        return existe;
    }

    /**
     * Existence is checked on the favourite's own _id, not on (id_fav, tabla), so calling with id
     * 0 inserts a new row each time unless a row with _id 0 exists; existeFavorito(id_fav, tabla)
     * is the check that finds a favourite for an item.
     */
    public long insertarFavorito(long id, long id_fav, String tabla, String campo){
        if(!existeFavorito(id)){
            return db.insert(TABLE_FAVORITOS,null,generarCVFavoritos(id,id_fav, tabla, campo));
        }
        return id;
    }

    /**
     * Deletes by the favourite's own _id and returns the argument whether or not a row was
     * removed.
     */
    public long borrarFavorito(long _id){
        db.delete(TABLE_FAVORITOS,CNFA_ID + " = ?",new String[]{String.valueOf(_id)});
        return _id;
    }

    /**
     * All custom descriptions stored for one table name.
     */
    public Cursor selectCustomItemDescriptionList(String tabla){
        String [] columnas = new String[]{
                CNCI_ID,
                CNCI_ID_ITEM,
                CNCI_CUSTOM_VALUE,
                CNCI_TABLA,
                CNCI_FIELD
        };
        return db.query(TABLE_CUSTOM_ITEM_DESCRIPTION,columnas,CNCI_TABLA+"=?",new String[]{tabla},null,null,null,null);
    }

    public Cursor selectCustomItemDescription(long id){
        String [] columnas = new String[]{
                CNCI_ID,
                CNCI_ID_ITEM,
                CNCI_CUSTOM_VALUE,
                CNCI_TABLA,
                CNCI_FIELD
        };
        return db.query(TABLE_CUSTOM_ITEM_DESCRIPTION,columnas,CNCI_ID+"=?",new String[]{String.valueOf(id)},null,null,null,null);
    }

    public Cursor selectCustomItemDescription(long id_customized_item, String tabla){
        String [] columnas = new String[]{
                CNCI_ID,
                CNCI_ID_ITEM,
                CNCI_CUSTOM_VALUE,
                CNCI_TABLA,
                CNCI_FIELD
        };
        return db.query(TABLE_CUSTOM_ITEM_DESCRIPTION,columnas,CNCI_ID_ITEM+" = ? AND "+CNCI_TABLA+" = ?",
                new String[]{String.valueOf(id_customized_item),tabla},null,null,null,null);
    }

    public boolean existeCustomItemDescription(long id_customized_item, String tabla){
        boolean existe=false;
        Cursor c=selectCustomItemDescription(id_customized_item,tabla);
        if(c.getCount()>0){
            existe=true;
            c.close();
        }else{
            c.close();
        }
        return existe;
    }

    /**
     * Upsert keyed on (id_item, tabla): a matching row is updated in place, otherwise a row is
     * inserted and id becomes the new row id or -1. On the update path the caller's id is returned
     * unchanged, and a positive id is also written into _id of the matched row.
     */
    public long insertarCustomItemDescription(long id, long id_item, String description, String tabla, String campo){
        if(existeCustomItemDescription(id_item, tabla)){
            db.update(TABLE_CUSTOM_ITEM_DESCRIPTION,generarCVCustomItemDescription(id,id_item,description,tabla,campo),
                    CNCI_ID_ITEM+"=? AND "+CNCI_TABLA+" =? ",new String[]{String.valueOf(id_item),tabla});
        }else {
            id = db.insert(TABLE_CUSTOM_ITEM_DESCRIPTION, null, generarCVCustomItemDescription(id, id_item, description, tabla, campo));
        }
        return id;
    }

    /**
     * Deletes by the row's own _id rather than by item and table, and returns the argument whether
     * or not anything was removed.
     */
    public long borrarCustomItemDescription(long _id){
        db.delete(TABLE_CUSTOM_ITEM_DESCRIPTION,CNCI_ID + " = ?",new String[]{String.valueOf(_id)});
        return _id;
    }
}
