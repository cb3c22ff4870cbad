/*
 * Holds one label of a manual: its own row id, the manual id, a label id, a description and three
 * numeric classifiers (tipo, familia and nivel). It is filled from a cursor positioned on a label
 * row or through setters. setDataToDB passes all seven fields to DataBaseManager.insertarEtiqueta
 * and returns that call's result.
 */
package es.callanix.android.golmardocs.model;

import android.database.Cursor;

import es.callanix.android.golmardocs.dataBase.DataBaseManager;

public class Etiqueta {

    private long id;
    private long idManual;
    private long idEtiqueta;
    private String description;
    private long tipo;
    private long familia;
    private long nivel;

    public Etiqueta() {
    }

    /**
     * Columns are looked up by name on the cursor's current row, so the cursor must already be on
     * a row. A missing column name makes getColumnIndex return -1, and the read then fails.
     */
    public Etiqueta(Cursor c) {
        setId(c.getLong(c.getColumnIndex("_id")));
        setIdManual(c.getLong(c.getColumnIndex("id_manual")));
        setIdEtiqueta(c.getLong(c.getColumnIndex("id_etiqueta")));
        setDescription(c.getString(c.getColumnIndex("description")));
        setTipo(c.getLong(c.getColumnIndex("tipo")));
        setFamilia(c.getLong(c.getColumnIndex("familia")));
        setNivel(c.getLong(c.getColumnIndex("nivel")));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    public long getIdEtiqueta() {
        return idEtiqueta;
    }

    public void setIdEtiqueta(long idEtiqueta) {
        this.idEtiqueta = idEtiqueta;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getTipo() {
        return tipo;
    }

    public void setTipo(long tipo) {
        this.tipo = tipo;
    }

    public long getFamilia() {
        return familia;
    }

    public void setFamilia(long familia) {
        this.familia = familia;
    }

    public long getNivel() {
        return nivel;
    }

    public void setNivel(long nivel) {
        this.nivel = nivel;
    }

    public long getIdManual() {
        return idManual;
    }

    public void setIdManual(long idManual) {
        this.idManual = idManual;
    }

    /**
     * The arguments go in the order id, idEtiqueta, idManual, which is not the order of the field
     * declarations. They must match insertarEtiqueta's parameter order, because all three are long
     * and a swap would not be caught when compiling.
     */
    public long setDataToDB(DataBaseManager dataBaseHelper)
    {
        return dataBaseHelper.insertarEtiqueta(
                this.getId(),
                this.getIdEtiqueta(),
                this.getIdManual(),
                this.getDescription(),
                this.getTipo(),
                this.getFamilia(),
                this.getNivel()
        );
    }

}
