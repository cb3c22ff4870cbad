/*
 * Keeps files in a fixed folder tree on shared external storage: vendor/vendor_docs/cache, with
 * docs, images, other and json subfolders. getInstance builds the tree once and hands out one
 * shared object. getCacheTipo picks a subfolder from a file's extension, and getFullPath,
 * existInCache and deteleFile use that same choice to find a cached file; setExternalCacheData
 * moves an existing file into the tree. The static clearCacheData methods delete folders and drop
 * the shared object, so the next getInstance call rebuilds the tree. Bitmap helpers write a PNG to
 * a given path and decode a file back.
 */
package es.callanix.android.golmardocs.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import es.callanix.android.golmardocs.R;
import es.callanix.android.golmardocs.interfaces.ObjectListenerResult;
import es.callanix.android.golmardocs.modelview.ImageFileExtension;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * ExternalCacheData
 *
 * Clase utilizada para manejar todas las gestiones con la
 * cache de ficheros. Admite procesos como guardar un fichero
 * previamente descargado o borrar estos.
 *
 */

public class ExternalCacheData {
    public static final String JSON_FILE_NAME = "input_web_data.json";

    /**
     * Each folder name ends in the separator, so joining them gives nested paths, e.g. APP_DIR is
     * vendor/vendor_docs/ followed by a separator.
     */
    private static final String ENTERPRISE_DIR = "vendor" + File.separator;
    private static final String APP_DIR = ENTERPRISE_DIR + "vendor_docs" + File.separator;
    private static final String CACHE_DIR = "cache" + File.separator;
    private static final String CACHE_DIR_DOCS = "docs" + File.separator;
    private static final String CACHE_DIR_IMAGES = "images" + File.separator;
    private static final String CACHE_DIR_OTHER = "other" + File.separator;
    private static final String CACHE_DIR_JSON = "json" + File.separator;
    /**
     * The subfolder names setExternalCacheData accepts as a target; any value outside this list
     * falls back to other.
     */
    static final ArrayList<String> cacheDirTipos = new ArrayList<>(Arrays.asList(CACHE_DIR_DOCS, CACHE_DIR_IMAGES, CACHE_DIR_OTHER));

    /**
     * Parents are listed before children: makeInitialDirectories uses mkdir, which makes only the
     * last path level, so a child placed above its parent would fail on a device where neither
     * exists.
     */
    static final ArrayList<String> directories = new ArrayList<>(Arrays.asList(
            ENTERPRISE_DIR,
            APP_DIR,
            APP_DIR + CACHE_DIR,
            APP_DIR + CACHE_DIR + CACHE_DIR_DOCS,
            APP_DIR + CACHE_DIR + CACHE_DIR_IMAGES,
            APP_DIR + CACHE_DIR + CACHE_DIR_OTHER,
            APP_DIR + CACHE_DIR + CACHE_DIR_JSON
    ));

    /**
     * Shared object; both clearCacheData methods set it to null, so the folder tree is recreated
     * on the next getInstance call.
     */
    private static ExternalCacheData mInstance = null;
    /**
     * Written by setExternalCacheData and overwritten on every call, since one object is shared by
     * all callers.
     */
    private File inputFile;
    private File outputFile;
    private String outputFileName;
    private String directoryToSave;

    private ExternalCacheData(){

    }

    /**
     * Lazy singleton: folders are made only when the object is built, including the first call
     * after a clearCacheData. The result of makeInitialDirectories is not checked, so an object is
     * returned whether or not the folders could be made.
     */
    public static ExternalCacheData getInstance(){
        if(mInstance == null){
            mInstance = new ExternalCacheData();
            mInstance.makeInitialDirectories();
        }

        return mInstance;
    }

    /**
     * Replaces the shared object on every call and runs folder creation again.
     */
    public static ExternalCacheData getNewInstance(){
        mInstance = new ExternalCacheData();
        mInstance.makeInitialDirectories();
        return mInstance;
    }

    /**
     * Deletes the whole cache folder, all four subfolders included. A failure is only printed and
     * stops the walk where it happened; mInstance is cleared either way.
     */
    public static void clearCacheData(){
        String cacheFolder = Environment.getExternalStoragePublicDirectory(APP_DIR + CACHE_DIR).getPath();
        try {
            deleteFile(new File(cacheFolder));
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        mInstance = null;
    }

    /**
     * Deletes only the images and json subfolders, leaving docs and other. Each folder reports to
     * the listener; if the first throws, the second is not attempted, the exception is only
     * printed, and mInstance is still cleared.
     */
    public static void clearCacheData(ObjectListenerResult listener, Context context){
        String[] cacheFolder = {
                Environment.getExternalStoragePublicDirectory(APP_DIR + CACHE_DIR +  CACHE_DIR_IMAGES).getPath(),
                Environment.getExternalStoragePublicDirectory(APP_DIR + CACHE_DIR + CACHE_DIR_JSON).getPath()
        };
        try {
            for (String folder : cacheFolder) {
                deleteFile(new File(folder), listener, context);
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        mInstance = null;
    }

    /**
     * Depth-first: children go first because File.delete cannot remove a non-empty directory.
     * Returns false for a path that doesn't exist and throws FileNotFoundException as soon as one
     * delete fails.
     */
    private static boolean deleteFile(File f) throws IOException {
        if( f.exists() ) {
            if( f.isDirectory() ) {
                for( File c: f.listFiles() )
                    deleteFile(c);
            }
            if( !f.delete() )
                throw new FileNotFoundException( "Failed to delete file: " + f );
            return true;
        }else{
            return false;
        }
    }

    /**
     * Resolves the name through getFullPath, so only a file in the subfolder its extension maps to
     * is found.
     */
    public boolean deteleFile(String filename, ObjectListenerResult listener, Context context) throws IOException {
        File f = new File(getFullPath(filename));
        return ExternalCacheData.deleteFile(f, listener,context);
    }

    /**
     * Same walk as the plain overload, but the listener hears exactly one result, for f itself:
     * RESULT_OK with the file name, or RESULT_CANCELED with the absolute path when f is missing or
     * can't be deleted. Children go through the listener-less overload and are not reported.
     * context is used only when listener is not null.
     */
    private static boolean deleteFile(File f, ObjectListenerResult listener, Context context) throws IOException {
        if( f.exists() ) {
            String name = f.getAbsolutePath();
            String fileName = f.getName();
            if( f.isDirectory() ) {
                for( File c: f.listFiles() )
                    deleteFile(c);
            }
            if( !f.delete() ) {
                if (listener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("result", context.getString(R.string.helper_cache_delete_fail,name));
                    listener.onRemoteCallComplete(Activity.RESULT_CANCELED, bundle);
                }
                // Thrown after the listener has already received RESULT_CANCELED.
                throw new FileNotFoundException( "Failed to delete file: " + f );
            }
            if(listener != null){
                Bundle bundle = new Bundle();
                bundle.putString("result",context.getString(R.string.helper_cache_delete_sucess,fileName));
                listener.onRemoteCallComplete(Activity.RESULT_OK, bundle);
            }
            return true;
        }else {
            if (listener != null) {
                Bundle bundle = new Bundle();
                bundle.putString("result", context.getString(R.string.helper_cache_delete_fail,f.getAbsolutePath()));
                listener.onRemoteCallComplete(Activity.RESULT_CANCELED, bundle);
            }
            return false;
        }
    }

    /**
     * getExternalStoragePublicDirectory places the relative path under the external storage root,
     * the same root getSystemStoragePath uses. Example: report.pdf maps to docs, so its path lands
     * in the cache docs folder.
     */
    public String getFullPath(String fileName){
        return Environment.getExternalStoragePublicDirectory(APP_DIR + CACHE_DIR + getCacheTipo(fileName) + File.separator + fileName).getPath();
    }
    
    public String getSystemStoragePath(String directory) {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + directory;
    }

    /**
     * The String switch compares with equals, so it is case-sensitive and matches the extension
     * with its leading dot. .url and every unlisted extension give other; .json is the only one
     * that gives json.
     */
    public String getCacheTipo(String fileName){
        String result = CACHE_DIR_OTHER;
        String ext = ImageFileExtension.getExtension(fileName);
        switch (ext){
            case ".txt":
                result = CACHE_DIR_DOCS;
                break;
            case ".pdf":
                result = CACHE_DIR_DOCS;
                break;
            case ".zip":
                result = CACHE_DIR_DOCS;
                break;
            case ".7z":
                result = CACHE_DIR_DOCS;
                break;
            case ".tar":
                result = CACHE_DIR_DOCS;
                break;
            case ".tar.gz":
                result = CACHE_DIR_DOCS;
                break;
            case ".jpg":
                result = CACHE_DIR_IMAGES;
                break;
            case ".png":
                result = CACHE_DIR_IMAGES;
                break;
            case ".jpeg":
                result = CACHE_DIR_IMAGES;
                break;
            case ".svg":
                result = CACHE_DIR_IMAGES;
                break;
            case ".url":
                result = CACHE_DIR_OTHER;
                break;
            case ".json":
                result = CACHE_DIR_JSON;
                break;
            default:
                result = CACHE_DIR_OTHER;
        }

        return result;
    }

    /**
     * The folder comes from the file's own name through getCacheTipo.
     */
    public boolean setExternalCacheData(File mInputFile){
        return setExternalCacheData(mInputFile,getCacheTipo(mInputFile.getName()));
    }

    /**
     * Returns false when the input is missing or is not a regular file, or when it cannot be moved
     * into the cache.
     */
    public boolean setExternalCacheData(File mInputFile, String cache_dir_tipo){
        inputFile = mInputFile;

        if(!checkFileInputData())return false;

        // Default target, replaced only when cache_dir_tipo is in cacheDirTipos. Example: images/
        // gives vendor/vendor_docs/cache/images/, while any other string keeps other/.
        directoryToSave = APP_DIR + CACHE_DIR + CACHE_DIR_OTHER;
        if(cacheDirTipos.indexOf(cache_dir_tipo)>=0){
            directoryToSave = APP_DIR + CACHE_DIR + cache_dir_tipo;
        }
        // Built from getSystemStoragePath, so getFullPath and existInCache find the file
        // afterwards when the chosen folder is the one getCacheTipo gives for its name.
        outputFile = new File(getSystemStoragePath(directoryToSave + File.separator + inputFile.getName()));

        // A rename moves the file rather than copying it, so on success the input path no longer
        // exists. File.renameTo returns false instead of throwing, for example across file
        // systems.
        return inputFile.renameTo(outputFile);
    }

    /**
     * Writes bitmap as a PNG at the given full path and returns that File, or prints any
     * IOException and returns null. The parent folder must already exist, or createNewFile throws.
     * When the file already exists, createNewFile returns false and the stream overwrites it.
     */
    public File convertBitMapToFile(Bitmap bitmap, String outputFileName) {
        File file;
        try {
            file = new File(outputFileName);
            file.createNewFile();

        //Convert bitmap to byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
            byte[] bitmapdata = bos.toByteArray();

        //write the bytes in file
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(bitmapdata);
                fos.flush();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes with default options; returns null when the file can't be read or decoded, otherwise
     * the decoded bitmap.
     */
    public Bitmap convertFileToBitmap(File file, Bitmap b){
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        Bitmap bMap = BitmapFactory.decodeFile(file.getAbsolutePath(),bmOptions);
        if(bMap == null){
            return null;
        }else {
            Bitmap.createBitmap(bMap);
            return bMap;
        }
    }

    /**
     * Precondition for setExternalCacheData; a directory with that name is rejected.
     */
    private boolean checkFileInputData(){
        return (inputFile.exists() && inputFile.isFile());
    }

    /**
     * Returns false when storage is not mounted, or at the first folder mkdir can't make, leaving
     * later folders unmade. Folders that already exist are skipped.
     */
    private boolean makeInitialDirectories(){
        if(!isExternalStorageWritable())return false;

        for (String directory: directories) {
            File folder = new File(getSystemStoragePath(directory));

            if (!folder.exists()) {
                Log.d("CREATEDIR", folder.getAbsolutePath());

                if (!folder.mkdir()) {
                    Log.d("CREATEDIR", folder.getAbsolutePath() + " -> ERROR");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * True when anything, file or folder, exists at the path getFullPath computes.
     */
    public boolean existInCache(String fileName){
        File file = new File(getFullPath(fileName));
        return file.exists();
    }

    /**
     * Only MEDIA_MOUNTED counts as writable.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Readable also accepts MEDIA_MOUNTED_READ_ONLY.
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
}
