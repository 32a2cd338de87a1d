/*
 * Folder interface implemented by the path-based FileStorage and the SAF-backed SafDirectoryEntry.
 * Callers can list, find and create files and subfolders without knowing which kind of storage
 * lies underneath.
 */
package obnotix.android.shared.saf;

import java.util.List;

/**
 * A folder that holds DocumentFiles: a SAF directory or a plain java.io.File folder.
 */
public abstract class DocumentContainer {

    public abstract String getName();

    /** The files directly inside this folder, without subfolders. */
    public abstract List<DocumentFile> listFiles();

    /** The file with this exact name, or a new one of the MIME type that exists once written. */
    public abstract DocumentFile getOrCreateFile(String name, String mimeType);

    /** The subfolder with this exact name, created when missing; null if it cannot be created. */
    public abstract DocumentContainer getOrCreateDirectory(String name);

    /**
     * For FileStorage this is true only while the path is an existing directory.
     */
    public abstract boolean exists();
}
