/*
 * Plain data holder whose getters and setters store and return each field as given, with no
 * checks. There is no constructor, so id starts at 0 and every string starts as null.
 */
package es.callanix.android.golmardocs.model;

/**
 * Base of the catalogue items that carry a code: Manual and Producto.
 */
public class Codigo {

    /**
     * Stays 0 until setId is called.
     */
    private long id;
    private String codigo;
    private String description;
    /**
     * Kept next to description; the two are set separately and neither is derived from the other
     * here.
     */
    private String originalDescription;
    private String referencia;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOriginalDescription() {
        return originalDescription;
    }

    public void setOriginalDescription(String originalDescription) {
        this.originalDescription = originalDescription;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }
}
