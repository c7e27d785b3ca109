/*
 * Prepares the locale's drug database off the UI thread. Calling execute runs doInBackground,
 * which opens and closes a DrugDatabase named by localize, copies the asset of the same name over
 * that database's file, then builds a new DrugDatabase and calls initDrugs on it. The locale
 * string therefore has to name both an asset and the database file. The execute parameters are
 * never read.
 */
package com.ixdebex.main.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.ixdebex.main.splashscreen.Loader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the asset named by localize into the databases folder, loads drugs, then calls the
 * listener on the UI thread.
 */
@SuppressLint("SdCardPath")
public class StarterDb extends AsyncTask<String, Integer, Integer> {

    /**
     * The constructor replaces this in every instance, so the "us" default is never read.
     */
    String localize = "us";
    private final Context context;
    Loader loader;
    DrugDatabase db;
    private final StarterTaskFinishedListener finishedListener;
    public interface StarterTaskFinishedListener{
        void onTaskFinished();
    }

    public StarterDb(Context context, String localize, StarterTaskFinishedListener finishedListener){
        this.finishedListener = finishedListener;
        this.context = context;
        this.localize = localize;
    }

    @Override
    protected Integer doInBackground(String... params) {

        context.getDatabasePath(localize);
        db = new DrugDatabase(context, localize);
        db.getReadableDatabase();
        db.close();
        publishProgress(10);
        publishProgress(30);
        createDatabase();

        // The result is always 1 and only reaches onPostExecute.
        return 1;
    }

    /***
     * This function is using for  copying database from assets in memo
     */
    private void createDatabase() {
        try {
            InputStream myInput = context.getAssets().open(localize);
            String outFileName = context.getDatabasePath(localize).getPath();
            File outFile = new File(outFileName);
            if (!outFile.exists()) {
                outFile.createNewFile();
                outFile.mkdir();
            }
            // FileOutputStream truncates an existing file, so the asset's bytes replace the old
            // contents rather than being appended.
            OutputStream myOutput = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally{
            // The finally block runs loadToMemo even after an IOException, so drugs are loaded
            // from whatever file the failed copy left in place.
            loadToMemo();
        }

    }
    private void loadToMemo(){
        db = new DrugDatabase(context.getApplicationContext(), localize);
        db.initDrugs();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Integer o) {
        super.onPostExecute(o);
        // AsyncTask calls this on the UI thread once doInBackground returns; a null listener would
        // throw here.
        finishedListener.onTaskFinished();
    }
}
