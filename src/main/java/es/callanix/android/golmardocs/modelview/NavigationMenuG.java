/*
 * A MenuG built with null as its third argument that also keeps a CallanixResultReceiver; makeMenu
 * runs only the inherited getMenuTipos.
 */
package es.callanix.android.golmardocs.modelview;

import android.content.Context;

import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.helper.CallanixResultReceiver;

/**
 * Navigation menu built by NavigationMenuGMaker: its first level, the document types.
 */
public class NavigationMenuG extends MenuG {

    /**
     * Package-private, so code in the same package can reach the receiver.
     */
    CallanixResultReceiver receiver;

    public NavigationMenuG(Context context, DataBaseManager manager, CallanixResultReceiver receiver) {
        super(context, manager, null);
        this.receiver = receiver;
    }

    public void makeMenu() {
        getMenuTipos();
    }
}
