/*
 * Holds one recording's duration, size and validity flag. FileListAdapter's background pass fills
 * them through load(), and rows read the preformatted text when they bind. Every field except
 * context and file stays unset until load() runs.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings.adapters;

import android.content.Context;

import androidx.annotation.NonNull;

import java.text.DecimalFormat;

import obnotix.android.shared.minipiano.fragments.redesign2018.settings.RecordingsFragment;
import obnotix.android.shared.minipiano.helper.recording.RecordingManager;
import obnotix.android.shared.saf.DocumentFile;

/**
 * Class to prefetch some basic and simple info.
 */
public final class FileInfo {

    @NonNull
    Context context;

    @NonNull
    DocumentFile file;

    int durationSeconds;
    long sizeBytes;
    boolean isValid;
    String sizeText;
    String durationText;

    public FileInfo(@NonNull Context context, @NonNull DocumentFile file) {
        super();
        this.context = context;
        this.file = file;
    }

    /**
     * Load this file info.
     */
    public final void load() {
        durationSeconds = RecordingManager.getRecordingDuration(
                context, file
        );

        // Calc mins and secs
        int mins = durationSeconds / 60;
        // Worked example: 125 seconds gives mins 2 and secs 5, which is shown as 2:05.
        int secs = durationSeconds % 60;
        String fullSecs = String.format("%02d", secs);
        String fullMins = String.format("%d", mins);

        // Store text
        durationText = fullMins + ":" + fullSecs;

        // Get the file size
        sizeBytes = file.getSize();

        // Get validity flag
        isValid = RecordingsFragment.isRingtone(context, file);
        // Size in mebibytes to one decimal, floored at 0.1 so a tiny file reads 0.1 MB rather than
        // 0.0 MB. For example, 2,621,440 bytes divided by 1024 twice gives 2.5 MB.
        sizeText = String.format("%s MB",
                new DecimalFormat("0.0").format(
                        Math.max(.1F, file.getSize() / 1024F / 1024F)));
    }
}
