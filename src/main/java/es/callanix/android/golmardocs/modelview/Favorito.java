/*
 * Holds one favourite row: its own id, the id of the favourited record, and the table and field
 * names. It is either defaulted to zero and empty strings or read from a cursor's current row by
 * column name.
 */
package es.callanix.android.golmardocs.modelview;

import android.database.Cursor;

public class Favorito {
    private long _id;
    private long id_fav;
    private String tabla;
    private String field;

    public Favorito()
    {
        set_id(0);
        setId_fav(0);
        setTabla("");
        setField("");
    }

    /**
     * Reads the cursor's current row, so the cursor must already be positioned on a row that has
     * the _id, id_fav, tabla and field columns.
     */
    public Favorito(Cursor c) {
        set_id(c.getLong(c.getColumnIndex("_id")));
        setId_fav(c.getLong(c.getColumnIndex("id_fav")));
        setTabla(c.getString(c.getColumnIndex("tabla")));
        setField(c.getString(c.getColumnIndex("field")));
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public long getId_fav() {
        return id_fav;
    }

    public void setId_fav(long id_fav) {
        this.id_fav = id_fav;
    }

    public String getTabla() {
        return tabla;
    }

    public void setTabla(String tabla) {
        this.tabla = tabla;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }
}
