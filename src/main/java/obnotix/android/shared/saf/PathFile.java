/*
 * DocumentFile over a single java.io.File. The path is resolved once, in the constructor. rename
 * is the only call that later changes which file the object wraps. Every other method reads the
 * file system live at call time.
 */
package obnotix.android.shared.saf;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A private working file given by path. A relative path lies in the temporary folder, which is the
 * app's cache folder on Android. release() deletes it.
 */
public final class PathFile extends DocumentFile {

    private File file;

    public PathFile(String path) {
        File f = new File(path);
        // Example: "rec/a.wav" becomes a.wav in a rec folder under java.io.tmpdir, while an
        // absolute path is kept as given.
        this.file = f.isAbsolute() ? f : new File(System.getProperty("java.io.tmpdir"), path);
    }

    @Override
    public long getLastModified() {
        return file.lastModified();
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public String getPath() {
        return file.getAbsolutePath();
    }

    @Override
    public Uri getUri() {
        return Uri.fromFile(file);
    }

    @Override
    public long getSize() {
        return file.length();
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public boolean delete() {
        return file.delete();
    }

    @Override
    public InputStream openInputStream() throws FileNotFoundException {
        return new FileInputStream(file);
    }

    @Override
    public OutputStream openOutputStream() throws FileNotFoundException {
        File parent = file.getParentFile();
        // Creates missing parent folders first, so a relative path with subfolders can be written
        // on first use.
        if (parent != null) parent.mkdirs();
        return new FileOutputStream(file);
    }

    @Override
    public void rename(String fileName) {
        File renamed = new File(file.getParentFile(), fileName);
        // The field moves only when renameTo succeeds; on failure the object still points at the
        // old name and nothing reports it.
        if (file.renameTo(renamed)) file = renamed;
    }

    @Override
    public void release() {
        // Same as delete, but the result is discarded.
        file.delete();
    }
}
