/*
 * Tracks the download state of one document as a row holding its own id, the document id and a
 * status code, read from and written to the pending table through DataBaseManager. The named
 * setters are aliases over three codes: TO_DOWNLOAD and PENDING share 1, DOWNLOADED and DONE share
 * 0, and CANCELED is 99. The static list helper walks the pending rows and loads the matching
 * Documento for each one.
 */
package es.callanix.android.golmardocs.model;

import android.database.Cursor;

import es.callanix.android.golmardocs.dataBase.DataBaseManager;

import java.util.ArrayList;

public class DocumentoStatus {

    /**
     * PENDING and DONE copy their values from TO_DOWNLOAD and DOWNLOADED when the class is
     * initialized, so each pair compares equal: a status of 1 counts both as pending and as
     * to-download.
     */
    public static int STATUS_TO_DOWNLOAD = 1;
    public static int STATUS_PENDING = STATUS_TO_DOWNLOAD;
    public static int STATUS_CANCELED = 99;
    public static int STATUS_DOWNLOADED = 0;
    public static int STATUS_DONE = STATUS_DOWNLOADED;

    private long id;
    private long idDocumento;
    private int status;

    /**
     * A new status has id 0 and is pending; idDocumento stays 0 until it is set.
     */
    public DocumentoStatus() {
        this.setId(0);
        this.setStatus(STATUS_PENDING);
    }

    public DocumentoStatus(Cursor c) {
        this.setId(c.getLong(c.getColumnIndex("_id")));
        this.setIdDocumento(c.getLong(c.getColumnIndex("id_documento")));
        // The status code is stored in the column named "pending".
        this.setStatus(c.getInt(c.getColumnIndex("pending")));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdDocumento() {
        return idDocumento;
    }

    public void setIdDocumento(long idDocumento) {
        this.idDocumento = idDocumento;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusToDownload()
    {
        this.setStatus(STATUS_TO_DOWNLOAD);
    }

    public void setStatusPending() {
        this.setStatus(STATUS_PENDING);
    }

    public void setStatusDownloaded() {
        this.setStatus(STATUS_DOWNLOADED);
    }

    public void setStatusCanceled() {
        this.setStatus(STATUS_CANCELED);
    }

    public void setStatusDone() {
        this.setStatus(STATUS_DONE);
    }



    public static ArrayList<Documento> getPendingDocumentsList(DataBaseManager dataBaseHelper)
    {
        return getPendingDocumentsList(dataBaseHelper, true);
    }


    /**
     * The flag is passed unchanged to selectListaDocumentosPendientes, and the public overload
     * always passes true. Each pending row's id_documento is looked up, and the document is added
     * only if it is found, so the list can be shorter than the number of pending rows. An empty
     * query gives an empty list.
     */
    private static ArrayList<Documento> getPendingDocumentsList(DataBaseManager dataBaseHelper, boolean onlyPendingStatus)
    {
        Cursor c = dataBaseHelper.selectListaDocumentosPendientes(onlyPendingStatus);
        ArrayList<Documento> list = new ArrayList<>();

        if (c.getCount() > 0) {
            c.moveToFirst();
            // The count check above keeps this do-while from reading a row when the cursor is
            // empty.
            do {

                Cursor cT = dataBaseHelper.selectDocumento(c.getLong(c.getColumnIndex("id_documento")));
                if (cT.getCount() > 0) {

                    cT.moveToFirst();
                    Documento documento = new Documento(cT);
                    list.add(documento);

                }
                cT.close();
                c.moveToNext();
            } while (!c.isAfterLast());
        }
        c.close();

        return list;
    }

    /**
     * The id is replaced by whatever insertarDocumentoPendingForDocumento returns, and that same
     * value is returned.
     */
    public long setDataToDB(DataBaseManager dataBaseHelper)
    {
        this.setId(dataBaseHelper.insertarDocumentoPendingForDocumento(
                this.getId(),
                this.getIdDocumento(),
                this.getStatus()
        ));
        return this.getId();
    }

    /**
     * Follows the same pattern as setDataToDB, but goes through actualizaDocumentoPending; the id
     * is overwritten with its return value.
     */
    public long updateDataToDB(DataBaseManager dataBaseHelper)
    {
        this.setId(dataBaseHelper.actualizaDocumentoPending(
                this.getId(),
                this.getIdDocumento(),
                this.getStatus()
        ));
        return this.getId();
    }

}
