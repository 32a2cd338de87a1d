/*
 * Wraps either an activity or a fragment, never both, and starts FolderPermissionActivity with
 * REQUEST_CODE from whichever it holds. The host must pass its onActivityResult arguments to
 * handleActivityResult. That method reports through the callback stored most recently, by
 * setCallback or requestFolderAccess: RESULT_OK means granted and any other result code means
 * denied.
 */
package obnotix.android.shared.minipiano.helper.files;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Asks for the storage folder through FolderPermissionActivity on behalf of an activity or a
 * fragment, whose onActivityResult hands the result back here.
 */
public final class FolderPermissionHelper {

    /** Also the request code of the recordings screen's "change folder" button. */
    public static final int REQUEST_CODE = 40;

    private final Activity activity;
    private final Fragment fragment;
    private FolderPermissionActivity.ResultCallback callback;

    public FolderPermissionHelper(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public FolderPermissionHelper(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    public void setCallback(FolderPermissionActivity.ResultCallback callback) {
        this.callback = callback;
    }

    /** Reports at once when a folder is usable, else after the user's choice. */
    public void requestFolderAccess(FolderPermissionActivity.ResultCallback callback) {
        this.callback = callback;
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, FolderPermissionActivity.class), REQUEST_CODE);
        } else {
            // This branch is reached only through the fragment constructor, and requireContext
            // throws if the fragment is not attached at this point.
            fragment.startActivityForResult(new Intent(fragment.requireContext(), FolderPermissionActivity.class), REQUEST_CODE);
        }
    }

    public boolean isRequestCode(int requestCode) {
        return requestCode == REQUEST_CODE;
    }

    public void handleActivityResult(int requestCode, int resultCode) {
        // A result with no stored callback, or with another request code, is ignored, so the host
        // can forward every activity result here.
        if (callback == null || requestCode != REQUEST_CODE) return;
        if (resultCode == Activity.RESULT_OK) {
            callback.onFolderGranted();
        } else {
            callback.onFolderDenied();
        }
    }
}
