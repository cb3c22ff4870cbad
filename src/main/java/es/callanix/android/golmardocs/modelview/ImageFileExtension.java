/*
 * Maps a file name to a drawable resource for its extension. getExtension cuts the lower-cased
 * suffix, and a string switch picks the icon: archives get the folder icon, images get the image
 * icon, .url gets the link icon, .folder gets the document icon, and everything else gets the
 * generic file icon. The id can be had raw through getId or as a Drawable through getDrawable.
 * FILE_EXTENSION_LIST gathers the same extension constants for callers.
 */
package es.callanix.android.golmardocs.modelview;

import android.content.Context;
import android.graphics.drawable.Drawable;

import es.callanix.android.golmardocs.R;

import java.util.ArrayList;
import java.util.Arrays;

public class ImageFileExtension {
    // DEFAULT IMAGE
    static final int DEFAULT_FILE_IMAGE = R.drawable.ic_file;

    // EXTENSIONS
    public static final String EXT_ZIP = ".zip";
    public static final String EXT_SZIP = ".7z";
    public static final String EXT_TAR = ".tar";
    public static final String EXT_TARGZ = ".tar.gz";
    public static final String EXT_PDF = ".pdf";
    public static final String EXT_TXT = ".txt";
    public static final String EXT_JPG = ".jpg";
    public static final String EXT_PNG = ".png";
    public static final String EXT_JPEG = ".jpeg";
    public static final String EXT_SVG = ".svg";
    public static final String EXT_LINK = ".url";
    public static final String EXT_CONTINER = ".folder";
    public static final String EXT_JSON = ".json";

    // LISTA ESTATICA CON EXTENSIONES SOPORTADAS
    public static final ArrayList<String> FILE_EXTENSION_LIST = new ArrayList<String>(
            Arrays.asList(
                    EXT_ZIP,
                    EXT_SZIP,
                    EXT_TAR,
                    EXT_TARGZ,
                    EXT_PDF,
                    EXT_TXT,
                    EXT_JPG,
                    EXT_PNG,
                    EXT_JPEG,
                    EXT_SVG,
                    EXT_LINK,
                    EXT_CONTINER,
                    EXT_JSON
            ));

    // OBJETOS A USAR
    Context context;
    String fileName;

    /**
     * With an empty name getExtension finds no dot and returns "txt", which matches no dotted
     * case, so the icon falls to the default ic_file.
     */
    public ImageFileExtension(Context context)
    {
        this.context = context;
        fileName = "";
    }

    /**
     * The name is lower-cased here so the dotted, lower-case case labels match names such as
     * "PLAN.PDF"; a null name throws at this call.
     */
    public ImageFileExtension(Context context, String fileName)
    {
        this.context = context;
        this.fileName = fileName.toLowerCase();
    }

    public Drawable getDrawable()
    {
        // Uses the two-argument getDrawable with a null theme, so the drawable is resolved without
        // theme attributes.
        return context.getResources().getDrawable(getImageByFileName(), null);
    }

    public int getId()
    {
        return getImageByFileName();
    }

    /**
     * Several extensions share an icon. For example, "backup.tar.gz" gives ".tar.gz" and "x.7z"
     * gives ".7z", and both return ic_folder; ".txt" and ".json" return ic_file, the same as the
     * default branch.
     */
    private int getImageByFileName()
    {
        int resultId;

        String extension = getExtension(fileName);
        switch (extension){
            case EXT_ZIP:
                resultId = R.drawable.ic_folder;
                break;
            case EXT_PDF:
                resultId = R.drawable.ic_file_pdf;
                break;
            case EXT_SZIP:
                resultId = R.drawable.ic_folder;
                break;
            case EXT_JPEG:
                resultId = R.drawable.ic_file_image;
                break;
            case EXT_TXT:
                resultId = R.drawable.ic_file;
                break;
            case EXT_JPG:
                resultId = R.drawable.ic_file_image;
                break;
            case EXT_LINK:
                resultId = R.drawable.ic_link;
                break;
            case EXT_PNG:
                resultId = R.drawable.ic_file_image;
                break;
            case EXT_CONTINER:
                resultId = R.drawable.ic_file_document;
                break;
            case EXT_TAR:
                resultId = R.drawable.ic_folder;
                break;
            case EXT_SVG:
                resultId = R.drawable.ic_file_image;
                break;
            case EXT_TARGZ:
                resultId = R.drawable.ic_folder;
                break;
            case EXT_JSON:
                resultId = R.drawable.ic_file;
                break;
            default:
                resultId = R.drawable.ic_file;
                break;
        }

        return resultId;
    }

    /**
     * Returns the text from the last dot on, dot included and lowercased, or ".tar.gz" whole. For
     * example, "Manual.V2.PDF" gives ".pdf". A name without a dot gives "txt" with no dot. A null
     * name throws.
     */
    public static String getExtension(String fileName)
    {
        // The dotless fallback "txt" has no leading dot, so it never equals EXT_TXT and reaches
        // the switch's default branch.
        String resultado = "txt";
        if(fileName.contains("."))
        {
            String limpio = fileName.toLowerCase();
            int posicion = fileName.lastIndexOf(".");
            // For ".tar.gz" the start moves back seven characters so the double suffix stays
            // whole: "a.tar.gz" has length 8, giving start 1 and ".tar.gz" instead of ".gz".
            if(limpio.endsWith(EXT_TARGZ)) posicion = fileName.length() - EXT_TARGZ.length();
            resultado = limpio.substring(posicion, fileName.length());
        }
        return resultado;
    }
}
