/*
 * The name is fixed when the entry is built and does not follow later changes to the folder.
 * Listing, lookups and exists go to the live SafDirectory on every call, so they reflect its
 * current contents.
 */
package obnotix.android.shared.saf;

import java.util.List;

/**
 * A SafDirectory paired with metadata from its parent's listing. The name comes from that listing;
 * everything else goes to the live directory.
 */
public final class SafDirectoryEntry extends DocumentContainer {

    private final SafDirectory directory;
    private final DocumentMetadata metadata;

    public SafDirectoryEntry(SafDirectory directory, DocumentMetadata metadata) {
        this.directory = directory;
        this.metadata = metadata;
    }

    @Override
    public String getName() {
        return metadata.getName();
    }

    @Override
    public List<DocumentFile> listFiles() {
        return directory.listFiles();
    }

    @Override
    public DocumentFile getOrCreateFile(String name, String mimeType) {
        return directory.getOrCreateFile(name, mimeType);
    }

    @Override
    public DocumentContainer getOrCreateDirectory(String name) {
        // Returns the directory's own result unchanged, not wrapped in another entry.
        return directory.getOrCreateDirectory(name);
    }

    @Override
    public boolean exists() {
        return directory.exists();
    }
}
