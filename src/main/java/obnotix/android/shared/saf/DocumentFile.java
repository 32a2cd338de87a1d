/*
 * Abstract file handle shared by plain files and Storage Access Framework documents, with
 * metadata, streams, delete and rename left to subclasses. Ordering, equality, hashing and text
 * form are built here from getName, getSize and getLastModified, so subclasses get consistent
 * behaviour from those three getters alone.
 */
package obnotix.android.shared.saf;

import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public abstract class DocumentFile implements Comparable {

    public abstract long getLastModified();

    public abstract String getName();

    public abstract String getPath();

    public abstract Uri getUri();

    public abstract long getSize();

    public abstract boolean exists();

    public abstract boolean delete();

    public abstract InputStream openInputStream() throws FileNotFoundException;

    public abstract OutputStream openOutputStream() throws FileNotFoundException;

    public abstract void rename(String fileName);

    /** Lets go of a working file once it is no longer needed. */
    public void release() {
    }

    @Override
    public int compareTo(Object other) {
        // Orders by name in case-sensitive String order. other must be a DocumentFile, or a
        // ClassCastException is thrown.
        DocumentFile rFile = (DocumentFile)other;
        return this.getName().compareTo(rFile.getName());
    }

    @Override
    public String toString() {
        return this.getName();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        else if (!Objects.equals(this.getClass(), other != null ? other.getClass() : null))
            return false;
        // Objects of different runtime classes are never equal, even for the same underlying
        // document. Within one class, equality needs matching name, size and last-modified time.
        DocumentFile rhs = (DocumentFile) other;
        return Objects.equals(this.getName(), rhs.getName()) && this.getSize() == rhs.getSize() && this.getLastModified() == rhs.getLastModified();
    }

    @Override
    public int hashCode() {
        int result = this.getName().hashCode();
        // Summing in long and truncating to int keeps the hash consistent with equals, because
        // equal objects share all three inputs. For example, size 10 and time 1000 add 1010 to the
        // name hash.
        result = (int)((long)result + this.getSize() + this.getLastModified());
        return result;
    }
}
