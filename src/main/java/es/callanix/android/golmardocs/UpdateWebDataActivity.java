/*
 * Refreshes the local manual data from the web, animating each stage while background tasks do the
 * work. onCreate starts a text-scrambling animation and, when online, launches a task that clears
 * the database. The activity is its own result receiver, and onReceiveResult moves between stages
 * by result code: DATA_CLEARED starts the web download, RESULT_OK stores and parses the JSON and
 * starts the save task, DATA_SAVED shows the saved message, and FINISH closes the screen.
 * RESULT_CANCELED stops every animation and shows an error. Each stage runs a stoppable loop on
 * its own thread that sleeps there and posts view changes through a Handler made on the main
 * thread, and later stages stop earlier loops through the shared runnable fields.
 */
package es.callanix.android.golmardocs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.callanix.android.golmardocs.asynctasks.ClearCurrentDataOnDBAT;
import es.callanix.android.golmardocs.asynctasks.GetCurrentDataOnWebAT;
import es.callanix.android.golmardocs.asynctasks.SetManualDataToDB;
import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.helper.ExternalCacheData;
import es.callanix.android.golmardocs.helper.CallanixResultReceiver;
import es.callanix.android.golmardocs.helper.ParseJson;
import es.callanix.android.golmardocs.helper.Utiles;
import es.callanix.android.golmardocs.interfaces.RunnableParable;
import es.callanix.android.golmardocs.model.Manual;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class UpdateWebDataActivity extends AppCompatActivity
                                    implements CallanixResultReceiver.Receiver{

    /**
     * Custom result codes handled by onReceiveResult beside Activity.RESULT_OK (-1) and
     * RESULT_CANCELED (0), so the values must stay distinct from those two.
     */
    public static final int DATA_CLEARED = 200;
    public static final int DATA_SAVED = 300;
    public static final int FINISH = 400;

    ImageView iv_arrow_up;
    ImageView iv_arrow_down;
    ImageView iv_current_action;
    ImageView iv_done;

    TextView tvTextIn;
    TextView tvTextOut;


    /**
     * Each stage keeps a triple: a Handler that runs view updates on the main thread, a
     * RunnableParable whose stopIt ends its loop, and the Thread that runs it. Later stages reach
     * earlier stages' runnables through these fields, so they must be assigned before anything
     * calls stopIt on them.
     */
    Handler handlerInit;
    RunnableParable runnabInit;
    Thread threadInit;

    Handler handlerClear;
    RunnableParable runnabClear;
    Thread threadClear;

    Handler handlerDownloaded;
    RunnableParable runnabDownloaded;
    Thread threadDownloaded;

    Handler handleDataSaved;
    RunnableParable runnabDataSaved;
    Thread threadDataSaved;

    Handler handleDataSavedFinish;
    RunnableParable runnabDataSavedFinish;
    Thread threadDataSavedFinish;

    Handler handleError;
    RunnableParable runnabError;
    Thread threadError;


    // Texto a usar
    String msCleaningData = "";
    /**
     * Loaded from string resources in onCreate, before any stage can run, so every animation reads
     * the final text.
     */
    String msBinaryDataText = "";
    String msDatosDescargados = "";
    String msGuardandoDatos = "";
    String msDatosGuardados = "";
    String msDatosError = "";


    /**
     * Replaced with a fresh receiver before each background task starts, each one pointing back to
     * this activity.
     */
    public CallanixResultReceiver mReceiver;

    DataBaseManager manager;

    Activity activity;


    /**
     * Upper bound on the length of tvTextOut during the DATA_CLEARED animation. Beyond it the text
     * is cut down instead of growing further.
     */
    int maxText = 700;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_web_data);

        msCleaningData = getString(R.string.message_cleaning_data);
        msBinaryDataText = getString(R.string.message_binary_data_text);
        msDatosDescargados = getString(R.string.message_datos_descargados);
        msGuardandoDatos = getString(R.string.message_saving_data);
        msDatosGuardados = getString(R.string.message_datos_guardados);
        msDatosError = getString(R.string.message_process_cancelled);

        iv_current_action = (ImageView) findViewById(R.id.iv_current_action);

        tvTextIn = (TextView) findViewById(R.id.tvTextIn);
        tvTextOut = (TextView) findViewById(R.id.tvTextOut);

        iv_done = (ImageView) findViewById(R.id.iv_done);


        iv_arrow_down = (ImageView) findViewById(R.id.iv_arrow_down);
        iv_arrow_up = (ImageView) findViewById(R.id.iv_arrow_up);


        manager = DataBaseManager.getInstance(this);

        // Inicializar Resultado de recepción
        mReceiver = new CallanixResultReceiver(new Handler());
        // Results from the clear task arrive through this receiver. Its Handler is created here on
        // the main thread, so onReceiveResult touches views on that thread.
        mReceiver.setReceiver(this);

        activity = this;


        // ocultar iconos
        iv_done.setVisibility(View.GONE);
        iv_arrow_down.setVisibility(View.GONE);
        iv_arrow_up.setVisibility(View.GONE);

        tvTextIn.setText(msCleaningData);
        // Captured once, so each tick scrambles the same original text and changes never pile up.
        // setValueOn keeps the length, which keeps nextInt(length) in range.
        final CharSequence originalIn = tvTextIn.getText();
        handlerInit = new Handler();
        runnabInit = new RunnableParable() {
            // volatile because stopIt is called from the main thread while the loop reads the flag
            // on the worker thread.
            volatile boolean continuar = true;
            public void stopIt()
            {
                continuar = false;
            }
            @Override public void run()
            {
                while(!isFinishing() && continuar) {

                    Random r = new Random();
                    // Sleeps 200 to 399 ms on the worker thread between ticks. nextInt(200) gives
                    // 0..199.
                    timeout(r.nextInt(200)+200);

                    handlerInit.post(new Runnable() {
                        @Override
                        public void run() {
                            int lengthI = tvTextIn.length();

                            Random random = new Random();
                            int randI = random.nextInt(lengthI);

                            // Type 2 turns the chosen position, plus one more random position,
                            // into "_", leaving spaces alone.
                            tvTextIn.setText(setValueOn(randI, originalIn, 2));
                        }
                    });
                }
            }
        };
        threadInit = new Thread(runnabInit);
        threadInit.start();



        // Offline, no task starts and only the alert is shown. The init animation keeps running
        // until the activity finishes.
        if( Utiles.isOnline(this) ) {
            ClearCurrentDataOnDBAT clearCurrentDataOnDBAT = new ClearCurrentDataOnDBAT(this, mReceiver, manager);
            clearCurrentDataOnDBAT.execute();

        } else {
            Utiles.makeAlertDialog(
                    this,
                    getString(R.string.asynctasks_downloading_data_warning),
                    getString(R.string.asynctasks_downloading_data_error_connection),
                    1,
                    Utiles.makeDismisAndCloseButton(this),
                    0, null,
                    0, null,
                    android.R.drawable.ic_dialog_alert
            );
        }

    }

    @Override
    public void onBackPressed() {

        // Preguntar al usuario si quiere cancelar el proceso
        DialogInterface.OnClickListener afirmativeButton = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The superclass back handling runs only after the user confirms. The "no"
                // listener is empty, so the dialog just closes and the update goes on.
                UpdateWebDataActivity.super.onBackPressed();
                finish();
            }
        };

        DialogInterface.OnClickListener negativeButton = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        Utiles.makeAlertDialog(
                this,
                getString(R.string.message_modal_cancel_process_title),
                getString(R.string.message_modal_cancel_process_body),
                0,
                null,
                R.string.yes, afirmativeButton,
                R.string.no, negativeButton,
                android.R.drawable.ic_dialog_alert
        );
    }

    public char getChar(){
        Random r = new Random();
        // nextInt(25) gives 0..24, so the result is 'A' (65) through 'Y' (89).
        return (char)(r.nextInt(25)+65);
    }

    public char getBit(){
        Random r = new Random();
        // Yields '0' (48) or '1' (49).
        return (char)(r.nextInt(2)+48);
    }

    /**
     * Returns a copy of inputText with the same length, where index pos and two more random
     * indexes (which may coincide) are replaced by one character each. Type 0 puts a random letter
     * there. Type 1 puts a random bit but keeps spaces. Type 2 puts "_" but keeps spaces and the
     * rand2 index, so only pos and rand can change. Example with type 2, "ab cd", pos 0, rand 2,
     * rand2 4: index 0 becomes "_", index 2 is a space and stays, index 4 stays, giving "_b cd".
     * An empty inputText throws in nextInt.
     */
    public CharSequence setValueOn(int pos, CharSequence inputText, int tipo){
        String res = "";
        int rand;
        int rand2;
        Random r = new Random();
        rand = r.nextInt(inputText.length());
        rand2 = r.nextInt(inputText.length());

        for ( int i = 0; i<inputText.length(); i++){
            if( i == pos || i == rand || i == rand2) {
                if (tipo == 0) {
                    res = res + getChar();

                } else if (tipo == 1) {
                    if (String.valueOf(inputText.charAt(i)).equals(" ")) {
                        res = res + inputText.charAt(i);
                    } else {
                        res = res + getBit();
                    }

                } else if (tipo == 2) {
                    if (i == rand2 || String.valueOf(inputText.charAt(i)).equals(" ")) {
                        res = res + inputText.charAt(i);
                    } else {
                        res = res + "_";
                    }
                }
            } else {
                res = res + inputText.charAt(i);
            }
        }
        return res;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case Activity.RESULT_OK:

                // The raw web response comes in under the key "result".
                final String result = resultData.get("result").toString();

                ExternalCacheData cacheData = ExternalCacheData.getNewInstance();
                // The SHA-256 of the content names the cache file, so identical responses map to
                // the same file name.
                String shaName = Utiles.sha256(result);
                PrintStream out;
                try {
                    out = new PrintStream(new FileOutputStream(cacheData.getFullPath(shaName + "__input_web_data.json")));
                    out.print(result);
                    out.close();
                } catch (FileNotFoundException e) {

                    e.printStackTrace();
                    // A failed write only shows a toast. Parsing and saving go on from the string
                    // in memory.
                    Toast.makeText(this, "Error " + e.getMessage() + " " + e.getCause(), Toast.LENGTH_LONG).show();
                }

                JSONArray jArray = null;

                final ArrayList<Manual> manuals = new ArrayList<Manual>();

                try {
                    // If parsing fails, the error stage runs instead of the save.
                    jArray = new JSONArray(result);

                } catch (JSONException e) {
                    e.printStackTrace();
                    onReceiveResult(Activity.RESULT_CANCELED, resultData);
                    break;
                }
                // Fills manuals from the parsed array. The list is final because the animation
                // thread below reads its size.
                final ParseJson parseJson = new ParseJson(manager, jArray);
                parseJson.setManualsDataTo(manuals);

                handlerDownloaded = new Handler();
                runnabDownloaded = new RunnableParable() {
                    volatile boolean continuar = true;
                    public void stopIt()
                    {
                        continuar = false;
                    }
                    @Override public void run()
                    {
                        // Sampled once before the loop so the erase loop is skipped entirely when
                        // there is nothing to erase.
                        boolean thereAreText = tvTextOut.length() > 4;


                        // Mostrar texto de 'Datos descargados'
                        handlerDownloaded.post(new Runnable() {
                            @Override public void run() {
                                // Depends on the DATA_CLEARED stage having run, since runnabClear
                                // and handlerClear are set there. Stopping runnabClear ends the
                                // binary scramble that was running during the download.
                                runnabClear.stopIt();
                                fadeIn(tvTextIn); tvTextIn.setText(msDatosDescargados);
                            }
                        });
                        // The two-second pause runs on this worker thread, so the blink starts
                        // about two seconds after the "downloaded" text appears.
                        timeout(2000);
                        handlerDownloaded.post(new Runnable() {
                            @Override public void run() { blink(tvTextIn); }
                        });

                        // Cambiar icono de Procesando datos por hecho
                        handlerClear.post(new Runnable() {
                            @Override public void run() {
                                hideGone(iv_current_action); iv_done.setVisibility(View.VISIBLE); iv_arrow_up.setVisibility(View.VISIBLE);fadeIn50(iv_done); fadeIn50(iv_arrow_up);
                            }
                        });

                        // Pasar a "Guardando datos",
                        handlerDownloaded.post(new Runnable() {
                            @Override
                            public void run() {
                                fadeIn(tvTextIn);tvTextIn.setText(msGuardandoDatos);

                                // Truncates the output text to at most four characters per manual,
                                // so the erase loop below lasts in proportion to the data size.
                                // Example: 10 manuals and 300 characters keep 40 characters, which
                                // at four removed per 75 ms tick clears in about ten ticks.
                                tvTextOut.setText(tvTextOut.getText().subSequence(0, manuals.size()*4 < tvTextOut.getText().length() ? manuals.size()*4 : tvTextOut.getText().length()));
                            }
                        });
                        // Stops when the text is at most four characters long, when stopIt is
                        // called (DATA_SAVED and the error stage do this), or when the activity is
                        // finishing. The length is re-read each pass, after the previously posted
                        // erase.
                        while(!isFinishing() && thereAreText && continuar)
                        {
                            thereAreText = tvTextOut.length() > 4;
                            timeout(75);
                            handlerDownloaded.post(new Runnable() {
                                @Override
                                public void run() {
                                    borrarTexto(tvTextOut);
                                }
                            });
                        }

                        // Quitar la flechita arriba
                        handlerDownloaded.post(new Runnable() {
                            @Override public void run() { fadeout50(iv_arrow_up); }

                        });

                    }
                };
                threadDownloaded = new Thread(runnabDownloaded);
                threadDownloaded.start();

                // Inicializar Resultado de recepción
                mReceiver = new CallanixResultReceiver(new Handler());
                mReceiver.setReceiver(this);
                SetManualDataToDB setManualDataToDB = new SetManualDataToDB(this, manager, manuals, mReceiver);
                setManualDataToDB.execute();
                break;

            case Activity.RESULT_CANCELED:
                handleError = new Handler();
                runnabError = new RunnableParable() {
                    volatile boolean continuar = true;
                    public void stopIt()
                    {
                        continuar = false;
                    }
                    @Override public void run()
                    {
                        handleError.post(new Runnable() {
                            @Override
                            public void run() {
                                // Null checks are needed because the failure can arrive before
                                // later stages have created their runnables, for example a failed
                                // download or a failed parse.
                                if (runnabInit != null) {
                                    runnabInit.stopIt();
                                }
                                if (runnabClear != null) {
                                    runnabClear.stopIt();
                                }
                                if (runnabDownloaded != null) {
                                    runnabDownloaded.stopIt();
                                }
                                if (runnabDataSaved != null) {
                                    runnabDataSaved.stopIt();
                                }
                                if (runnabDataSavedFinish != null) {
                                    runnabDataSavedFinish.stopIt();
                                }
                            }
                        });

                        // Gives the stopped loops a second to leave their sleep and exit before
                        // the error state is drawn.
                        timeout(1000);

                        handleError.post(new Runnable() {
                            @Override
                            public void run() {
                                iv_current_action.setImageResource(R.drawable.ic_alert_circle_outline_red);
                                iv_current_action.setVisibility(View.VISIBLE);
                                fadeIn(iv_current_action);
                                // Forces full opacity after the fade so the alert icon ends up
                                // fully visible.
                                iv_current_action.setAlpha(1);
                                tvTextIn.setText(msDatosError);
                                LinearLayout ll_bottom_continer = (LinearLayout) findViewById(R.id.ll_bottom_continer);
                                ll_bottom_continer.setVisibility(View.GONE);
                            }
                        });

                    }
                };
                threadError = new Thread(runnabError);
                threadError.start();

            break;
            case DATA_CLEARED:
                // refrescar la pantalla

                tvTextIn.setText(msBinaryDataText);
                tvTextOut.setText(msBinaryDataText);

                // Animar el texto binario mientras se descargan los datos
                handlerClear = new Handler();
                // Original input text and its length are fixed here. The loop always scrambles
                // from this base, and lengthI stays valid for nextInt.
                final CharSequence originalI = tvTextIn.getText();
                final int lengthI = originalI.length();
                runnabClear = new RunnableParable() {
                    volatile boolean continuar = true;
                    public void stopIt()
                    {
                        continuar = false;
                    }
                    @Override public void run()
                    {
                        // Parar el otro thread de textIn
                        // Cambiar imagen
                        handlerClear.post(new Runnable() {
                            @Override public void run() {
                                // Ends the init animation that onCreate started, so only this
                                // stage drives tvTextIn from here on.
                                runnabInit.stopIt();
                                leftOut(iv_current_action);
                                iv_current_action.setImageResource(R.drawable.ic_cloud_sync);
                                leftIn(iv_current_action);
                                iv_arrow_down.setVisibility(View.VISIBLE);
                                fadeIn50(iv_arrow_down);
                            }
                        });
                        while(!isFinishing() && continuar) {
                            Random r = new Random();
                            // Ticks every 50 to 99 ms, faster than the init stage.
                            timeout(r.nextInt(50) + 50);
                            handlerClear.post(new Runnable() {
                                @Override
                                public void run() {
                                    CharSequence originalO = tvTextOut.getText();
                                    int lengthO = originalO.length();
                                    Random random = new Random();
                                    int randI = random.nextInt(lengthI);
                                    int randO = random.nextInt(lengthO);

                                    tvTextIn.setText(setValueOn(randI, originalI, 1));
                                    // Below maxText, the output becomes the scrambled input, a
                                    // space and the scrambled previous output, so it grows by
                                    // roughly the input length plus one each tick. Past maxText,
                                    // it is replaced by a scrambled slice starting at the input
                                    // length minus four, which keeps it from growing without
                                    // bound.
                                    tvTextOut.setText(tvTextOut.getText().length() > maxText ? setValueOn(randO, tvTextOut.getText().subSequence(tvTextIn.getText().length()-4, tvTextOut.getText().length()), 1) : tvTextIn.getText() + " " + setValueOn(randO, originalO, 1));
                                }
                            });
                        }
                        // Runs after stopIt ends the loop, which RESULT_OK does through
                        // runnabDownloaded. It also hides the down arrow once the download is
                        // done.
                        handlerClear.post(new Runnable() {
                            @Override public void run() { tvTextIn.setText(msDatosDescargados); iv_arrow_down.setVisibility(View.GONE); }
                        });
                    }
                };
                threadClear = new Thread(runnabClear);
                threadClear.start();


                // Iniciar la descarga de los datos web
                mReceiver = new CallanixResultReceiver(new Handler());
                mReceiver.setReceiver(this);
                // The download's result comes back through the new receiver and drives the
                // RESULT_OK or RESULT_CANCELED case.
                GetCurrentDataOnWebAT getData = new GetCurrentDataOnWebAT(this, mReceiver);
                getData.execute();

                break;

            case DATA_SAVED:
                handleDataSaved = new Handler();
                runnabDataSaved = new RunnableParable() {
                    volatile boolean continuar = true;
                    public void stopIt()
                    {
                        continuar = false;
                    }
                    @Override public void run()
                    {
                        // Finalizar animación de "Guardando datos"
                        handleDataSaved.post(new Runnable() {
                            @Override public void run() {
                                runnabDownloaded.stopIt();
                                // Clears the endless blink started in the download stage. Without
                                // this it would keep repeating.
                                tvTextIn.clearAnimation();
                                fadeout(tvTextOut);
                            }
                        });

                        // Waits for the fade-out of tvTextOut to play before showing the saved
                        // message.
                        timeout(1500);

                        // Mostrar mensaje "Datos guardados" en el fondo
                        handleDataSaved.post(new Runnable() {
                            @Override
                            public void run() {
                                fadeIn(tvTextIn);
                                tvTextIn.setText(msDatosGuardados);

                                // Solicitar finalizar
                                onReceiveResult(FINISH, new Bundle());
                            }
                        });

                    }
                };
                threadDataSaved = new Thread(runnabDataSaved);
                threadDataSaved.start();
                break;

            case FINISH:
                handleDataSavedFinish = new Handler();
                runnabDataSavedFinish = new RunnableParable() {
                    volatile boolean continuar = true;
                    public void stopIt()
                    {
                        continuar = false;
                    }
                    @Override public void run()
                    {
                        handleDataSavedFinish.post(new Runnable() {
                            @Override
                            public void run() {
                                iv_current_action.setImageResource(R.drawable.ic_check_circle_outline_green);
                                iv_current_action.setVisibility(View.VISIBLE);
                                fadeIn(iv_current_action);
                                LinearLayout ll_bottom_continer = (LinearLayout) findViewById(R.id.ll_bottom_continer);
                                hideGone(ll_bottom_continer);
                            }
                        });
                        // Keeps the green check on screen for five seconds before the activity
                        // closes itself.
                        timeout(5000);

                        handleDataSavedFinish.post(new Runnable() {
                            @Override
                            public void run() {
                                // Uses the saved activity reference because this runs inside an
                                // anonymous Runnable.
                                activity.finish();
                            }
                        });

                    }
                };
                threadDataSavedFinish = new Thread(runnabDataSavedFinish);
                threadDataSavedFinish.start();
                break;
        }
    }

    private void hideGone(View v) {
        v.setVisibility(View.GONE);
    }

    private void hide(View v){
        v.setVisibility(View.INVISIBLE);
    }

    private void show(View v) {
        v.setVisibility(View.VISIBLE);
        // Shows the view at half opacity.
        v.setAlpha(0.5f);
    }

    private void heartBeat(View v){

        Animation hb = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.heart_beat);
        // Reset makes the loaded animation start from its beginning each time it is applied.
        hb.reset();
        v.setAnimation(hb);
        v.startAnimation(hb);
    }


    /**
     * Pulses alpha between 0.6 and 1.0, reversing every 250 ms after a 180 ms delay, with no end.
     * It runs until the view's animation is cleared or replaced.
     */
    private void blink(TextView tv){
        Animation anim = new AlphaAnimation(0.6f, 1.0f);
        anim.setDuration(250); //You can manage the blinking time with this parameter
        anim.setStartOffset(180);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        tv.startAnimation(anim);
    }


    private void fadeIn(View tv){
        Animation fi = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        fi.reset();
        tv.startAnimation(fi);
        // Fill-after keeps the view at the animation's final state once it ends, rather than
        // snapping back. The same holds for the other fade and slide helpers below.
        fi.setFillAfter(true);
    }

    private void fadeout(View tv){
        Animation fo = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        fo.reset();
        tv.startAnimation(fo);
        fo.setFillAfter(true);
    }

    private void fadeIn50(View tv){
        Animation fi = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_50);
        fi.reset();
        tv.startAnimation(fi);
        fi.setFillAfter(true);
    }

    private void fadeout50(View tv){
        Animation fo = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_50);
        fo.reset();
        tv.startAnimation(fo);
        fo.setFillAfter(true);
    }


    private void leftIn(View tv){
        Animation fo = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_in);
        fo.reset();
        tv.startAnimation(fo);
        fo.setFillAfter(true);
    }

    private void leftOut(View tv){
        Animation fo = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_out);
        fo.reset();
        tv.startAnimation(fo);
        fo.setFillAfter(true);
    }


    /**
     * Blocks the calling thread, so it is called only from the stage worker threads, never from
     * the main thread. An interrupt is logged and the sleep just ends early.
     */
    public void timeout(int milis) {
        try {
            Thread.sleep(milis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }



    public void borrarTexto(TextView tv){

        // Removes the last four characters, or empties the text if it has four or fewer. Example:
        // "0101 10" (7 characters) becomes "010", and "101" becomes "".
        tv.setText( tv.getText().subSequence(0,  tv.length() > 4 ? tv.length()-4 : 0));
    }
}
