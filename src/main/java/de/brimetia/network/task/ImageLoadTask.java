/*
 * Downloads one image from a URL on a background thread, decodes it into a Bitmap, and on the UI
 * thread shows it in an optional ImageView and optionally stores it. The URL is fixed in the
 * constructor, so arguments passed to execute play no part in the download. An optional progress
 * dialog is shown before the work starts and is dismissed afterwards, whether or not decoding
 * succeeded.
 */
package de.brimetia.network.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import de.brimetia.network.util.ImageStorage;
import de.brimetia.network.util.Logger;

import java.io.InputStream;
import java.net.URL;

public class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {

    private String url = "";
    private String saveName = null;
    private ImageView imageView;
    private Context context;
    private ProgressDialog progressDialog;

    public ImageLoadTask(String url, String saveName, ImageView imageView, Context context, boolean showProgress) {
        // A URL shorter than three characters cancels the task at once and leaves every other
        // field at its default, so no dialog is created.
        if (url.length() < 3) {
            cancel(true);
        } else {
            this.url = url;
            this.saveName = saveName;
            this.imageView = imageView;
            this.context = context;
            progressDialog = showProgress ? new ProgressDialog(context) : null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    protected Bitmap doInBackground(String... param) {
        return downloadBitmap(param);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        showBitmap(result);
    }

    protected Bitmap downloadBitmap(String... param) {
        try {
            URL imageUrl = new URL(url);
            // Any failure to open, read or decode lands in the catch below, so the task yields
            // null instead of throwing.
            InputStream stream = imageUrl.openConnection().getInputStream();
            try {
                return BitmapFactory.decodeStream(stream);
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            Logger.log(ImageLoadTask.class.getSimpleName(), e.getMessage());
        }
        return null;
    }

    protected void showBitmap(Bitmap backgroundImage) {
        super.onPostExecute(backgroundImage);
        // A null bitmap skips display and storage but still falls through to dismissing the
        // dialog.
        if (backgroundImage != null) {
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(backgroundImage);
            }
            // Storing needs both a context and a non-empty saveName. saveName only decides whether
            // to save; the name handed to saveBitmap is the fixed literal.
            if (context != null && saveName != null && !saveName.equals("")) {
                ImageStorage.saveBitmap(context, backgroundImage, "SchoolImage");
            }
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
