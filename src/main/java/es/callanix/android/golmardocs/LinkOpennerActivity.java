/*
 * Opens the detail screen for a code taken from the path of an incoming link. The code is looked
 * up first as a manual and then as a product. A match stores its id in MenuStorage and starts the
 * matching detail activity, which reads the id from there. The activity then finishes straight
 * away, whether or not anything matched.
 */
package es.callanix.android.golmardocs;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.storage.MenuStorage;

public class LinkOpennerActivity extends AppCompatActivity {

    DataBaseManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        intent.getAction();
        Uri data = intent.getData();

        if (data != null) {

            String codigo = "";
            // The segments after the first "m" or "manual" are joined back with "/". For
            // "/m/ab/12" the split gives "", "m", "ab", "12"; initial becomes 2 and the code is
            // "ab/12". With no such segment, initial stays 0 and the whole path is kept, so "/ab"
            // yields "/ab".
            String[] pathContent = data.getPath().split("/");
            int i = 0;
            int initial = 0;
            for (String section : pathContent) {
                if (section.equals("m") || section.equals("manual")) {
                    initial = i + 1;
                    break;
                }
                i++;
            }
            for (i = initial; i < pathContent.length; i++) {
                codigo += pathContent[i];
                if (i < pathContent.length - 1) {
                    codigo += "/";
                }
            }

            Log.d(getClass().toString(), "Detected code: " + codigo);

            manager = DataBaseManager.getInstance(this);

            Cursor c = manager.selectManual(codigo);

            // A manual match wins, and the product lookup is then skipped.
            if (c.getCount() > 0) {
                c.moveToFirst();
                long codigoId = c.getLong(c.getColumnIndex("_id"));
                // The id is stored before the start, so the detail screen can read it.
                MenuStorage.SetIdItem(this, codigoId);
                Intent intentNew = new Intent(this, ManualDetailActivity.class);
                startActivity(intentNew);
            } else {
                // The manual cursor is closed before c is reused. The close below handles
                // whichever cursor c holds at the end.
                c.close();
                c = manager.selectProducto(codigo);
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    long codigoId = c.getLong(c.getColumnIndex("_id"));
                    MenuStorage.SetIdProducto(this, codigoId);

                    Intent intentNew = new Intent(this, ProductoDetailActivity.class);
                    startActivity(intentNew);
                }
            }
            c.close();
        }
        finish();
    }
}
