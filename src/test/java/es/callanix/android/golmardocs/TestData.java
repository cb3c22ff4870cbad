package es.callanix.android.golmardocs;

import android.Manifest;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.helper.ExternalCacheData;
import es.callanix.android.golmardocs.model.Documento;
import es.callanix.android.golmardocs.model.Etiqueta;
import es.callanix.android.golmardocs.model.Manual;
import es.callanix.android.golmardocs.model.Producto;
import es.callanix.android.golmardocs.storage.MenuStorage;
import es.callanix.android.golmardocs.storage.Storage;

/**
 * A small catalogue saved through the app's own model, matching the GB part of stubs/catalogue.txt:
 * tipo 1 / familia 11, manuals AK1001 (products AK101, AK102; user, installer, link and image
 * documents; labels 101 at level 1 and 301 at level 3) and AK2002 (product MT200B, labels 101 and 302).
 */
public class TestData {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The app keeps singletons and cached values in statics, which outlive a test in Robolectric's
     * sandbox: drops them so that each test starts from a new database and storage.
     */
    public static void reset() throws IllegalAccessException {
        // Robolectric picks the storage folder on first use, and a manual's picture rotation left
        // running by an earlier test may have picked that test's folder.
        ReflectionHelpers.setStaticField(ShadowEnvironment.class, "EXTERNAL_CACHE_DIR", null);
        ReflectionHelpers.setStaticField(DataBaseManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ExternalCacheData.class, "mInstance", null);
        for (Class<?> storage : new Class<?>[]{MenuStorage.class, Storage.class}) {
            for (Field f : storage.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == String.class ? "" : (Object) 0L);
                }
            }
        }
    }

    /**
     * An installed app past its first start: a new database holding the catalogue, both runtime
     * permissions granted and the locale stored.
     */
    public static DataBaseManager setUpInstalledApp() throws IllegalAccessException {
        reset();
        grantPermissions();
        Storage.SetLocale(context(), "en_GB");
        return saveCatalogue();
    }

    public static void grantPermissions() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    public static DataBaseManager saveCatalogue() {
        DataBaseManager manager = DataBaseManager.getInstance(context());
        manager.insertarTipo(1, "Door entry");
        manager.insertarFamilias(11, "Audio");

        Manual ak1001 = manual(1001, "AK1001", "Audio door kit, one line", "AK-1001");
        ak1001.getProductos().add(producto(5001, 1001, "AK101", "Audio entry panel", "AK-101", "2001000000012"));
        ak1001.getProductos().add(producto(5002, 1001, "AK102", "Audio handset", "AK-102", "2001000000029"));
        ak1001.getDocumentos().add(documento(7001, 1001, "AK1001 user manual.pdf", "https://docs.example/docs/ak1001-user.pdf", "USM"));
        ak1001.getDocumentos().add(documento(7002, 1001, "AK1001 installation.pdf", "https://docs.example/docs/ak1001-install-en.pdf", "EN"));
        ak1001.getDocumentos().add(documento(7004, 1001, "AK1001 product page", "https://docs.example/docs/ak1001.html", "URL"));
        ak1001.getDocumentos().add(documento(7005, 1001, "ak1001.png", "https://docs.example/docs/ak1001-front.png", "IMG"));
        ak1001.getEtiquetas().add(etiqueta(100101, 101, 1001, "Audio kits", 1));
        ak1001.getEtiquetas().add(etiqueta(100102, 301, 1001, "Surface mount", 3));
        ak1001.setDataToDB(manager);

        Manual ak2002 = manual(1002, "AK2002", "Audio door kit, two lines", "AK-2002");
        ak2002.getProductos().add(producto(5003, 1002, "MT200B", "Electric lock", "MT-200", "2001000000036"));
        ak2002.getEtiquetas().add(etiqueta(100201, 101, 1002, "Audio kits", 1));
        ak2002.getEtiquetas().add(etiqueta(100202, 302, 1002, "Flush mount", 3));
        ak2002.setDataToDB(manager);
        return manager;
    }

    static Manual manual(long id, String codigo, String description, String referencia) {
        Manual m = new Manual();
        m.setId(id);
        m.setCodigo(codigo);
        m.setDescription(description);
        m.setReferencia(referencia);
        m.setVersion("V1.2_03");
        m.setLink("https://docs.vendor.example/search/manual/" + codigo);
        return m;
    }

    static Producto producto(long id, long idManual, String codigo, String description, String referencia, String ean) {
        Producto p = new Producto();
        p.setId(id);
        p.setIdManual(idManual);
        p.setCodigo(codigo);
        p.setDescription(description);
        p.setReferencia(referencia);
        p.setEan(ean);
        return p;
    }

    static Documento documento(long id, long idManual, String nombre, String link, String idioma) {
        Documento d = new Documento();
        d.setId(id);
        d.setIdManual(idManual);
        d.setNombre(nombre);
        d.setLink(link);
        d.setIdioma(idioma);
        return d;
    }

    static Etiqueta etiqueta(long id, long idEtiqueta, long idManual, String description, long nivel) {
        Etiqueta e = new Etiqueta();
        e.setId(id);
        e.setIdEtiqueta(idEtiqueta);
        e.setIdManual(idManual);
        e.setDescription(description);
        e.setTipo(1);
        e.setFamilia(11);
        e.setNivel(nivel);
        return e;
    }
}
