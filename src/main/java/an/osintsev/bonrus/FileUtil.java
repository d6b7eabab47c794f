package an.osintsev.bonrus;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gives a local file for a document the user picked, so that jxl can write a workbook into it;
 * the caller then copies the file's bytes to the document. The file lies in the cache folder
 * under the document's display name.
 */
public class FileUtil {

    public static File from(Context context, Uri uri) throws IOException {
        String name = displayName(context.getContentResolver(), uri);
        if (name == null) throw new IOException("Нет имени файла: " + uri);
        File file = new File(context.getCacheDir(), new File(name).getName());
        if (file.exists() && !file.delete()) throw new IOException("Файл занят: " + file);
        return file;
    }

    /** A document's display name, else the last segment of its Uri (null when it has neither). */
    static String displayName(ContentResolver resolver, Uri uri) {
        String name = null;
        Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) name = cursor.getString(0);
            cursor.close();
        }
        return name != null ? name : uri.getLastPathSegment();
    }

    /** Copies in to out, then closes in. */
    static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        } finally {
            in.close();
        }
    }
}
