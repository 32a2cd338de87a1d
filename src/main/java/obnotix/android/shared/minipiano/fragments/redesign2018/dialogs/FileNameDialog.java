/*
 * Dialog fragment that asks for the name under which the current recording is saved. The extension
 * is taken from the "filename" argument and kept, so only the base name can be edited. Listed
 * symbols are stripped as the name is typed, and a label becomes visible whenever a file with that
 * name already exists in storage's root. Save copies the recording's bytes into that root file and
 * reports the outcome in a toast, while cancel releases the recording.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.apache.commons.io.IOUtils;

import obnotix.android.shared.di.Lifecycle;
import obnotix.android.shared.di.Reporter;
import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.binding.FeedbackInputBinding;
import obnotix.android.shared.minipiano.helper.UiHelper;
import obnotix.android.shared.minipiano.helper.recording.RecordingManager;
import obnotix.android.shared.saf.DocumentFile;

public class FileNameDialog extends BaseDialogFragment {

    /**
     * Read from the "filename" argument; it stays null when there are no arguments or no such key.
     */
    private String filename;
    /**
     * Created in onCreateDialog and used by the watcher and by saveFile, so neither may run before
     * it.
     */
    private RecordingManager storage;

    public FileNameDialog() {
        // Opts in to BaseDialogFragment's showPlainDialogs check.
        markFullscreen();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            filename = args.getString("filename");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        storage = new RecordingManager(requireContext());
        FeedbackInputBinding binding = FeedbackInputBinding.inflate(LayoutInflater.from(getContext()));
        binding.input.setText(RecordingManager.getFileBaseName(filename));

        var extension = RecordingManager.getFileExtension(filename);
        // Drops each inserted character that is one of the listed symbols
        InputFilter inputFilter = new InputFilter() {
            @Override
            public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returns the inserted text without the listed symbols, or null to keep it as it
                // is. Each character is checked, so typed, composed and pasted text such as "a?"
                // all lose the symbol.
                StringBuilder kept = new StringBuilder();
                for (int k = start; source != null && k < end; k++) {
                    char c = source.charAt(k);
                    if ("!@#$%^&*~`,./?;:{}[]\\|±§+=~#^|$%*!@/'\":;,?{}=!$^';,?×÷<>{}€£¥₩%~`¤♡♥|《》¡¿°•○●□■◇◆♧♣▲▼▶◀↑↓←→☆★▪".indexOf(c) < 0) kept.append(c);
                }
                // A deletion has start equal to end, so kept is empty, its length 0 matches and
                // null leaves the edit alone. Pasting "x/y" keeps "xy", whose length 2 differs
                // from 3, so "xy" goes in instead.
                return source == null || kept.length() == end - start ? null : kept;
            }
        };
        // setFilters replaces every filter the view had, so this symbol filter is its only one.
        binding.input.setFilters(new InputFilter[]{inputFilter});
        // The watcher is added after the prefilled name is set, so the label keeps its layout
        // visibility until the first edit.
        binding.input.addTextChangedListener(new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void afterTextChanged(Editable editable) {
                String text = editable.toString();
                // Each edit asks storage for name + "." + extension, so an empty field checks "."
                // followed by the extension.
                var file = lookupFile(text, extension);
                if (file != null && file.exists()) {
                    binding.label.setVisibility(View.VISIBLE);
                } else {
                    binding.label.setVisibility(View.GONE);
                }
            }
        });

        return new AlertDialog.Builder(getContext())
            .setTitle(AppResources.StringResources.saveAsTitle)
            .setView(binding.getRootView())
            .setPositiveButton(AppResources.StringResources.save, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    saveFile(dialogInterface, binding, extension);
                }
            })
            .setNegativeButton(AppResources.StringResources.cancel, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    // Cancel drops the held recording without saving it.
                    RecordingManager.releaseRecordingFile();
                    Lifecycle.flush();
                }
            })
            .create();
    }

    /**
     * Copies the recording into the root file named after the field plus the kept extension;
     * "take2" with extension "mid" gives "take2.mid". A missing recording, or any exception while
     * opening or copying, counts as a failure. In that case the exception is logged, the recording
     * is not released and the failure text is shown.
     */
    private void saveFile(DialogInterface dialogInterface, FeedbackInputBinding binding, String extension) {
        var name = binding.input.getText().toString();
        DocumentFile file = null;
        var isSuccessful = false;
        String message;
        try {
            var recording = RecordingManager.getRecordingFile();
            if (recording != null) {
                file = storage.getRootFile(name + "." + extension);
                try (var input = recording.openInputStream(); var output = file.openOutputStream()) {
                    IOUtils.copy(input, output);
                }
                isSuccessful = true;
            }
        } catch (Exception e) {
            Reporter.logThrowable(e);
            isSuccessful = false;
        }

        if (file != null && isSuccessful) {
            var fileName = file.getName();
            message = getString(AppResources.StringResources.savedAs);
            // A template with a placeholder, such as "Saved as %s", gives Saved as 'take2.mid'.
            // One without a placeholder, such as "Saved", gives Saved: "take2.mid".
            if (message.contains("%")) {
                message = String.format(message, "'" + fileName + "'");
            } else {
                message = message + ": " + "\"" + fileName + "\"";
            }
            RecordingManager.releaseRecordingFile();
            dialogInterface.dismiss();
        } else {
            message = requireContext().getString(AppResources.StringResources.saveFailed);
        }

        UiHelper.showToast(getContext(), message);

        Lifecycle.flush();
    }

    private DocumentFile lookupFile(String name, String extension) {
        return storage.getRootFile(name + "." + extension);
    }
}
