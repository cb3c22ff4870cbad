/*
 * Shows an alert dialog built from the extras of the starting intent: title, message, icon and one
 * flag per button. A button gets a listener only when its flag is set. The neutral and negative
 * buttons dismiss the dialog and close the activity. The affirmative one opens
 * UpdateWebDataActivity first, then closes. The flags and listeners are handed together to
 * Utiles.makeAlertDialog, which builds the dialog.
 */
package es.callanix.android.golmardocs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import es.callanix.android.golmardocs.helper.Utiles;

public class AlertMessageActivity extends AppCompatActivity {

    /**
     * Holds this activity so the anonymous listeners below can start another activity with it.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_message);

        context = this;

        Intent i = getIntent();
        // The starting intent must carry extras. An absent int key reads as 0, so a caller that
        // leaves out a button flag gets no listener for that button.
        Bundle b = i.getExtras();
        String title = b.getString("title");
        String message = b.getString("message");
        int addNeutralButton = b.getInt("neutralButton");
        int addAfirmativeButton = b.getInt("afirmativeButton");
        int addNegativeButton = b.getInt("negativeButton");
        int icon = b.getInt("icon");

        DialogInterface.OnClickListener neutralButton = null;
        DialogInterface.OnClickListener afirmativeButton = null;
        DialogInterface.OnClickListener negativeButton = null;

        // The neutral flag counts when it is any positive value, but the other two only when they
        // are exactly 1. So a value of 2 adds a neutral listener and no affirmative or negative
        // one.
        if (addNeutralButton > 0) {
            neutralButton = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onBackPressed();
                }
            };
        }
        if (addAfirmativeButton == 1) {
            afirmativeButton = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    context.startActivity(new Intent(context, UpdateWebDataActivity.class));
                    // Runs after the new activity is started, so this screen closes behind it.
                    onBackPressed();
                }
            };
        }
        if (addNegativeButton == 1) {
            negativeButton = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onBackPressed();
                }
            };
        }
        Utiles.makeAlertDialog(context, title, message, addNeutralButton, neutralButton, addAfirmativeButton, afirmativeButton, addNegativeButton, negativeButton, icon);
    }

    /**
     * Every button path ends here, so the activity finishes together with its dialog.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
