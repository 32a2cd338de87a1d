/*
 * DocumentContainer over a java.io.File folder. Files come back as FileDocumentFile, and
 * subfolders come back as new FileStorage objects, so a tree is walked one folder object at a
 * time.
 */
package obnotix.android.shared.saf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A storage folder on the file system, for Android versions that still write to external storage
 * by path.
 */
public final class FileStorage extends DocumentContainer {

    private final File folder;

    public FileStorage(File folder) {
        this.folder = folder;
    }

    @Override
    public String getName() {
        return folder.getName();
    }

    @Override
    public List<DocumentFile> listFiles() {
        List<DocumentFile> result = new ArrayList<>();
        // File.listFiles returns null for a missing or unreadable folder; that case gives an empty
        // list.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) result.add(new FileDocumentFile(file));
            }
        }
        return result;
    }

    /** The file is created on disk when it is first written. */
    @Override
    public DocumentFile getOrCreateFile(String name, String mimeType) {
        // Never checks for an existing file: the same wrapper serves both lookup and creation.
        return new FileDocumentFile(new File(folder, name));
    }

    @Override
    public DocumentContainer getOrCreateDirectory(String name) {
        File dir = new File(folder, name);
        // mkdirs also returns false when the folder already exists, so its result is ignored and
        // isDirectory decides; null comes back when a plain file blocks the name or creation
        // fails.
        dir.mkdirs();
        return dir.isDirectory() ? new FileStorage(dir) : null;
    }

    @Override
    public boolean exists() {
        return folder.isDirectory();
    }
}
