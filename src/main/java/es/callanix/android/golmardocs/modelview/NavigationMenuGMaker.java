/*
 * Creates the navigation menu holder and its NavigationMenuG. Each getInstance call replaces the
 * stored instance and builds a new menu from the given context, manager and receiver, calling
 * makeMenu before returning. The menu is held in a static field, so getMenu returns the menu from
 * the latest getInstance call on any instance.
 */
package es.callanix.android.golmardocs.modelview;

import android.content.Context;

import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.helper.CallanixResultReceiver;

public class NavigationMenuGMaker {
    private static NavigationMenuGMaker instance = null;

    Context context;
    DataBaseManager manager;
    CallanixResultReceiver receiver;

    /**
     * Static and shared by every instance; it is overwritten on each getInstance call.
     */
    private static NavigationMenuG menu;

    private NavigationMenuGMaker(Context context, DataBaseManager manager, CallanixResultReceiver receiver)
    {
        this.context = context;
        this.manager = manager;
        this.receiver = receiver;
    }

    public static NavigationMenuGMaker getInstance(Context context, DataBaseManager manager, CallanixResultReceiver receiver)
    {
        NavigationMenuGMaker.instance = new NavigationMenuGMaker(context, manager, receiver);

        menu = new NavigationMenuG(NavigationMenuGMaker.instance.context,
                NavigationMenuGMaker.instance.manager,
                NavigationMenuGMaker.instance.receiver);
        // This reaches the static menu field through the instance, so it calls makeMenu on the
        // menu built just above.
        NavigationMenuGMaker.instance.menu.makeMenu();

        return NavigationMenuGMaker.instance;
    }

    public NavigationMenuG getMenu()
    {
        return menu;
    }
}
