/*
 * Defers creating its document until openOutputStream asks the SafDirectory to create it from the
 * stored name and fileName. From then on, getters and operations go to the created
 * SafDocumentFile. Before creation they return fallbacks: the given name, an empty path,
 * Uri.EMPTY, zero size and timestamp, false for exists, true for delete and null for
 * openInputStream. rename updates the stored name, so a rename before the first write changes the
 * name the document is created with.
 */
package obnotix.android.shared.saf;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

/**
 * File whose underlying document is only created when it is first opened for writing.
 */
public final class DeferredFile extends DocumentFile {

    public DeferredFile(final Context context, final SafDirectory factory, final String name, final String filename) {
        super();

        Objects.requireNonNull(context);
        Objects.requireNonNull(factory);
        Objects.requireNonNull(name);
        Objects.requireNonNull(filename);

        this.context = context;
        this.factory = factory;
        this.name = name;
        this.fileName = filename;
    }

    @Override
    public final long getLastModified() {
        var f = this.delegate;
        return f != null ? f.getLastModified() : 0;
    }

    @Override
    public final String getName() {
        final var d = delegate;

        if (d != null) {
            final var name = d.getName();

            if (name != null) {
                return name;
            }
        }

        // The stored name is used before creation, and also when the delegate reports a null name.
        return name;
    }

    @Override
    public final String getPath() {
        final var d = delegate;

        if (d != null) {
            final var path = d.getPath();

            if (path != null) {
                return path;
            }
        }

        return "";
    }

    @Override
    public final Uri getUri() {
        final var d = delegate;

        if (d != null) {
            final var uri = d.getUri();

            if (uri != null) {
                return uri;
            }
        }

        return Uri.EMPTY;
    }

    @Override
    public final long getSize() {
        final var f = delegate;
        return f != null ? f.getSize() : 0;
    }

    @Override
    public final boolean exists() {
        final var f = delegate;
        return f != null ? f.exists() : false;
    }

    @Override
    public final boolean delete() {
        final var f = delegate;
        // Before creation there is nothing to delete, so the call reports success.
        return f != null ? f.delete() : true;
    }

    @Override
    public final void rename(final String newName) {
        Objects.requireNonNull(newName);

        // The stored name is updated even after creation, so the fallback stays in line with the
        // delegate.
        name = newName;

        final var f = delegate;

        if (f != null) {
            f.rename(newName);
        }
    }

    @Override
    public final InputStream openInputStream() throws FileNotFoundException {
        final var f = delegate;
        // Before anything has been written this returns null rather than throwing
        // FileNotFoundException.
        return f != null ? f.openInputStream() : null;
    }

    @Override
    public final OutputStream openOutputStream() throws FileNotFoundException {
        if (delegate == null) {
            // If createFile returns null, the stream is null and the next call tries creation
            // again.
            delegate = factory.createFile(name, fileName);
        }

        final var f = delegate;
        return f != null ? f.openOutputStream() : null;
    }

    private final String fileName;
    private String name;
    private final SafDirectory factory;
    private final Context context;
    private SafDocumentFile delegate;
}
