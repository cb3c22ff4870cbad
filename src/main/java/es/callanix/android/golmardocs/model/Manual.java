/*
 * Represents a manual with its code, description, reference, version and link, plus the products,
 * documents and labels that belong to it. When it is built from a cursor, the description from the
 * row is kept as the original and is then replaced by a custom value if one is stored for this id
 * under "manuales". setDataToDB writes every child first and the manual row last, and returns only
 * the result of the manual insert.
 */
package es.callanix.android.golmardocs.model;

import android.database.Cursor;

import es.callanix.android.golmardocs.dataBase.DataBaseManager;

import java.util.ArrayList;

public class Manual extends Codigo {

    private String version;
    private String link;
    /**
     * The child lists start empty rather than null, so setDataToDB can loop over them on a manual
     * that never had children set.
     */
    private ArrayList<Producto> productos = new ArrayList<>();
    private ArrayList<Documento> documentos = new ArrayList<>();
    private ArrayList<Etiqueta> etiquetas = new ArrayList<>();

    public Manual() {
    }

    /**
     * The cursor must be on a row with unprefixed column names. setId has to run before the
     * custom-description lookup, because that lookup is keyed by the id.
     */
    public Manual(Cursor c) {

        DataBaseManager dataBaseHelper = null;
        try {
            dataBaseHelper = DataBaseManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.setId(c.getLong(c.getColumnIndex("_id")));
        this.setCodigo(c.getString(c.getColumnIndex("codigo")));
        this.setDescription(c.getString(c.getColumnIndex("description")));
        // The original is saved before the lookup, so the source text is still available after a
        // custom value overrides the description.
        this.setOriginalDescription(this.getDescription());
        Cursor ct = dataBaseHelper.selectCustomItemDescription(this.getId(), "manuales");
        if (ct.getCount() > 0) {
            ct.moveToFirst();
            this.setDescription(ct.getString(ct.getColumnIndex("custom_value")));
        }
        ct.close();

        this.setReferencia(c.getString(c.getColumnIndex("referencia")));
        this.setVersion(c.getString(c.getColumnIndex("version")));
        this.setLink(c.getString(c.getColumnIndex("link")));
    }

    /**
     * Takes the same steps as the other cursor constructor, but prefixes every column name. For
     * example, fieldPrefix "m." reads "m._id", "m.codigo" and "m.version". The custom-value lookup
     * itself is not prefixed.
     */
    public Manual(
            Cursor c,
            String fieldPrefix) {

        DataBaseManager dataBaseHelper = null;
        try {
            dataBaseHelper = DataBaseManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.setId(c.getLong(c.getColumnIndex(fieldPrefix + "_id")));
        this.setCodigo(c.getString(c.getColumnIndex(fieldPrefix + "codigo")));
        this.setDescription(c.getString(c.getColumnIndex(fieldPrefix + "description")));
        this.setOriginalDescription(this.getDescription());
        Cursor ct = dataBaseHelper.selectCustomItemDescription(this.getId(), "manuales");
        if (ct.getCount() > 0) {
            ct.moveToFirst();
            this.setDescription(ct.getString(ct.getColumnIndex("custom_value")));
        }
        ct.close();

        this.setReferencia(c.getString(c.getColumnIndex(fieldPrefix + "referencia")));
        this.setVersion(c.getString(c.getColumnIndex(fieldPrefix + "version")));
        this.setLink(c.getString(c.getColumnIndex(fieldPrefix + "link")));
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public ArrayList<Producto> getProductos() {
        return productos;
    }

    public void setProductos(ArrayList<Producto> productos) {
        this.productos = productos;
    }

    public ArrayList<Documento> getDocumentos() {
        return documentos;
    }

    public void setDocumentos(ArrayList<Documento> documentos) {
        this.documentos = documentos;
    }

    public ArrayList<Etiqueta> getEtiquetas() {
        return etiquetas;
    }

    public void setEtiquetas(ArrayList<Etiqueta> etiquetas) {
        this.etiquetas = etiquetas;
    }

    /**
     * Children are inserted before the manual, and their return values are discarded. The
     * description written is whatever getDescription returns at call time, so for a manual built
     * from a cursor it may be the custom value rather than the original. originalDescription is
     * not stored.
     */
    public long setDataToDB(DataBaseManager dataBaseHelper) {
        for (Producto producto : productos) {

            producto.setDataToDB(dataBaseHelper);
        }

        for (Documento documento : documentos) {

            documento.setDataToDB(dataBaseHelper);
        }

        for (Etiqueta etiqueta : etiquetas) {

            etiqueta.setDataToDB(dataBaseHelper);
        }

        return dataBaseHelper.insertarManual(
                this.getId(),
                this.getCodigo(),
                this.getDescription(),
                this.getReferencia(),
                this.getVersion(),
                this.getLink());
    }

}
