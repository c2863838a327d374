/*
 * Saves a bitmap as one image file in the app's external files directory, and offers helpers to
 * delete it, test whether it exists, and get its path or File. Every method builds the same path
 * from getExternalFilesDir(null) and one fixed name, so they all act on that single file. Saving
 * is asynchronous, so hasExternalStoragePrivateFile can still report the old state until the save
 * task has written the file.
 */
package evnora.trackmycar.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageProcessing {

    public static final int REQUEST_TAKE_PHOTO = 1;

    private ImageProcessing() {}

    public static void createExternalStoragePrivateFile(Context context, final Bitmap bitmap) {
        final File file = new File(context.getExternalFilesDir(null), "DemoFile.jpg");
        // Compression runs in doInBackground, off the main thread. AsyncTask then runs
        // onPostExecute on the main thread with the compressed bytes, and that method writes the
        // file.
        AsyncTask<Void, Void, byte[]> task = new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... params) {
                byte[] data;
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    data = stream.toByteArray();
                    stream.close();
                } catch (Exception e) { data = null; }
                return data;
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                if (bytes != null) {
                    // A FileOutputStream opened this way truncates an existing file, so each save
                    // replaces the earlier image. Try-with-resources closes both streams even if
                    // writing fails, and a failure is only logged.
                    try (InputStream is = new ByteArrayInputStream(bytes);
                         OutputStream os = new FileOutputStream(file)) {
                        is.read(bytes);
                        os.write(bytes);
                    } catch (Exception e) { Log.w("ExternalStorage", "Error writing " + file, e); }
                }
            }
        };
        task.execute((Void[]) null);
    }

    public static void deleteExternalStoragePrivateFile(Context context) {
        //Get the file
        File file = new File(context.getExternalFilesDir(null), "DemoFile.jpg");
        //Delete it
        if (file != null)
            file.delete();
    }

    public static boolean hasExternalStoragePrivateFile(Context context) {
        //Get the file
        File file = new File(context.getExternalFilesDir(null), "DemoFile.jpg");
        //If file exists, return true, otherwise return false
        return (file != null) ? file.exists() : false;
    }

    public static String getFilePath(Context context) {
        //Get the file
        File file = new File(context.getExternalFilesDir(null), "DemoFile.jpg");
        return file.getAbsolutePath();
    }

    public static File getFile(Context context) {
        //Get the file
        return new File(context.getExternalFilesDir(null), "DemoFile.jpg");
    }
}
