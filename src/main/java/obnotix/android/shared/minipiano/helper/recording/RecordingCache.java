package obnotix.android.shared.minipiano.helper.recording;

import android.content.Context;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import obnotix.android.shared.saf.DocumentFile;

/**
 * Caches the listings of its own RecordingManager, per instance.
 */
public final class RecordingCache {

    public final static int CACHE_LIMIT = 8;

    private final Context context;
    public RecordingCache( Context context ) {

        this.context = context;
        this.manager = new RecordingManager( context );

    } // Ctor

    private List<? extends DocumentFile> cachedRecordings;
    private List<? extends DocumentFile> cachedExports;
    private final RecordingManager manager;

    public RecordingManager getManager() {
        return manager;
    } // getManager

    @SuppressWarnings( "unchecked" )
    public List<DocumentFile> loadRecordings( boolean forceRefresh ) throws IOException {

        // Refresh the list of cached recordings if the cache is empty
        //  or a force refresh is requested
        if( forceRefresh || cachedRecordings == null ) {
            // If listing throws, the field keeps its previous value, so a later non-forced call
            // returns the older list.
            cachedRecordings = manager
                .listRecordings();
        } // if

        // The cached list itself is returned, so changes made by a caller show up in later calls
        // until a refresh.
        return cachedRecordings != null ? (List<DocumentFile>) cachedRecordings : Collections.<DocumentFile>emptyList();

    } // loadRecordings

    @SuppressWarnings( "unchecked" )
    public List<DocumentFile> loadExports( boolean forceRefresh ) throws IOException {

        // Refresh the list of cached exports if the cache is empty
        //  or a force refresh is requested
        if( forceRefresh || cachedExports == null ) {
            // If listing throws, the previous export list stays cached.
            cachedExports = manager.listExports();
        } // if

        return cachedExports != null ? (List<DocumentFile>) cachedExports : Collections.<DocumentFile>emptyList();

    } // loadExports

} // RecordingCache
