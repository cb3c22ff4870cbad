/*
 * Holds one document of a manual, filled from a database cursor or through setters, and written
 * back with DataBaseManager.insertarDocumento. A cache file name is derived from the link and the
 * name, and ExternalCacheData is asked by that name whether the file is stored locally. A separate
 * query on the pending table, read through DocumentoStatus, tells whether the document is still
 * queued for download.
 */
package es.callanix.android.golmardocs.model;

import android.database.Cursor;

import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.helper.ExternalCacheData;

public class Documento {

    private long id;
    private long idManual;
    private String nombre;
    private String nombreCache;
    private String link;
    private String idioma;
    private boolean existsInLocalCache;
    private DocumentoStatus documentoStatus;

    public Documento() {
    }

    /**
     * Columns are read by name from the cursor's current row, so the caller must have moved it
     * onto a row first. setNombreCache runs last because it needs both link and nombre to be set.
     */
    public Documento(Cursor c) {
        setId(c.getLong(c.getColumnIndex("_id")));
        setIdManual(c.getLong(c.getColumnIndex("id_manual")));
        setNombre(c.getString(c.getColumnIndex("nombre")));
        setLink(c.getString(c.getColumnIndex("link")));
        setIdioma(c.getString(c.getColumnIndex("idioma")));
        setNombreCache();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getNombreCache() {
        return nombreCache;
    }

    /**
     * Takes everything after the last "/" of the link and appends "_" plus the name. For link
     * "a/b/guia.pdf" and name "Guia" this gives "guia.pdf_Guia". A link with no "/" is used whole,
     * because lastIndexOf returns -1 and the substring then starts at 0.
     */
    public void setNombreCache() {
        this.nombreCache = this.getLink().substring(this.getLink().lastIndexOf("/") + 1, this.getLink().length()) + "_" + this.getNombre();
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIdioma() {
        return idioma;
    }

    public void setIdioma(String idioma) {
        this.idioma = idioma;
    }

    public long getIdManual() {
        return idManual;
    }

    public void setIdManual(long idManual) {
        this.idManual = idManual;
    }

    /**
     * The cache is asked on every call, keyed by the name set in setNombreCache. That name is only
     * set by the cursor constructor or by an explicit call to setNombreCache.
     */
    public boolean getExistsInLocalCache() {

        return ExternalCacheData.getInstance().existInCache(getNombreCache());
    }

    /**
     * Starts from a DOWNLOADED status, so a document with no row in the pending table reports
     * false. Only a stored row whose status equals STATUS_PENDING (1) gives true. Any exception is
     * printed and also yields false.
     */
    public boolean getExistsInPendingDownloads()
    {
        boolean result = false;
        try {
            DocumentoStatus documentoStatus = new DocumentoStatus();
            documentoStatus.setStatusDownloaded();

            DataBaseManager dataBaseHelper = DataBaseManager.getInstance();
            Cursor c = dataBaseHelper.selectIdDocumentoPendingForDocumento(this.getId());
            if (c.getCount() > 0) {
                c.moveToFirst();
                documentoStatus = new DocumentoStatus(c);
            }
            c.close();

            if (documentoStatus.getStatus() == DocumentoStatus.STATUS_PENDING)
            {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public long setDataToDB(DataBaseManager dataBaseHelper)
    {
        return dataBaseHelper.insertarDocumento(
                this.getId(),
                this.getIdManual(),
                this.getNombre(),
                this.getLink(),
                this.getIdioma()
        );
    }

}
