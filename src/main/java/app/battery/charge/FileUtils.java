/*
 * Helpers for files under external storage and for probing a content URI. appDir, the altelix
 * folder under the external storage root, is built once at class load from externalRoot.
 * saveMusicPath creates that folder and the file altelix_music_path.txt inside it when they are
 * missing, then overwrites the file with the bytes of the given path. readText reads a file back
 * as one string, and hasRows reports whether a content query returns at least one row.
 */
package app.battery.charge;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class FileUtils {
    public static final String appDir;
    public static final String externalRoot;

    static {
        // Concatenation uses the File's path string, so the slash is added here to let file names
        // be appended directly.
        externalRoot = Environment.getExternalStorageDirectory() + "/";
        appDir = externalRoot + "altelix/";
    }

    /**
     * Returns false for a null uri, a null cursor, an empty result or any exception from the
     * query. A cursor that was returned is closed before the method returns.
     */
    public static boolean hasRows(Context context, Uri uri) {
        boolean hasRows = false;
        if (uri == null) {
            return false;
        }
        try {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                hasRows = true;
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e2) {
        }
        return hasRows;
    }

    /**
     * readLine strips line breaks and the lines are joined with no separator, so a file holding
     * "a" and "b" on two lines gives "ab". A missing file gives an empty string, and a read error
     * returns whatever was read before it.
     */
    public static String readText(File path) {
        String text = "";
        try {
            if (path.exists()) {
                FileInputStream fis = new FileInputStream(path);
                // InputStreamReader decodes with the platform default charset, which is the same
                // charset getBytes uses in saveMusicPath.
                BufferedReader buffer = new BufferedReader(new InputStreamReader(fis));
                while (true) {
                    String line = buffer.readLine();
                    if (line == null) {
                        break;
                    }
                    text = text + line;
                }
                fis.close();
                buffer.close();
            }
        } catch (Exception e2) {
        }
        return text;
    }

    /**
     * FileOutputStream opens without append, so each call replaces the file's contents. I/O
     * failures are logged or printed and never thrown.
     */
    public static void saveMusicPath(String musicPath) {
        String dirPath = appDir;
        File dir = new File(dirPath);
        String dirState;
        if (!dir.exists()) {
            dir.mkdirs();
            dirState = "!dir.exists";
        } else {
            dirState = "dir.exists";
        }
        Log.i("tester", dirState);
        String filePath = dirPath + "altelix_music_path.txt";
        File file = null;
        // If mkdirs failed and the path is not a directory, file stays null and the write below is
        // skipped.
        if (dir.isDirectory()) {
            file = new File(filePath);
            if (!file.exists()) {
                Log.i("tester", "!file.exists");
                boolean created = false;
                try {
                    created = file.createNewFile();
                } catch (IOException e2) {
                    e2.printStackTrace();
                } finally {
                    // logged on success, on I/O failure and before any other error propagates
                    Log.i("tester", "\ud30c\uc77c\uc0dd\uc131 \uc5ec\ubd80 = " + created);
                }
            } else {
                Log.i("tester", "file.exists");
            }
        }
        Log.d("tester", "MIDEA_PATH =" + externalRoot);
        Log.d("tester", "FILE_NAME =altelix_music_path.txt");
        byte[] bytes = musicPath.getBytes();
        // The write happens only if the file exists after the creation attempt. Otherwise only a
        // log line is written.
        if (file != null && file.exists() && bytes != null) {
            try {
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(bytes);
                fos.flush();
                fos.close();
                Log.i("tester", "\ud30c\uc77c \uc4f0\uae30 \uc644\ub8cc.");
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        } else {
            Log.i("tester", "\ud30c\uc77c\uc5d0 \uc4f8 \ub0b4\uc6a9\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.");
        }
    }

}
