// Stand-in for the Google Drive v3 API (com.google.api.services.drive.Drive), its client and its server together: a
// created file is stored under its name in one folder of this machine, <java.io.tmpdir>/drive (/tmp/drive here), and
// answered with a new id. It asks for no token, so the credential it is built with is never called.
package com.google.api.services.drive;

import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.drive.model.File;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class Drive {
    public static final java.io.File FOLDER = new java.io.File(System.getProperty("java.io.tmpdir"), "drive");

    private Drive() {
    }

    public Files files() {
        return new Files();
    }

    public class Files {
        public Create create(File metadata, AbstractInputStreamContent content) {
            return new Create(metadata, content);
        }

        public class Create {
            private final File metadata;
            private final AbstractInputStreamContent content;

            Create(File metadata, AbstractInputStreamContent content) {
                this.metadata = metadata;
                this.content = content;
            }

            public File execute() throws IOException {
                if (!FOLDER.isDirectory() && !FOLDER.mkdirs()) throw new IOException("Нет папки " + FOLDER);
                try (OutputStream out = new FileOutputStream(new java.io.File(FOLDER, metadata.getName()))) {
                    content.writeTo(out);
                }
                return new File().setName(metadata.getName()).setMimeType(metadata.getMimeType())
                        .setId(UUID.randomUUID().toString());
            }
        }
    }

    public static final class Builder {
        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
        }

        public Builder setApplicationName(String applicationName) {
            return this;
        }

        public Drive build() {
            return new Drive();
        }
    }
}
