package an.osintsev.bonrus;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Drive and storage-access work for SaveDrive, off the main thread; the returned Tasks call their
 * listeners on the main thread.
 */
public class DriveServiceHelper {
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }

    /** Creates a Drive file with the given name, type and UTF-8 content; gives its id. */
    public Task<String> createsaveFile(String name, String content, String mimeType) {
        return Tasks.call(mExecutor, () -> {
            File metadata = new File().setName(name).setMimeType(mimeType);
            File file = mDriveService.files()
                    .create(metadata, new ByteArrayContent(mimeType, content.getBytes(StandardCharsets.UTF_8)))
                    .execute();
            if (file == null) throw new IOException("Drive не вернул файл");
            return file.getId();
        });
    }

    /** The storage-access picker for files of the given type. */
    public Intent createFilePickerIntent(String mimeType) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        return intent;
    }

    /** Gives the picked file's display name and its whole text, line breaks kept. */
    public Task<Pair<String, String>> openFileUsingStorageAccessFramework(ContentResolver contentResolver, Uri uri) {
        return Tasks.call(mExecutor, () -> {
            String name = FileUtil.displayName(contentResolver, uri);
            InputStream is = contentResolver.openInputStream(uri);
            if (is == null) throw new IOException("Не удалось открыть " + uri);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            FileUtil.copy(is, content);
            return Pair.create(name, new String(content.toByteArray(), StandardCharsets.UTF_8));
        });
    }
}
