// Stand-in for Firebase Storage's StorageReference: a path in the local bucket directory.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageReference {
    private final File bucket;
    private final String path;

    StorageReference(File bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            if (segment.equals("..") || segment.equals(".")) {
                throw new IllegalArgumentException("Invalid storage path: " + pathString);
            }
            if (joined.length() > 0) joined.append('/');
            joined.append(segment);
        }
        return new StorageReference(bucket, joined.toString());
    }

    /** Writes the bytes to the object's file; the task completes once they are stored. */
    public UploadTask putBytes(byte[] bytes) {
        File file = new File(bucket, path);
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    /** The file:// URI of a stored object; fails when nothing was uploaded at this path. */
    public Task<Uri> getDownloadUrl() {
        File file = new File(bucket, path);
        if (path.isEmpty() || !file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }
}
