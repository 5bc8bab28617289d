// Stand-in for Firebase's com.google.firebase.storage.UploadTask (Firebase's Android SDK is not
// served by any registry reached here): stores bytes under FirebaseStorage's folder on the main
// looper, then succeeds with the file: Uri of the stored file (or fails with the write error).
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    public static class TaskSnapshot {
        private final Uri downloadUrl;

        TaskSnapshot(Uri downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public Uri getDownloadUrl() {
            return downloadUrl;
        }
    }

    UploadTask(final String path, final byte[] bytes) {
        // The file is written on the main thread, unlike Firebase, which uploads in the
        // background.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                File file = new File(FirebaseStorage.folder(), path);
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(bytes);
                    finish(new TaskSnapshot(Uri.fromFile(file)), null);
                } catch (IOException e) {
                    finish(null, e);
                }
            }
        });
    }
}
