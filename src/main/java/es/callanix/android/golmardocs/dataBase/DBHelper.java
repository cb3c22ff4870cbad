/*
 * Defines the nine-table SQLite schema the app reads. The SQLiteOpenHelper base class calls
 * onCreate when the database file does not exist yet, and calls onUpgrade when the stored version
 * is lower than DB_SCHEMA_VERSION.
 */
package es.callanix.android.golmardocs.dataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates and opens callanix_docs.sqlite at the schema version below.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes the helper call onUpgrade on existing databases; because that method is
     * empty, no table would change.
     */
    private static final int DB_SCHEMA_VERSION = 1;
    private static final String DB_NAME = "callanix_docs.sqlite";

    public DBHelper(Context context)
    {
        super(context, DB_NAME, null, DB_SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // These statements run only on first creation, so edits here reach already-installed
        // databases only if onUpgrade applies them.
        db.execSQL("CREATE TABLE manuales (_id INTEGER PRIMARY KEY, codigo TEXT NOT NULL, description TEXT NOT NULL, referencia TEXT NOT NULL, version TEXT NOT NULL, link TEXT NOT NULL );");
        db.execSQL("CREATE TABLE productos (_id INTEGER PRIMARY KEY, id_manual INTEGER NOT NULL, codigo TEXT NOT NULL, description TEXT NOT NULL, referencia TEXT NOT NULL, ean TEXT NOT NULL );");
        // Links such as id_manual and id_documento are plain integers with no declared foreign
        // key, so nothing checks that the referenced row exists.
        db.execSQL("CREATE TABLE documentos (_id INTEGER PRIMARY KEY, id_manual INTEGER NOT NULL, nombre TEXT NOT NULL, link TEXT NOT NULL, idioma TEXT NOT NULL);");
        db.execSQL("CREATE TABLE documentos_to_download (_id INTEGER PRIMARY KEY, id_documento INTEGER NOT NULL, pending INTEGER NOT NULL); ");
        db.execSQL("CREATE TABLE etiquetas (_id INTEGER PRIMARY KEY, id_etiqueta INTEGER NOT NULL, id_manual INTEGER NOT NULL, description TEXT NOT NULL, tipo INTEGER NOT NULL, familia INTEGER NOT NULL, nivel INTEGER NOT NULL);");
        db.execSQL("CREATE TABLE tipos (_id INTEGER PRIMARY KEY, description TEXT NOT NULL);");
        db.execSQL("CREATE TABLE familias (_id INTEGER PRIMARY KEY, description TEXT NOT NULL);");
        // Unlike the other tables, autoincrement here keeps deleted _id values from being reused;
        // tabla and field hold a table name and a column name as text.
        db.execSQL("CREATE TABLE favoritos (_id INTEGER PRIMARY KEY autoincrement, id_fav INTEGER, tabla TEXT NOT NULL, field TEXT NOT NULL);");

        db.execSQL("CREATE TABLE custom_descriptions (_id INTEGER PRIMARY KEY autoincrement, id_item INTEGER, custom_value TEXT NOT NULL, tabla TEXT NOT NULL, field TEXT NOT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
