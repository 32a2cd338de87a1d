/*
 * Serves a local folder as a document tree, so code that uses DocumentsContract can list, read,
 * write, create, delete and rename files in it. install() stores the folder in the static base,
 * creates the provider under AUTHORITY and takes a persistable grant on the tree URI. After that,
 * query answers metadata and child listings, openFile hands out descriptors, and call performs
 * create, delete and rename. file() and id() convert between document ids and files relative to
 * base, so every method depends on install having run first.
 */
package obnotix.android.shared.minipiano.helper.recording;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A documents provider (as DocumentsContract calls it) over a folder, standing in for the folder a user picks through the storage
 * access framework. Document ids are "root" for the folder and "root/<path>" below it.
 */
public class TestFolderProvider extends ContentProvider {

    /**
     * The authority inside every tree and document URI this provider answers; install registers
     * the provider under it.
     */
    public static final String AUTHORITY = "test.folder.documents";
    /**
     * Shared by all static helpers. Each install replaces it, so only the most recent folder is
     * served.
     */
    static File base;

    /** Installs the provider over a new empty folder and grants the app persisted access to it. */
    public static Uri install(Context context, File folder) {
        // Set before the provider is built, because every later call resolves ids against it.
        base = folder;
        folder.mkdirs();
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        // Robolectric registers the provider for the authority in info; grantUriPermissions allows
        // the grant taken next on its URIs.
        Robolectric.buildContentProvider(TestFolderProvider.class).create(info);
        Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root");
        // The persisted read/write grant on the tree URI is what makes the folder count as granted
        // to the app.
        context.getContentResolver().takePersistableUriPermission(tree,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return tree;
    }

    private static File file(String id) {
        // Example: "root/exports/a.wav" maps to base/exports/a.wav. Any id other than "root" must
        // start with "root/", because its first five characters are cut off.
        return id.equals("root") ? base : new File(base, id.substring("root/".length()));
    }

    private static String id(File f) {
        // The inverse of file(): relativizing a directory's URI gives a trailing slash, as in
        // "exports/", which is stripped so base/exports becomes "root/exports".
        return f.equals(base) ? "root" : "root/" + base.toURI().relativize(f.toURI()).getPath().replaceAll("/$", "");
    }

    /**
     * The projection used when the caller asks for none.
     */
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE,
            Document.COLUMN_DISPLAY_NAME, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS};

    /**
     * Every entry that is not a directory is reported as "audio/midi" whatever its extension.
     * Every entry allows write, delete and rename, and directories also allow creating children.
     */
    private static void addRow(MatrixCursor cursor, File f) {
        cursor.newRow()
                .add(Document.COLUMN_DOCUMENT_ID, id(f))
                .add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "audio/midi")
                .add(Document.COLUMN_DISPLAY_NAME, f.getName())
                .add(Document.COLUMN_SIZE, f.length())
                .add(Document.COLUMN_LAST_MODIFIED, f.lastModified())
                .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE
                        | Document.FLAG_SUPPORTS_RENAME | (f.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : 0));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String id = DocumentsContract.getDocumentId(uri);
        // MatrixCursor's row builder ignores values for columns outside the projection, so addRow
        // can always supply all six.
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        File f = file(id);
        // Child-listing URIs end in "/children", and each entry of the directory becomes a row; a
        // missing directory or a plain file gives an empty cursor. Any other URI gives one row for
        // the document, or none if it does not exist.
        if (uri.getPath().endsWith("/children")) {
            File[] children = f.listFiles();
            if (children != null) for (File child : children) addRow(cursor, child);
        } else if (f.exists()) {
            addRow(cursor, f);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode string, such as "r", "w" or "rw", is parsed by the platform, and a missing file
        // opened for reading throws FileNotFoundException.
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    /** Create, delete and rename, as DocumentsContract asks for them. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The "uri" extra names the document acted on: the parent directory for create, and the
        // document itself for delete and rename.
        Uri uri = extras.getParcelable("uri");
        File f = file(DocumentsContract.getDocumentId(uri));
        Bundle result = new Bundle();
        try {
            switch (method) {
                case "android:createDocument": {
                    // Makes a directory when the requested MIME type is the directory type,
                    // otherwise an empty file. An existing name is refused with an exception
                    // rather than given a new name.
                    File created = new File(f, extras.getString(Document.COLUMN_DISPLAY_NAME));
                    boolean made = Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE))
                            ? created.mkdir() : created.createNewFile();
                    if (!made) throw new IllegalStateException("exists: " + created);
                    // The new URI is built within the request's tree, so it stays under the same
                    // grant.
                    result.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, id(created)));
                    break;
                }
                case "android:deleteDocument":
                    if (!f.delete()) throw new IllegalStateException("cannot delete " + f);
                    break;
                case "android:renameDocument": {
                    // Rename stays in the same parent. A new URI is returned because the id
                    // contains the name.
                    File renamed = new File(f.getParentFile(), extras.getString(Document.COLUMN_DISPLAY_NAME));
                    if (!f.renameTo(renamed)) throw new IllegalStateException("cannot rename " + f);
                    result.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, id(renamed)));
                    break;
                }
                default:
                    // Any other method is left to ContentProvider's own handling.
                    return super.call(method, arg, extras);
            }
        } catch (IOException e) {
            // call() cannot declare IOException, so failures from createNewFile are rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        // Uses the same MIME rule as addRow.
        return file(DocumentsContract.getDocumentId(uri)).isDirectory() ? Document.MIME_TYPE_DIR : "audio/midi";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the document operations above are served; the plain content operations throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
