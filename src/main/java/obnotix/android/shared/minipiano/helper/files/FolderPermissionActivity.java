package obnotix.android.shared.minipiano.helper.files;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.karumi.dexter.Dexter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obnotix.android.shared.di.Reporter;
import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.fragments.redesign2018.dialogs.DialogUtils;
import obnotix.android.shared.minipiano.helper.UiHelper;
import obnotix.android.shared.saf.DocumentContainer;
import obnotix.android.shared.saf.FileStorage;
import obnotix.android.shared.saf.SafDirectory;

/**
 * Asks the user for access to the storage folder and reports the outcome
 *  as the activity result.
 */
public final class FolderPermissionActivity extends AppCompatActivity {

    public static final FolderPermissionActivity.Companion Companion = new FolderPermissionActivity.Companion( (byte) 0 );

    public static final int MAX_RETRIES = 8;


    // Set when the caller forces a new folder choice
    private boolean forceChoice;

    // Receives the folder chosen in the document tree picker
    final private ActivityResultLauncher<Uri> permissionLauncher =
        registerForActivityResult( new ActivityResultContracts.OpenDocumentTree(),
            uri -> handleFolderPicked( this, uri )
        );

    // Finishes the activity with the outcome of the folder request
    private final ResultCallback resultCallback = new ResultCallback() {

        // Every outcome ends in one of these two methods. Each sets the activity result and then
        // finishes the activity.
        @Override
        public final void onFolderGranted() {
            setResult( RESULT_OK );
            finish();
        } // onFolderGranted

        @Override
        public final void onFolderDenied() {
            setResult( RESULT_CANCELED );
            finish();
        } // onFolderDenied

    };

    @Override
    protected final void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );

        // Turn off immersive mode for this window
        Window window = getWindow();
        if( window != null ) UiHelper.setImmersive( window, false );

        // Registers a second handler for the folder picker result
        registerForActivityResult(
            new ActivityResultContracts.OpenDocumentTree(),
            uri -> handleFolderPicked( this, uri )
        ); // launcher

        // Support the ability to invoke this activity using an extra argument for forcing the folder choice
        Bundle bundle = getIntent().getExtras();
        // A true "intent_extra_force_choice" forces the picker even if a folder is already
        // granted. A missing bundle or extra keeps the stored grant.
        if( ( bundle != null && bundle.getBoolean( "intent_extra_force_choice" ) ) ) {
            forceChoice = true;
        } // if

        Context context = this;

        // In Android 11+ use SAF to let user explicitly choose a storage folder
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) {

            // A usable folder was granted before and no new choice is forced
            if( !forceChoice && FolderPermissionActivity.Companion.findPersistedDocumentFile( context ) != null ) {
                // Granted at once, without showing any dialog.
                resultCallback.onFolderGranted();
                return;
            } // if

            // Explain why SAF is needed, then take the user to the folder picker activity
            String hint = getString( AppResources.StringResources.folder_access_intro ) + " " +
                    getString( AppResources.StringResources.folder_access_details ) + "\n\n" +
                    getString( AppResources.StringResources.folder_access_hint );

            // Each button and cancelling lead to onFolderDenied, or to the picker, whose result is
            // reported by handleFolderPicked.
            AlertDialog dialog = new AlertDialog.Builder( context )
                    .setTitle( AppResources.StringResources.choose_folder )
                    .setMessage( hint )
                    .setNegativeButton( AppResources.StringResources.not_now, (dlg, which) -> declineFolderAccess( this, dlg, which ) )
                    .setPositiveButton( AppResources.StringResources.choose_folder, (dlg, which) -> launchFolderPicker( this, dlg, which ) )
                    .setOnCancelListener( dlg -> declineAndDismiss( this, dlg ) )
                    .create();

            // Show dialog
            dialog.show();

            DialogUtils.DialogShower.showDialog( this, dialog );
            // This return keeps the pre-Android-11 permission path below from also running.
            return;

        } // if

        // Older versions need the storage permission
        if( ContextCompat.checkSelfPermission( context, Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED ) {
            // Already granted.
            resultCallback.onFolderGranted();
            return;
        } // if

        // OK starts the runtime request. Cancel or back reports denied.
        AlertDialog permissionDialog = new AlertDialog.Builder( context )
                .setTitle( AppResources.StringResources.storage_permission_title )
                .setMessage( AppResources.StringResources.storage_permission_message )
                .setPositiveButton( AppResources.StringResources.ok, (dlg, which) -> requestStoragePermission( this, dlg, which ) )
                .setNegativeButton( AppResources.StringResources.cancel, (dlg, which) -> declineStoragePermission( this, dlg, which ) )
                .setOnCancelListener( dlg -> cancelStoragePermission( this, dlg ) )
                .create();

        DialogUtils.DialogShower.showDialog( this, permissionDialog );

    } // onCreate


    // -------------------------------


    public static final class Companion {

        private Companion() {}

        /**
         * Returns the storage for the running OS version, or null if it is
         *  not available.
         *
         * @param ctx the context
         * @return the open interface to the shared storage
         */
        public static DocumentContainer createStorage( Context ctx ) {

            // Android 11+ uses the persisted SAF folder, older versions the external storage folder
            boolean useSafFolder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
            // On Android 11+ the root is the first persisted SAF grant. Without a usable grant the
            // result is null, and no file path is tried.
            if( useSafFolder ) {
                DocumentFile documentRoot = findPersistedDocumentFile( ctx );
                return documentRoot != null ? new SafDirectory( ctx, documentRoot ) : null;
            } // if

            // Before Android 11, a "MiniPiano" folder under the external storage root is used.
            File folder = getExternalFolder();
            return folder != null ? new FileStorage( folder ) : null;

        } // createStorage

        private static File getExternalFolder() {

            try {

                String documentPlatformPath = "/MiniPiano";
                String rootPath = Environment.getExternalStorageDirectory().getPath() + documentPlatformPath;
                File rootDirectory = new File( rootPath );

                // The result of mkdir is ignored, so an existing folder is returned as it is. Only
                // the last path segment is created.
                rootDirectory.mkdir();

                return rootDirectory;

            } catch ( Throwable e ) { e.printStackTrace(); }

            // Only reached when something above threw.
            return null;

        } // getExternalFolder


        // ---------------------------------

        // Releases persisted folder permissions whose folder is missing or no longer usable
        public static void releaseStaleUriPermissions( Context ctx ) {

            // Runs only above API level 26 (O). On older versions nothing is released.
            if( Build.VERSION.SDK_INT > Build.VERSION_CODES.O ) {

                List<UriPermission> uriPermissions = ctx.getContentResolver().getPersistedUriPermissions();
                List<Uri> redundantUriPermissions = new ArrayList<>();

                for( UriPermission uriPermission : uriPermissions ) {
                    // A failure checking one grant is logged, and the remaining grants are still
                    // checked.
                    try {

                        DocumentFile documentFile = DocumentFile.fromTreeUri( ctx, uriPermission.getUri() );
                        if( documentFile == null ) {

                            // Destination document doesn't seem to exist anymore
                            redundantUriPermissions.add( uriPermission.getUri() );

                        } else if( !documentFile.exists() ) {

                            // Destination document doesn't seem to be usable anymore
                            redundantUriPermissions.add( uriPermission.getUri() );
                        } // else if
                    } catch( Exception err ) {
                        Reporter.logThrowable( err );
                    } // catch
                } // for
                // Both read and write access are dropped. A failed release is logged and the rest
                // are still released.
                for( Uri staleUri : redundantUriPermissions ) {

                    // Release the stale permission
                    try { ctx.getContentResolver().releasePersistableUriPermission( staleUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION ); } catch( Exception e ) {
                        e.printStackTrace();
                        Reporter.logThrowable( e );
                    } // catch
                } // for
            } // if

        } // releaseStaleUriPermissions


        public static DocumentFile findPersistedDocumentFile( Context ctx ) {

            try {

                List<UriPermission> uriPermissions = ctx.getContentResolver().getPersistedUriPermissions();
                // Only the first persisted grant is examined. handleFolderPicked releases the
                // others before taking a new one. The result is null with no grant, with an
                // unusable root, or on any exception.
                if( !uriPermissions.isEmpty() ) {

                    DocumentFile fileRoot = DocumentFile.fromTreeUri( ctx, uriPermissions.get( 0 ).getUri() );
                    if( fileRoot != null && fileRoot.exists() ) return fileRoot;

                } // if

                return null;

            } catch( Exception e ) {
                Reporter.logThrowable( e );
                return null;
            } // catch

        } // findPersistedDocumentFile

        public Companion( byte marker ) {
            this();
        }

    } // Companion


    private static void handleFolderPicked( FolderPermissionActivity activity, Uri uri ) {

        // A null uri means the picker returned without a folder, which is reported as denied.
        if( uri != null ) {
            try {

                // All earlier grants are released first, so the new folder becomes the only one
                // that findPersistedDocumentFile can find. A failed release is only printed. If
                // taking the new grant throws, the old grants are already gone and denial is
                // reported.
                List<UriPermission> uriPermissions = activity.getContentResolver().getPersistedUriPermissions();
                for( UriPermission uriPermission : uriPermissions ) {

                    // Release previous permission grants
                    try { activity.getContentResolver().releasePersistableUriPermission( uriPermission.getUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION ); } catch( Exception e ) { e.printStackTrace(); }

                } // for

                // Request persistent permissions for this directory
                activity.getContentResolver().takePersistableUriPermission( uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION );

                // Report the granted folder
                activity.resultCallback.onFolderGranted();

                // This return skips the denial below.
                return;

            } catch( Exception error ) { Reporter.logThrowable( error ); } // catch
        } // if

        // Fall back to "denied" response
        activity.resultCallback.onFolderDenied();

    } // handleFolderPicked


    // ---------------------------------

    private static void denyAfterErrorDialog( FolderPermissionActivity activity, DialogInterface dialog, int result ) {
        activity.resultCallback.onFolderDenied();
    } // denyAfterErrorDialog
    private static void denyAfterErrorDismissed( FolderPermissionActivity activity, DialogInterface dialog ) {
        activity.resultCallback.onFolderDenied();
    } // denyAfterErrorDismissed

    /**
     * Dismisses before reporting, because the report finishes the activity.
     */
    private static void declineFolderAccess( FolderPermissionActivity activity, DialogInterface dialog, int index ) {

        // Dismiss the permission dialog
        dialog.dismiss();

        // Report the refusal
        activity.resultCallback.onFolderDenied();

    } // declineFolderAccess

    private static void launchFolderPicker( FolderPermissionActivity activity, DialogInterface dialog, int index ) {

        // Dismiss the permission dialog
        dialog.dismiss();

        // A null starting Uri lets the picker open at its default location.
        try {

            // Open the document tree picker
            activity.permissionLauncher.launch( null, null );

        } catch( Exception error ) {

            // Handle error while starting activity
            Reporter.logThrowable( error );

            // Shown when the picker could not be started. Closing it reports denied.
            String hint = activity.getString( AppResources.StringResources.folder_picker_error ) + "\n\n" +
                    activity.getString( AppResources.StringResources.folder_picker_error_hint );

            AlertDialog pickerErrorDialog = new AlertDialog.Builder( activity )
                    .setTitle( AppResources.StringResources.folder_picker_error_title )
                    .setMessage( hint )
                    .setNegativeButton( AppResources.StringResources.ok, (dlg, which) -> denyAfterErrorDialog( activity, dlg, which ) )
                    .setOnDismissListener( dlg -> denyAfterErrorDismissed( activity, dlg ) )
                    .create();

            // Show dialog
            DialogUtils.DialogShower.showDialog( activity, pickerErrorDialog );

        } // catch

    } // launchFolderPicker

    /**
     * Dismisses before reporting, because the report finishes the activity.
     */
    private static void declineAndDismiss( FolderPermissionActivity activity, DialogInterface dialog ) {

        // Dismiss the permission dialog
        dialog.dismiss();

        // Report the refusal
        activity.resultCallback.onFolderDenied();

    } // declineAndDismiss

    private static void declineStoragePermission( FolderPermissionActivity activity, DialogInterface dialog, int index ) {
        activity.resultCallback.onFolderDenied();
    } // declineStoragePermission

    private static void cancelStoragePermission( FolderPermissionActivity activity, DialogInterface dialog ) {
        activity.resultCallback.onFolderDenied();
    } // cancelStoragePermission

    public final ResultCallback getResultCallback() {
        return resultCallback;
    } // getResultCallback

    /**
     * The outcome arrives later in StoragePermissionListener, which reports it through
     * getResultCallback().
     */
    private static void requestStoragePermission( FolderPermissionActivity activity, DialogInterface dialog, int index ) {

        // Ask for the storage permission and report its outcome
        Dexter.withContext( activity )
                .withPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE )
                .withListener( new StoragePermissionListener( activity ) )
                .check();

    } // requestStoragePermission

    /**
     * Implementations report the single outcome of a folder request.
     */
    public interface ResultCallback {

        void onFolderGranted();

        void onFolderDenied();

    } // ResultCallback

} // FolderPermissionActivity
