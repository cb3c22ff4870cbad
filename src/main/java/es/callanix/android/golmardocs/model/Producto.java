/*
 * Represents one product of a manual and builds its image and product-page addresses from fixed
 * prefixes plus the product code. It is filled from a cursor or through setters and stored with
 * insertarProducto. Products sort by reference, ignoring case.
 */
package es.callanix.android.golmardocs.model;

import android.database.Cursor;
import android.support.annotation.NonNull;

import es.callanix.android.golmardocs.dataBase.DataBaseManager;

public class Producto extends Codigo implements Comparable<Producto> {


    /**
     * Suffix letters used by getImageLinkVersions; one address is built per entry.
     */
    private static String[] versiones = {"A", "B", "C"};

    private static String URL_CONTINER_IMAGES = "https://docs.example/images/app/";
    private static String URL_LINK_PRODUCT = "https://docs.example/search/manual/";
    private static String URL_CONTINER_IMAGES_EXTENSION = ".png";

    private long idManual;
    private String ean;

    private String imageLink;


    public String[] imageLinkVersions;

    public Producto() {
    }

    public Producto(Cursor c) {
        this.setId(c.getLong(c.getColumnIndex("_id")));
        this.setCodigo(c.getString(c.getColumnIndex("codigo")));
        this.setDescription(c.getString(c.getColumnIndex("description")));
        this.setReferencia(c.getString(c.getColumnIndex("referencia")));
        this.setIdManual(c.getLong(c.getColumnIndex("id_manual")));
        this.setEan(c.getString(c.getColumnIndex("ean")));
    }

    public long getIdManual() {
        return idManual;
    }

    public void setIdManual(long idManual) {
        this.idManual = idManual;
    }

    public String getEan() {
        return ean;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    /**
     * Uses the code exactly as it is, while getLink and getLinkThumb first remove every "/". For
     * code "AB/12" this ends in "AB/12.png", whereas getLink ends in "AB12.png".
     */
    public String getImageLink() {
        return URL_CONTINER_IMAGES+this.getCodigo()+URL_CONTINER_IMAGES_EXTENSION;
    }

    public String getProductoLink() {
        return URL_LINK_PRODUCT+this.getCodigo();
    }

    public String getLink() {
        return URL_CONTINER_IMAGES+this.getCodigo().replaceAll("/","")+URL_CONTINER_IMAGES_EXTENSION;
    }

    /**
     * Inserts "_th" before the extension, so code "AB/12" gives a name ending in "AB12_th.png".
     */
    public String getLinkThumb() {
        return URL_CONTINER_IMAGES+this.getCodigo().replaceAll("/","")+"_th"+URL_CONTINER_IMAGES_EXTENSION;
    }

    /**
     * Drops one trailing uppercase letter from the code and appends each version letter. Code
     * "X100B" gives names ending in "X100A.png", "X100B.png" and "X100C.png"; "X100" keeps all its
     * characters and gives the same three. Unlike getLink, this method does not remove "/".
     */
    public String[] getImageLinkVersions() {
        String[] result = new String[versiones.length];

        for (int i = 0; i < versiones.length; i++)
        {
            result[i] = URL_CONTINER_IMAGES+ this.getCodigo().replaceAll("[A-Z]$","")+ versiones[i] +URL_CONTINER_IMAGES_EXTENSION;
        }

        return result;
    }

    public long setDataToDB(DataBaseManager dataBaseHelper)
    {

        return dataBaseHelper.insertarProducto(
                this.getId(),
                this.getIdManual(),
                this.getCodigo(),
                this.getDescription(),
                this.getReferencia(),
                this.getEan()
        );
    }

    @Override
    public int compareTo(@NonNull Producto o) {

        int result = 0;

        int compareResult = this.getReferencia().compareToIgnoreCase(o.getReferencia());

        if (compareResult<0)
        {
            result = -1;
        }
        else
        {
            if (compareResult>0)
            {
                result = 1;
            }
        }
        return result;
    }
}
