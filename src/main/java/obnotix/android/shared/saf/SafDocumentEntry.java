/*
 * DocumentFile that answers name, size and last-modified time from the DocumentMetadata captured
 * when its directory was listed. Path, URI, existence, delete, streams and rename go to the
 * wrapped SafDocumentFile. The metadata is final, so those three values stay as listed after
 * rename, writes or deletion. Equality inherited from DocumentFile compares those listed values
 * without a provider call.
 */
package obnotix.android.shared.saf;

import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SafDocumentEntry extends DocumentFile {

    private final SafDocumentFile document;
    private final DocumentMetadata metadata;

    public SafDocumentEntry(SafDocumentFile document, DocumentMetadata metadata) {
        super();
        this.document = document;
        this.metadata = metadata;
    }

    @Override
    public final long getLastModified() {
        return metadata.getLastModified();
    }

    @Override
    public final String getName() {
        return metadata.getName();
    }

    @Override
    public final String getPath() {
        return document.getPath();
    }

    @Override
    public final Uri getUri() {
        return document.getUri();
    }

    @Override
    public final long getSize() {
        return metadata.getSize();
    }

    @Override
    public final boolean exists() {
        return document.exists();
    }

    @Override
    public final boolean delete() {
        return document.delete();
    }

    @Override
    public final InputStream openInputStream() throws FileNotFoundException {
        return document.openInputStream();
    }

    @Override
    public final OutputStream openOutputStream() throws FileNotFoundException {
        return document.openOutputStream();
    }

    @Override
    public final void rename(String newName) {
        document.rename(newName);
    }
}
