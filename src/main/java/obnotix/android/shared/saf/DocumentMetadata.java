/*
 * Immutable value for one listing row: document ID, display name, size, last-modified time and
 * directory flag. equals and hashCode both use all five fields, so two rows are equal only when
 * every field matches. That keeps instances consistent as map keys and set members.
 * SafDirectoryEntry takes its name from one of these.
 */
package obnotix.android.shared.saf;

import java.util.Objects;

/**
 * One row of a SAF directory listing.
 */
public final class DocumentMetadata {

    private final String documentId;
    private final String name;
    private final long size;
    private final long lastModified;
    private final boolean isDirectory;

    public DocumentMetadata(String documentId, String name, long size, long lastModified, boolean isDirectory) {
        this.documentId = documentId;
        this.name = name;
        this.size = size;
        this.lastModified = lastModified;
        this.isDirectory = isDirectory;
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getLastModified() {
        return lastModified;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DocumentMetadata)) return false;
        DocumentMetadata other = (DocumentMetadata) o;
        // The primitive fields are compared first; Objects.equals treats two null IDs or names as
        // equal.
        return size == other.size && lastModified == other.lastModified && isDirectory == other.isDirectory
                && Objects.equals(documentId, other.documentId) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal rows always hash alike.
        return Objects.hash(documentId, name, size, lastModified, isDirectory);
    }

    @Override
    public String toString() {
        return "DocumentMetadata(documentId=" + documentId + ", name=" + name + ", size=" + size
                + ", lastModified=" + lastModified + ", isDirectory=" + isDirectory + ")";
    }
}
