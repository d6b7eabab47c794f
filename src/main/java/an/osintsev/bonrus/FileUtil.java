package an.osintsev.bonrus;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.IOException;

/**
 * Gives a local file for a document the user picked, so that jxl can write a workbook into it;
 * the caller then copies the file's bytes to the document. The file lies in the cache folder
 * under the document's display name.
 */
public class FileUtil {

    public static File from(Context context, Uri uri) throws IOException {
        String name = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) name = cursor.getString(0);
            cursor.close();
        }
        if (name == null) name = uri.getLastPathSegment();
        if (name == null) throw new IOException("Нет имени файла: " + uri);
        File file = new File(context.getCacheDir(), new File(name).getName());
        if (file.exists() && !file.delete()) throw new IOException("Файл занят: " + file);
        return file;
    }
}
