/*
 * Fills a Manual passed in by the caller, from one of two sources: local database rows for the
 * manual selected in the menu, or one JSON entry from the server's manual list. Both paths set the
 * manual's own fields and then its products, documents and labels, each child list built from its
 * own cursor or array. Nothing is returned; the caller reads the result from the object it passed.
 */
package es.callanix.android.golmardocs.helper;

import android.content.Context;
import android.database.Cursor;

import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.model.Documento;
import es.callanix.android.golmardocs.model.Etiqueta;
import es.callanix.android.golmardocs.model.Manual;
import es.callanix.android.golmardocs.model.Producto;
import es.callanix.android.golmardocs.storage.MenuStorage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManualFactory {

    /**
     * Base of the link that fromJSONObject builds by appending the manual's codigo.
     */
    private static String ITEM_LINK = "https://docs.vendor.example/search/manual/";
    private static String ITEM_LINK_SHORTED = "https://docs.vendor.example/s/m/";

    /**
     * The id to load comes from MenuStorage, not from an argument, so the menu selection must be
     * stored before this runs. When no row is found, the manual is left as it was.
     */
    public static void FromDBCursor(Context context, DataBaseManager manager, Manual manualToFactory){
        Cursor c = manager.selectManual(MenuStorage.GetIdItem(context));
        c.moveToFirst();
        if(c.getCount() > 0){
            manualToFactory.setId(c.getLong(c.getColumnIndex("_id")));
            String description = c.getString(c.getColumnIndex("description"));
            // The stored text is kept as the original description. The shown description is
            // replaced by the first custom_value that selectCustomItemDescription returns for this
            // id and manuales, if there is one.
            manualToFactory.setOriginalDescription(description);
            Cursor ct = manager.selectCustomItemDescription(manualToFactory.getId(), "manuales");
            if(ct.getCount() > 0){
                ct.moveToFirst();
                description = ct.getString(ct.getColumnIndex("custom_value"));
            }
            ct.close();

            manualToFactory.setCodigo(c.getString(c.getColumnIndex("codigo")));
            manualToFactory.setDescription(description);
            manualToFactory.setReferencia(c.getString(c.getColumnIndex("referencia")));
            manualToFactory.setVersion(c.getString(c.getColumnIndex("version")));
            manualToFactory.setLink(c.getString(c.getColumnIndex("link")));
            
            // Each child list is set only when its cursor has rows; with none, the setter is not
            // called and the manual keeps whatever list it held. moveToFirst runs before the loop
            // so isAfterLast starts false on a non-empty cursor.
            Cursor cTemp = manager.selectListaProductos(manualToFactory.getId());
            cTemp.moveToFirst();

            if(cTemp.getCount()>0){
                ArrayList<Producto> productos = new ArrayList<>();
                while (!cTemp.isAfterLast()) {
                    Producto p = new Producto(cTemp);
                    productos.add(p);
                    cTemp.moveToNext();
                }

                manualToFactory.setProductos(productos);
            }

            // Each cursor is closed before the variable is reused for the next query.
            cTemp.close();

            cTemp = manager.selectListaDocumentos(manualToFactory.getId());
            cTemp.moveToFirst();

            if(cTemp.getCount()>0){
                ArrayList<Documento> documentos = new ArrayList<>();
                while (!cTemp.isAfterLast()) {
                    Documento d = new Documento(cTemp);
                    documentos.add(d);
                    cTemp.moveToNext();
                }

                manualToFactory.setDocumentos(documentos);
            }

            cTemp.close();

            cTemp = manager.selectListaEtiquetas(manualToFactory.getId());
            cTemp.moveToFirst();

            if(cTemp.getCount()>0){
                ArrayList<Etiqueta> etiquetas = new ArrayList<>();
                while (!cTemp.isAfterLast()) {
                    Etiqueta e = new Etiqueta(cTemp);
                    etiquetas.add(e);
                    cTemp.moveToNext();
                }

                manualToFactory.setEtiquetas(etiquetas);
            }

            cTemp.close();
        }

        c.close();
    }

    /**
     * All four parts (content.manual and the puntos_de_uso, documents and labels arrays) are read
     * before any field is set, so a missing one leaves the manual untouched. A later JSONException
     * is only printed and leaves a partial manual: fields already set stay, and a child list is
     * set only after its whole array parses. Example: a missing ean_code in the second product
     * keeps id through link but sets no products, documents or labels.
     */
    public static void fromJSONObject(JSONObject mJSonObject, Manual manualToFactory) {
        ArrayList<Producto> productos = new ArrayList<>();
        ArrayList<Documento> documentos = new ArrayList<>();
        ArrayList<Etiqueta> etiquetas = new ArrayList<>();

        try {
            JSONObject currentManual = mJSonObject.getJSONObject("content").getJSONObject("manual");
            JSONArray currentProductos = mJSonObject.getJSONObject("content").getJSONArray("puntos_de_uso");
            JSONArray currentDocumentos = mJSonObject.getJSONObject("content").getJSONArray("documents");
            JSONArray currentEtiquetas = mJSonObject.getJSONObject("content").getJSONArray("labels");

            manualToFactory.setId(currentManual.getLong("id"));
            manualToFactory.setCodigo(currentManual.getString("codigo"));
            manualToFactory.setDescription(currentManual.getString("description"));
            manualToFactory.setReferencia(currentManual.getString("referencia"));
            manualToFactory.setVersion(currentManual.getString("version"));
            // Example: codigo M1 gives ITEM_LINK followed by M1.
            manualToFactory.setLink(ITEM_LINK + currentManual.getString("codigo"));

            for(int i=0; i < currentProductos.length(); i++){
                JSONObject jObject = currentProductos.getJSONObject(i);

                Producto producto = new Producto();
                producto.setId(jObject.getLong("id"));
                producto.setCodigo(jObject.getString("codigo"));
                producto.setDescription(jObject.getString("description"));
                producto.setReferencia(jObject.getString("referencia"));

                // Each child records the parent manual's id, read again from the manual object for
                // every entry.
                producto.setIdManual(currentManual.getLong("id"));

                producto.setEan(jObject.getString("ean_code"));

                productos.add(producto);
            }

            manualToFactory.setProductos(productos);

            for(int i=0; i < currentDocumentos.length(); i++){
                JSONObject jObject = currentDocumentos.getJSONObject(i);

                Documento documento = new Documento();
                documento.setId(jObject.getLong("id"));
                documento.setIdManual(currentManual.getLong("id"));
                documento.setNombre(jObject.getString("description"));
                documento.setIdioma(jObject.getString("language"));
                documento.setLink(jObject.getString("link"));

                documentos.add(documento);
            }

            manualToFactory.setDocumentos(documentos);

            for(int i=0; i < currentEtiquetas.length(); i++){
                JSONObject jObject = currentEtiquetas.getJSONObject(i);

                Etiqueta etiqueta = new Etiqueta();
                etiqueta.setId(jObject.getLong("id"));
                etiqueta.setIdManual(currentManual.getLong("id"));
                etiqueta.setIdEtiqueta(jObject.getLong("id_label"));
                etiqueta.setDescription(jObject.getString("description"));
                etiqueta.setTipo(jObject.getLong("id_tipo"));
                etiqueta.setFamilia(jObject.getLong("id_familia"));
                etiqueta.setNivel(jObject.getLong("nivel"));

                etiquetas.add(etiqueta);
            }

            manualToFactory.setEtiquetas(etiquetas);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
