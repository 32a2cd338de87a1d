/*
 * Reads and changes one Storage Access Framework document. Name, time and existence are asked of
 * the androidx document on each call, and the size is read by opening a file descriptor, so the
 * values reflect the provider at call time. Only rename replaces the wrapped document, after which
 * every method uses the new URI.
 */
package obnotix.android.shared.saf;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps one androidx.documentfile.provider.DocumentFile document and reaches its content through the context's
 * ContentResolver.
 */
public final class SafDocumentFile extends DocumentFile {

    private final Context context;
    /**
     * Left non-final so that a successful rename can swap in the document for the new URI.
     */
    private androidx.documentfile.provider.DocumentFile document;

    public SafDocumentFile(Context context, androidx.documentfile.provider.DocumentFile document) {
        super();
        this.context = context;
        this.document = document;
    }

    @Override
    public final long getLastModified() {
        return document.lastModified();
    }

    @Override
    public final String getName() {
        String res = document.getName();
        if (res == null) {
            res = "";
        }
        return res;
    }

    @Override
    public final String getPath() {
        // The path is the URI string, not a file system path.
        return document.getUri().toString();
    }

    @Override
    public final InputStream openInputStream() throws FileNotFoundException {
        // ContentResolver throws FileNotFoundException when the provider cannot open the URI, and
        // openOutputStream below does the same for writing.
        return context.getContentResolver().openInputStream(document.getUri());
    }

    @Override
    public final OutputStream openOutputStream() throws FileNotFoundException {
        return context.getContentResolver().openOutputStream(document.getUri());
    }

    @Override
    public final Uri getUri() {
        return document.getUri();
    }

    @Override
    public final long getSize() {
        try {
            // The descriptor is opened read-only only to stat it, then closed. A null descriptor
            // or any Throwable makes the size 0, so a failed read reports the same 0 as an empty
            // document.
            ParcelFileDescriptor fileDescriptor = context.getContentResolver().openFileDescriptor(document.getUri(), "r");
            if (fileDescriptor != null) {
                long fileLength = fileDescriptor.getStatSize();
                fileDescriptor.close();
                return fileLength;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0L;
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
    public final void rename(String displayName) {
        try {
            // The provider may give the renamed document a new URI. The wrapped document changes
            // only when both that URI and its wrapper are non-null; otherwise the old one is kept.
            Uri newUri = DocumentsContract.renameDocument(context.getContentResolver(), document.getUri(), displayName);
            if (newUri != null) {
                androidx.documentfile.provider.DocumentFile newDocument = androidx.documentfile.provider.DocumentFile.fromSingleUri(context, newUri);
                if (newDocument != null) {
                    document = newDocument;
                }
            }
        } catch (FileNotFoundException e) {
            // rename declares no checked exception, so T is inferred as RuntimeException here and
            // the FileNotFoundException propagates unchanged.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original exception is thrown as it is. The method
        // never returns; its RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
