/*
 * Keeps an index of the folders under a storage root so that sound files can be listed, checked,
 * fetched or created, and deleted by name. The constructor runs refresh, which releases stale URI
 * grants, opens the root through FolderPermissionActivity, and caches the root and its "exports"
 * folder. Every lookup first tries that cache and otherwise resolves the folder from the current
 * root, which can create it. When no root could be opened, lookups return null or false. The
 * cached containers stay in use until refresh is called again.
 */
package obnotix.android.shared.minipiano.helper.files;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import obnotix.android.shared.saf.DocumentContainer;
import obnotix.android.shared.saf.DocumentFile;
import obnotix.android.shared.saf.PathFile;

public final class SoundFileIndex {

    public static final Companion Companion = new Companion((byte) 0);

    public static final int MAX_SOUNDS = 8;

    /**
     * Wraps a plain filesystem path in a PathFile; it does not use any instance's root.
     */
    public static DocumentFile wrapPath(final String path) {
        Intrinsics.checkNotNullParameter(path, "");
        return new PathFile(path);
    }

    private final Context context;

    private DocumentContainer root;

    /**
     * Only refresh fills this cache, with the keys "" for the root and "exports"; any other folder
     * is resolved again on every call.
     */
    private final Map<String, DocumentContainer> folders = new LinkedHashMap();

    public SoundFileIndex(final Context context) {
        Intrinsics.checkNotNullParameter(context, "");
        this.context = context;
        this.refresh();
    }

    /**
     * False both when refresh got no root and when the root it got no longer exists.
     */
    public final boolean isReady() {
        DocumentContainer root = this.root;
        return root != null && root.exists();
    }

    /**
     * Reopens the storage root and caches its top-level and "exports" folders.
     */
    public final SoundFileIndex refresh() {
        // Stale URI grants are released before a new storage root is requested, and the new root
        // replaces the old one.
        FolderPermissionActivity.Companion.releaseStaleUriPermissions(context);
        root = FolderPermissionActivity.Companion.createStorage(context);

        // Cleared before refilling so no container of an earlier root survives; with a null root
        // the cache stays empty.
        this.folders.clear();
        DocumentContainer root = this.root;
        if (root != null) {
            DocumentContainer temp;

            // A blank path makes resolveFolder return the root itself, so the "" entry is the root
            // container.
            temp= this.resolveFolder("");
            if (temp != null) {
                this.folders.put("", temp);
            }

            temp = this.resolveFolder("exports");
            if (temp != null) {
                this.folders.put("exports", temp);
            }
        }

        return this;
    }

    /**
     * Returns null when there is no root; a folder that is not cached goes through resolveFolder,
     * which may create it as a side effect.
     */
    public final List<DocumentFile> listFiles(final String folder) {
        DocumentContainer container = folders.get(folder);
        if (container == null) {
            container = this.resolveFolder(folder);
        }
        if (container != null) return container.listFiles();
        return null;
    }

    public final boolean containsFile(final String folder, final String key) {
        Intrinsics.checkNotNullParameter(key, "");
        DocumentContainer container = this.folders.get(folder);
        if (container == null) {
            container = this.resolveFolder(folder);
        }
        final List<DocumentFile> files = container != null ? container.listFiles() : null;
        // The double negation keeps only elements whose name equals key exactly (case-sensitive);
        // the first such element is taken.
        final DocumentFile documentFile = files != null ? files.stream()
                .filter(Predicate.not(element -> (!Intrinsics.areEqual(element.getName(), key)))).findFirst().orElseGet(() -> null) : null;
        return (documentFile != null);
    }

    /**
     * Returns the file with the given name in the folder, creating it with a mime type
     * derived from its extension when it does not exist yet.
     */
    public final DocumentFile getFile(final String folder, final String key) {
        Intrinsics.checkNotNullParameter(key, "");

        DocumentContainer container = this.folders.get(folder);
        if (container == null) {
            container = this.resolveFolder(folder);
        }
        if (container != null) {
            // The suffix check is case-sensitive: "tune.mid" maps to audio/midi, but "TUNE.MID"
            // matches none of the four suffixes.
            String mime = key.endsWith(".mid") ? "audio/midi" : null;
            if (mime == null) {
                mime = key.endsWith(".wav") ? "audio/wav" : null;
            }
            if (mime == null) {
                mime = key.endsWith(".aac") ? "audio/aac" : null;
            }
            if (mime == null) {
                mime = key.endsWith(".mp3") ? "audio/mpeg" : null;
            }
            if (mime == null) {
                // The message names the text after the last dot: "beat.ogg" splits into
                // ["beat","ogg"] and gives "Mimetype unknown for .ogg"; a key with no dot yields
                // the whole key.
                final List parts = StringsKt.split(key, new String[]{"."}, false, 0);
                throw new IllegalArgumentException("Mimetype unknown for ." + (!parts.isEmpty() ? parts.get(parts.size() - 1) : null));
            }

            final DocumentFile documentFile = container.listFiles().stream()
                    .filter(Predicate.not(element -> (!Intrinsics.areEqual(element.getName(), key)))).findFirst().orElseGet(() -> null);
            // An existing file is returned as is; only a missing one is created, with the mime
            // type chosen above.
            return documentFile != null ? documentFile : container.getOrCreateFile(key, mime);
        }

        return null;
    }

    /** Deletes the file with this exact name from the folder; false when there is none. */
    public final boolean deleteFile(final String folder, final String key) {
        // Only the first file whose name matches is deleted, and the result of its delete call is
        // returned.
        final List<DocumentFile> files = listFiles(folder);
        if (files != null) {
            for (DocumentFile file : files) {
                if (Intrinsics.areEqual(file.getName(), key)) return file.delete();
            }
        }
        return false;
    }

    /**
     * A non-blank folder goes through getOrCreateDirectory, so resolving a missing folder creates
     * it; without a root the result is null.
     */
    private final DocumentContainer resolveFolder(final String folder) {
        DocumentContainer container = this.root;
        if (container != null) {
            // A null or blank path means the root itself
            return (folder != null && !StringsKt.isBlank(folder)) ? container.getOrCreateDirectory(folder) : container;
        }
        return null;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(byte b) {
            this();
        }
    }
}
