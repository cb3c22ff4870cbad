package es.callanix.android.golmardocs.providers;

import android.support.v4.content.FileProvider;

/**
 * CallanixFileProvider.
 *
 * Provider to obtain Uris to share among Aplications
 *
 */
public class CallanixFileProvider extends FileProvider {

}
