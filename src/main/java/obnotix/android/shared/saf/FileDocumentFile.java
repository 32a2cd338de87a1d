/*
 * DocumentFile backed by a java.io.File, with each operation handed to that File or to file
 * streams. The wrapped File changes only through a successful rename, after which every other
 * method works on the new path.
 */
package obnotix.android.shared.saf;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileDocumentFile extends DocumentFile {

    /**
     * Left non-final because rename replaces it.
     */
    private File file;

    public FileDocumentFile(File file) {
        super();
        this.file = file;
    }

    @Override
    public final long getLastModified() {
        // File.lastModified and File.length both give 0 for a file that does not exist, so a
        // missing file reports time 0 and size 0.
        return this.file.lastModified();
    }

    @Override
    public final String getName() {
        return this.file.getName();
    }

    @Override
    public final String getPath() {
        return this.file.getAbsolutePath();
    }

    @Override
    public final InputStream openInputStream() throws FileNotFoundException {
        return new FileInputStream(this.file);
    }

    @Override
    public final OutputStream openOutputStream() throws FileNotFoundException {
        // Without append, FileOutputStream truncates an existing file and creates a missing one.
        // It throws FileNotFoundException when the path cannot be opened.
        return new FileOutputStream(this.file);
    }

    @Override
    public final Uri getUri() {
        return Uri.fromFile(this.file);
    }

    public final File getFile() {
        return this.file;
    }

    @Override
    public final long getSize() {
        return this.file.length();
    }

    @Override
    public final boolean exists() {
        return this.file.exists();
    }

    @Override
    public final boolean delete() {
        return this.file.delete();
    }

    @Override
    public final void rename(String newName) {
        // The new name stays in the same parent directory. The file is followed only when the
        // rename succeeded.
        File renamed = new File(this.file.getParentFile(), newName);
        if (this.file.renameTo(renamed)) this.file = renamed;
    }
}
