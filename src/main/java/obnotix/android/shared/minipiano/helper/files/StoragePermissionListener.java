/*
 * A Dexter listener bound to one FolderPermissionActivity. Each grant or denial is relayed to
 * whatever callback that activity's getResultCallback returns at the moment the answer arrives.
 */
package obnotix.android.shared.minipiano.helper.files;

import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;

/**
 * Forwards Dexter's single-permission result to the activity's ResultCallback, which finishes the
 * activity.
 */
public final class StoragePermissionListener extends BasePermissionListener {

    final FolderPermissionActivity activity;

    /**
     * Package-private, and created by FolderPermissionActivity.requestStoragePermission.
     */
    StoragePermissionListener( FolderPermissionActivity activity ) { this.activity = activity; }

    @Override
    public final void onPermissionDenied( PermissionDeniedResponse response ) {
        // The base behaviour runs first, and then the result is reported.
        super.onPermissionDenied( response );
        // The callback is fetched on each result rather than kept here, so it must be set on the
        // activity before the permission answer comes back, or this call dereferences null.
        activity.getResultCallback().onFolderDenied();

    } // onPermissionDenied

    @Override
    public final void onPermissionGranted( PermissionGrantedResponse response ) {
        super.onPermissionGranted( response );
        activity.getResultCallback().onFolderGranted();

    } // onPermissionGranted

} // StoragePermissionListener
