// Stand-in for GDrive-Rest (not served by any registry). Google Drive is a server that cannot be
// had: this "Drive" is a folder of this machine, one per signed-in account, and an id is the path
// of a folder or file inside it. Without an account every call fails, as Drive would.
package com.ammarptn.gdriverest;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DriveServiceHelper {

    private static final Executor WORKER = Executors.newSingleThreadExecutor();
    private final File drive;

    public DriveServiceHelper(File drive) {
        this.drive = drive;
    }

    /** The account's Drive folder, or null when no account is signed in. */
    public static File getGoogleDriveService(Context context, GoogleSignInAccount account, String appName) {
        if (account == null) return null;
        String owner = account.getEmail() != null ? account.getEmail() : String.valueOf(account.getId());
        return new File(context.getFilesDir().getParentFile(), "drive-standin/" + owner);
    }

    public Task<GoogleDriveFileHolder> createFolder(String folderName, String folderId) {
        return Tasks.call(WORKER, () -> {
            File folder = new File(folderId == null ? drive() : new File(drive(), folderId), folderName);
            if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("cannot create " + folderName);
            return holder(folder);
        });
    }

    public Task<GoogleDriveFileHolder> uploadFile(File localFile, String mimeType, String folderId) {
        return Tasks.call(WORKER, () -> {
            File folder = folderId == null ? drive() : new File(drive(), folderId);
            if (!folder.isDirectory()) throw new IOException("no folder " + folderId);
            File stored = new File(folder, localFile.getName());
            Files.copy(localFile.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return holder(stored);
        });
    }

    public Task<Void> downloadFile(File targetFile, String fileId) {
        return Tasks.call(WORKER, () -> {
            File stored = new File(drive(), String.valueOf(fileId));
            if (fileId == null || !stored.isFile()) throw new IOException("no file " + fileId);
            Files.copy(stored.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return null;
        });
    }

    private File drive() throws IOException {
        if (drive == null) throw new IOException("not signed in to Drive");
        drive.mkdirs();
        return drive;
    }

    private GoogleDriveFileHolder holder(File file) throws IOException {
        GoogleDriveFileHolder holder = new GoogleDriveFileHolder();
        holder.setId(drive().toPath().relativize(file.toPath()).toString());
        holder.setName(file.getName());
        return holder;
    }
}
