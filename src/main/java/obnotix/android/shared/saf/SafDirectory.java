/*
 * Represents a Storage Access Framework directory by wrapping an androidx DocumentFile tree root.
 * listEntries runs one provider query for the root's children and pairs each child with a
 * DocumentMetadata read from the same row. listFiles keeps the non-directory children and
 * getOrCreateDirectory searches the directory children, so both query the provider again on every
 * call. getOrCreateFile returns an existing file by name or else a DeferredFile, while createFile
 * makes the document at once, and equality follows the root document only.
 */
package obnotix.android.shared.saf;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import obnotix.android.shared.di.Reporter;

public final class SafDirectory extends DocumentContainer {

    public static final Companion COMPANION = new Companion();

    /**
     * The tree document whose children are listed. It is never replaced, so equals and hashCode
     * stay stable.
     */
    private final androidx.documentfile.provider.DocumentFile root;
    private final Context context;

    public SafDirectory(Context context, androidx.documentfile.provider.DocumentFile root) {
        super();
        this.context = context;
        this.root = root;
    }

    @Override
    public final String getName() {
        // The provider may supply no display name, and an empty string is returned in that case.
        String res = root.getName();
        return res == null ? "" : res;
    }

    @Override
    public final List<DocumentFile> listFiles() {
        // A failed query leaves listEntries empty or partial, so this returns a short or empty
        // list rather than throwing.
        Iterable entries = listEntries();
        Collection filtered = new ArrayList();
        Iterator entryIterator = entries.iterator();

        while (entryIterator.hasNext()) {
            Object element = entryIterator.next();
            AnnotatedDocumentFile entry = (AnnotatedDocumentFile) element;
            // Directory rows are dropped here; getOrCreateDirectory applies the opposite filter to
            // the same query.
            if (!entry.getMetadata().isDirectory()) {
                filtered.add(element);
            }
        }

        Iterable files = filtered;

        int size = ((Collection) files).size();
        Collection res = new ArrayList(size);
        Iterator fileIterator = files.iterator();

        while (fileIterator.hasNext()) {
            Object element = fileIterator.next();
            AnnotatedDocumentFile file = (AnnotatedDocumentFile) element;
            // Each file is wrapped twice. SafDocumentFile reaches the content through the
            // resolver, and SafDocumentEntry answers name, size and time from the row's metadata
            // without another provider call.
            res.add(new SafDocumentEntry(
                new SafDocumentFile(context, file.getFile()),
                file.getMetadata()
            ));
        }

        return (List)res;
    }

    private final List<AnnotatedDocumentFile> listEntries() {
        List result = new ArrayList();
        ContentResolver contentResolver = context.getContentResolver();
        Uri sourceUri = root.getUri();

        try {
            // The root's document id names the parent whose children are listed. A URI from which
            // no id can be read throws, which ends in the catch below with an empty list.
            Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(sourceUri, DocumentsContract.getDocumentId(sourceUri));
            // The projection order fixes the column indexes read below: 0 id, 1 mime type, 2
            // display name, 3 size, 4 last modified. Changing one side requires changing the
            // other.
            Cursor cursor = contentResolver.query(
                childrenUri,
                new String[]{
                    "document_id", "mime_type", "_display_name", "_size", "last_modified"
                },
                null,
                null,
                null
            );

            // A null cursor yields an empty list. Otherwise the finally block closes the cursor
            // even when a row throws.
            if (cursor != null) try {
                while (cursor.moveToNext()) {
                    String documentId = cursor.getString(0);
                    Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(sourceUri, documentId);
                    // Only this mime type marks a directory; any other type, including null,
                    // counts as a file.
                    boolean isDirectory = Objects.equals(cursor.getString(1), "vnd.android.document/directory");
                    String displayName = cursor.getString(2);
                    long size = cursor.getLong(3);
                    long lastModifiedDate = cursor.getLong(4);
                    // Rows for which no single-document wrapper can be made are skipped silently.
                    androidx.documentfile.provider.DocumentFile documentFile = androidx.documentfile.provider.DocumentFile.fromSingleUri(context, documentUri);

                    if (documentFile != null) {
                        // A null id or display name throws here. The exception reaches the catch
                        // below, so listing stops and only the rows read before it are returned.
                        Objects.requireNonNull(documentId);
                        Objects.requireNonNull(displayName);
                        DocumentMetadata metadata = new DocumentMetadata(documentId, displayName, size, lastModifiedDate, isDirectory);
                        result.add(
                            new AnnotatedDocumentFile(documentFile, metadata)
                        );
                    }
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {

            // Any failure is printed and reported, and the entries gathered so far are still
            // returned.
            e.printStackTrace();
            Reporter.logThrowable(e);
        }

        return result;
    }

    @Override
    public final DocumentFile getOrCreateFile(String displayName, String mimeType) {
        // Only files are searched, so a directory with the same name is never returned. The first
        // exact, case-sensitive name match wins.
        Object existing = null;
        Iterator fileIterator = listFiles().iterator();

        while (fileIterator.hasNext()) {
            Object element = fileIterator.next();
            DocumentFile file = (DocumentFile) element;
            if (Objects.equals(file.getName(), displayName)) {
                existing = element;
                break;
            }
        }

        DocumentFile found = (DocumentFile) existing;
        // Without a match nothing is created here; the DeferredFile only receives the context,
        // this directory, the name and the mime type.
        return found != null ? found : new DeferredFile(context, this, displayName, mimeType);
    }

    public final SafDocumentFile createFile(String displayName, String mimeType) throws FileNotFoundException {
        // Creates the document under the root's URI right away. A null URI, or a wrapper that
        // cannot be made, gives null instead of a file.
        Uri addedUri = DocumentsContract.createDocument(context.getContentResolver(), root.getUri(), mimeType, displayName);
        if (addedUri != null) {
            androidx.documentfile.provider.DocumentFile addedDocument = androidx.documentfile.provider.DocumentFile.fromSingleUri(context, addedUri);
            if (addedDocument != null) {
                return new SafDocumentFile(context, addedDocument);
            }
        }

        return null;
    }

    @Override
    public final DocumentContainer getOrCreateDirectory(String displayName) {
        // Repeats the listFiles query but keeps only directory rows, wrapping each as a
        // SafDirectoryEntry over a new SafDirectory.
        Iterable entries = listEntries();
        Collection filtered = new ArrayList();
        Iterator entryIterator = entries.iterator();

        while(entryIterator.hasNext()) {
            Object element = entryIterator.next();
            AnnotatedDocumentFile entry = (AnnotatedDocumentFile)element;
            if (entry.getMetadata().isDirectory()) {
                filtered.add(element);
            }
        }

        Iterable directories = filtered;

        int size = ((Collection) directories).size();
        Collection res = new ArrayList(size);
        Iterator directoryIterator = directories.iterator();

        while(directoryIterator.hasNext()) {
            Object element = directoryIterator.next();
            AnnotatedDocumentFile directory = (AnnotatedDocumentFile)element;
            res.add(new SafDirectoryEntry(new SafDirectory(context, directory.getFile()), directory.getMetadata()));
        }

        Iterator containerIterator = ((List)res).iterator();

        // Linear search: the loop breaks with the first container whose name equals displayName,
        // or with null once the iterator is exhausted.
        Object existing;
        while(true) {
            if (containerIterator.hasNext()) {
                Object element = containerIterator.next();
                DocumentContainer container = (DocumentContainer)element;
                if (!Objects.equals(container.getName(), displayName)) {
                    continue;
                }

                existing = element;
                break;
            }

            existing = null;
            break;
        }

        DocumentContainer container = (DocumentContainer)existing;
        if (container == null) {
            // Reached only without a match. A null from root.createDirectory(displayName) makes this method
            // return null.
            androidx.documentfile.provider.DocumentFile newDocument = root.createDirectory(displayName);
            container = newDocument != null ? new SafDirectory(context, newDocument) : null;
        }

        return container;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!Objects.equals(this.getClass(), o != null ? o.getClass() : null)) {
            return false;
        } else {
            SafDirectory other = (SafDirectory)o;
            // Only the root is compared and the context is ignored, so wrappers of equal roots
            // from different contexts are equal.
            return Objects.equals(root, other.root);
        }
    }

    @Override
    public final int hashCode() {
        return root.hashCode();
    }

    @Override
    public final boolean exists() {
        return root.exists();
    }

    /**
     * Pairs a child document with the metadata read from its cursor row, so callers keep both
     * without a second query. Equality and hashing cover both parts.
     */
    private static final class AnnotatedDocumentFile {

        private final androidx.documentfile.provider.DocumentFile file;
        private final DocumentMetadata metadata;

        public AnnotatedDocumentFile(androidx.documentfile.provider.DocumentFile file, DocumentMetadata metadata) {
            this.file = file;
            this.metadata = metadata;
        }
        public final androidx.documentfile.provider.DocumentFile getFile() {
            return this.file;
        }

        public final DocumentMetadata getMetadata() {
            return this.metadata;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof AnnotatedDocumentFile)) {
                return false;
            } else {
                AnnotatedDocumentFile rhs = (AnnotatedDocumentFile)other;
                if (!Objects.equals(this.file, rhs.file)) {
                    return false;
                } else {
                    return Objects.equals(this.metadata, rhs.metadata);
                }
            }
        }

        @Override
        public final int hashCode() {
            int fileHash = this.file.hashCode();
            // Uses the usual 31-multiplier combination; for example, file hash 2 and metadata hash
            // 5 give 67.
            return fileHash * 31 + this.metadata.hashCode();
        }

        @Override
        public final String toString() {
            androidx.documentfile.provider.DocumentFile file = this.file;
            DocumentMetadata metadata = this.metadata;
            return "AnnotatedDocumentFile(file=" + file + ", data=" + metadata + ")";
        }
    }

    /**
     * Holds no members, and its private constructor leaves COMPANION as the only instance.
     */
    public static final class Companion {
        private Companion() { }
    }
}
