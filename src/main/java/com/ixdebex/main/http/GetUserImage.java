package com.ixdebex.main.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.xml.XMLParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Asks the API for the URL of a user's picture, downloads it and saves a cropped JPEG as
 * ixdeBex/<userId>.jpeg on external storage. doInBackground always returns null, so the only
 * output is the file.
 */
public class GetUserImage extends AsyncTask<String, Void, String> {
    String userId;
    String getUrl;
    String response = null;
    Context context;
    SessionManager session;
    Urls url = new Urls();

    /**
     * <h1>Constructor</h1> <br>
     * <h2>Action:</h2> Assign initial values, create a {@link SessionManager}
     * object and assign the API url to the {@link Urls} object. <br>
     * <h2>Usage:</h2> Convenience class to handle the retrieval of user pictures
     * and store it on external storage.
     *
     * @param context the context used for the session
     * @param userId the id of the user whose picture is retrieved
     */
    public GetUserImage(Context context, String userId) {
        this.context = context;
        this.userId = userId;
        this.getUrl = userId;

        session = new SessionManager(context);
        url.Main = session.getApi();
    }

    @Override
    protected String doInBackground(String... par) {

        //this is just a temporary bitmap to verify validity of the downloaded image
        Bitmap downloaded_temp_image = null;

        DefaultHttpClient client = new DefaultHttpClient();

        try {
            response = CustomHttpClient.executeHttpGet(session.getApi()
                    + url.get_user_picture + "userId=" + userId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (response != null) { // Response is a REST service URL that points to a user picture stream.
            XMLParser parser = new XMLParser();
            Document doc = parser.getDomElement(response);
            String remote_link = null;

            if (doc != null) {
                NodeList nodel = doc.getElementsByTagName("string");

                // When several string elements are present, the last one's value is used as the
                // link.
                for (int i = 0; i < nodel.getLength(); i++) {
                    Element e = (Element) nodel.item(i);
                    remote_link = parser.getElementValue(e);
                }
            }

            if(remote_link!=null) {
                //Download the image, depending on the size of the file, this can become ineffective!!!!
                HttpGet getRequest = new HttpGet(remote_link);
                try {
                    HttpResponse httpResponse = client.execute(getRequest);
                    final int statusCode = httpResponse.getStatusLine().getStatusCode();
                    // Any status other than 200 ends the task before anything is decoded or
                    // written.
                    if (statusCode != HttpStatus.SC_OK) {
                        Log.w("ImageDownloader", "Error " + statusCode
                                + " while retrieving bitmap from " + url);
                        client.getConnectionManager().shutdown();
                        return null;
                    }

                    final HttpEntity entity = httpResponse.getEntity();
                    if (entity != null) {
                        InputStream inputStream = null;
                        try {
                            inputStream = entity.getContent();

                            downloaded_temp_image = BitmapFactory.decodeStream(inputStream);
                        } finally {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            // Runs even when decoding fails, so the entity is always consumed and
                            // its connection released.
                            entity.consumeContent();
                        }
                    }
                } catch (Exception e) {
                    // Could provide a more explicit error message for IOException or IllegalStateException
                    getRequest.abort();
                    Log.e("ImageDownloader", "Something went wrong while" +
                            " retrieving bitmap from " + url + e.toString());
                }


                // decodeStream returns null for data it cannot decode, and nothing is saved then.
                if (downloaded_temp_image != null) {

                    String picFolderName = "ixdeBex";

                    String state = Environment.getExternalStorageState();
                    // Without mounted external storage the downloaded image is dropped silently.
                    if (Environment.MEDIA_MOUNTED.equals(state)) {

                        // We can read and write the media
                        String draw_path = Environment.getExternalStorageDirectory()
                                .toString();
                        // Create a path where we will place our picture in
                        // our application folder in the SD card.
                        File wallpaperDirectory = new File(draw_path + "/" + picFolderName);
                        if (!wallpaperDirectory.exists()) {
                            // mkdir creates only the last directory level and its result is
                            // ignored. A failure shows up when the output stream is opened below.
                            wallpaperDirectory.mkdir();
                        }

                        File new_path = wallpaperDirectory;

                        String file_name = userId + ".jpeg";
                        File temp_dir = new File(new_path + "/" + file_name);

                        // Deleting first makes the new picture replace any earlier one for this
                        // user.
                        if (temp_dir.exists()) {
                            temp_dir.delete();
                        }

                        FileOutputStream fOut = null;
                        try {
                            temp_dir.createNewFile();
                            fOut = new FileOutputStream(temp_dir);
                            //Cut white space at bottom
                            downloaded_temp_image = Bitmap.createBitmap(downloaded_temp_image, 0, 0, downloaded_temp_image.getWidth(), (int) (downloaded_temp_image.getHeight() / 1.1));

                            downloaded_temp_image.compress(Bitmap.CompressFormat.JPEG,
                                    100, fOut);

                            // 100 means no compression, the lower you go, the
                            // stronger the compression
                            fOut.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (fOut != null) {
                                try {
                                    fOut.close();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }
            }

        }

        client.getConnectionManager().shutdown();
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String res) {
        super.onPostExecute(res);
    }
}
