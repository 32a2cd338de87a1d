/*
 * Base fragment for the keyboard screens that owns a touch piano view, a sampler and a worker
 * executor. The constructor fixes the note range. onAttach stores the host activity, a subclass's
 * onCreateView attaches the piano, and onActivityCreated builds the sampler, replaces the executor
 * and installs the KeyEventListener. Sampler callbacks are forwarded to the host, and incoming
 * note input is routed through the optional device manager. The scroll position is stored in
 * preferences as the fraction of the scroll child's width at the viewport centre. It is saved on
 * every scroll and restored after layout, resume and configuration changes.
 */
package obnotix.android.shared.minipiano.fragments.dualplayer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import audio.sampler.engine.core.api.SamplerListener;
import audio.sampler.engine.core.api.SamplerFactory;
import audio.sampler.engine.core.api.playback.Sampler;
import audio.sampler.engine.core.api.playback.threading.ExecutorFactory;
import app.addon.AddonLoader;

import pelrofen.PelroFen;

import org.koin.java.KoinJavaComponent;

import obnotix.music.theory.Note;
import obnotix.music.harmony.NoteRangeBuilder;
import obnotix.android.shared.di.Lifecycle;
import obnotix.android.shared.di.Reporter;
import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.PianoSettings;
import obnotix.android.shared.minipiano.fragments.KeyboardHost;
import obnotix.android.shared.minipiano.fragments.ZoomablePiano;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;
import obnotix.android.shared.minipiano.visualisation.HorizontalScrollChild;
import obnotix.android.shared.minipiano.visualisation.ScrollBarPiano;
import obnotix.android.shared.minipiano.visualisation.ScrollListener;
import obnotix.android.shared.visualpiano.HighlightMode;
import obnotix.android.shared.visualpiano.abstracts.PianoTask;
import obnotix.android.shared.visualpiano.implementations.pianos.PianoControl;
import obnotix.android.shared.visualpiano.implementations.pianos.TouchPiano;

public abstract class KeyboardFragment
extends BaseFragment 
{
    public KeyboardFragment() {
        String fragmentName = getClass().getSimpleName();
        Reporter.init();

        // This compares the exact class, so a subclass of SingleOctaveKeyboardFragment gets the
        // full range.
        if (getClass() == SingleOctaveKeyboardFragment.class) {
            lowestNote = PianoSettings.defaultStartNote;
            highestNote = PianoSettings.defaultEndNote;
        } else {
            lowestNote = PianoSettings.lowestNote;
            highestNote = PianoSettings.highestNote;
        }
    }

    // =====================================================================================================================================

    protected Note lowestNote, highestNote;

    @Override
    public final PianoControl getPiano() { return touchPiano; }

    /**
     * Null until rebuildSampler succeeds, and reset whenever a rebuild starts. KeyEventListener
     * and playNote skip sound while it is null.
     */
    Sampler sampler;
    /**
     * Null before onActivityCreated. Key events and recordings are queued on it so sampler calls
     * run off the calling thread.
     */
    ThreadPoolExecutor executor;

    /**
     * Source of the transpose, the scroll position, the all-notes flag and the playback setting
     * used for tuning.
     */
    PianoPreferences preferences = KoinJavaComponent.get(PianoPreferences.class);
    private KeyboardHost host;
    private TouchPiano touchPiano;


    // =====================================================================================================================================
    // PIANO
    // =====================================================================================================================================

    public final void attachPiano(TouchPiano piano) {
        /** Default behaviour: both. */
        attachPianoToSide(piano, HighlightMode.Both);
    }

    /**
     * Must run before onActivityCreated, which calls methods on touchPiano. The range passed to
     * configure is the one chosen in the constructor.
     */
    public final void attachPianoToSide(TouchPiano piano, HighlightMode highlightMode) {
        this.touchPiano = piano;
        boolean allNotes = preferences.isAllNotesEnabled();
        piano.configure(lowestNote, highestNote, allNotes, highlightMode);

        // Set key type.
        piano.setKeyType(PianoSettings.touchPianoType);
    }




    // =====================================================================================================================================
    // SAMPLER
    // =====================================================================================================================================

    private int primaryInstrument, secondaryInstrument;

    /**
     * Stores the instruments sent to the sampler. Both stay 0 until this is called.
     */
    @Override
    public final void setInstruments(int primaryInstrument, int secondaryInstrument) {
        // Both fields are stored before any rebuild, because rebuildSampler reads them.
        this.primaryInstrument = primaryInstrument;
        this.secondaryInstrument = secondaryInstrument;

        // A rebuild happens here only when a sampler already exists. Otherwise the values are
        // picked up by the rebuild in onActivityCreated.
        if (this.sampler != null) {
            rebuildSampler();
        }
    }




    // =====================================================================================================================================
    // LIFECYCLE
    // =====================================================================================================================================
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        touchPiano.requestLayout();
        rebuildSampler();
        if (touchPiano != null) {
            // Any earlier executor is shut down before it is replaced, so a repeated
            // onActivityCreated does not leave its worker thread running.
            if (executor != null) {
                executor.shutdown();
            }

            executor = ExecutorFactory.newThreadPool(1, 1, "PianoFragment");

            // The listener is installed only after the executor exists, because every key event
            // queues work on it.
            touchPiano.setOnKeyEventListener(new KeyEventListener(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // The host activity must implement KeyboardHost, or this cast throws ClassCastException.
        this.host = (KeyboardHost)activity;
    }

    @Override
    public void configureScrollPiano() {
        // The centre is saved before the visible key count changes, and the queued task restores
        // it once the piano redraws for its new size. This keeps the same notes centred.
        if (touchPiano instanceof ZoomablePiano) {
            saveCurrentScrollPosition();
            touchPiano.addTask(new PianoTask(PianoTask.RedrawReason.OnSizeChanged, new Runnable() {
                @Override
                public final void run() {
                    scrollToSavedPosition();
                }
            }));
            ((ZoomablePiano)touchPiano).setNumberOfWhiteKeysVisible(getNumberOfWhiteKeysVisible());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // Posting defers the scroll until the view has processed the new configuration.
        touchPiano.post(new Runnable(){
            @Override
            public final void run() {
                scrollWhenReady(touchPiano);
            }
        });
    }

    @Override
    public void onPause() {
        // Stopping all sounding notes keeps nothing playing while the fragment is paused.
        if (sampler != null) {
            sampler.stopAll();
        }

        // The note input listener stays registered only while a device manager reports it is
        // connected and kept active. Otherwise it is removed here and added back in onResume.
        if (PianoSettings.deviceManager == null || !PianoSettings.deviceManager.isConnectedAndKeepActive()) {
            if (PianoSettings.deviceManager != null) {
                PianoSettings.deviceManager.unregisterListener(touchPiano.getNoteInputListener());
            }
        }

        super.onPause();
    }

    /** Waits for a piano to resize and then changes scroll. */
    private void scrollWhenReady(final TouchPiano piano) {
        if (getView() != null) {
            HorizontalScrollChild scrollChild = getView().findViewById(AppResources.Id.piano_scroll_view);
            // A ScrollbarPianoFragment continues without the scroll view id, because
            // scrollToSavedPosition can fall back to the piano itself as the scroll child.
            if (scrollChild != null || (this instanceof ScrollbarPianoFragment)) {
                // A second post puts the restore after work already queued on the piano, such as
                // the pass that follows a resize.
                piano.post(new Runnable() {
                    public final void run() {
                        scrollToSavedPosition();
                    }
                });
            }
        }
    }


 
    // =====================================================================================================================================
    // SCROLL
    // =====================================================================================================================================

    public float getSavedScrollPosition() {
        return preferences.getScrollPosition();
    }

    public void saveScrollPosition(float scrollPosition) {
        preferences.setScrollPosition(scrollPosition);
    }

    /** Scrolls snappily to previously saved position. */
    public final void scrollToSavedPosition() {
        View fragmentView = getView();

        if (fragmentView == null) {
            return;
        }

        // The layout's scroll view is tried first, then the piano itself if it scrolls.
        HorizontalScrollChild scrollChild = ((HorizontalScrollChild)fragmentView.findViewById(AppResources.Id.piano_scroll_view));
        if (scrollChild == null) {
            if (touchPiano instanceof HorizontalScrollChild) {
                scrollChild = ((HorizontalScrollChild)touchPiano);
            }
        }

        float scrollPercentage = getSavedScrollPosition();

        TouchPiano piano;
        if ((piano = touchPiano) == null) {
            return;
        }

        if (scrollChild == null) {
            return;
        }

        // The default location is to aim the center to the scrollChild width center.
        int center = (int)(scrollPercentage * scrollChild.getScrollChildWidth());
        // The saved fraction marks the viewport centre, so half the viewport width is subtracted.
        // For example, a fraction of 0.5, a child width of 2000 and a viewport of 800 give a
        // centre of 1000 and a scrollX of 600.
        int newScrollX = (int)(center - scrollChild.getScrollViewWidth() * 0.5);
        

        scrollChild.scrollTo(newScrollX, 0);

        // Mark the scrollBar ready as well
        ScrollBarPiano scrollBarPiano = (ScrollBarPiano)fragmentView.findViewById(AppResources.Id.scroll_bar_piano);
        if (scrollBarPiano != null) {
            scrollBarPiano.setPianoIsReady(true);
        }

        // The listener is added once per fragment instance, so repeated restores do not stack
        // listeners. After the first restore, every scroll saves the position.
        if (!initialScrollDone) {
            initialScrollDone = true;

            // Add scroll listener to node.
            scrollChild.addScrollListener(new ScrollListener() {
                @Override
                public void onScrollChanged() {
                    saveCurrentScrollPosition();
                }
            });
        }
    }

    /**
     * Becomes true after the first successful restore and never goes back to false.
     */
    private boolean initialScrollDone;

    /** Sets the scroll position that is next on returning to the fragment. */
    public final void saveCurrentScrollPosition() {
        final View fragmentView = getView();

        if (fragmentView == null) {
            return;
        }

        HorizontalScrollChild scrollChild = ((HorizontalScrollChild)fragmentView.findViewById(AppResources.Id.piano_scroll_view));
        if (scrollChild == null) {
            if (touchPiano instanceof HorizontalScrollChild) {
                scrollChild = ((HorizontalScrollChild)touchPiano);
            }
        }

        if (scrollChild != null) {
            // This is the inverse of scrollToSavedPosition. For example, a left edge of 600, a
            // viewport of 800 and a child width of 2000 give a centre of 1000, stored as 0.5.
            int leftScrollX = scrollChild.getActualScrollX();

            // Save the centerPosition to preference...
            float center = (float)(leftScrollX + (scrollChild.getScrollViewWidth() * 0.5));
            float centerPercentage = center / scrollChild.getScrollChildWidth();

            // A zero-width child gives 0/0 = NaN, or infinity with a non-zero centre. Such a value
            // is dropped and the earlier saved position stays.
            if (Float.isNaN(centerPercentage) || Float.isInfinite(centerPercentage)) return;

            saveScrollPosition(centerPercentage);
        }
    }


    
    // =====================================================================================================================================
    // LIFECYCLE
    // =====================================================================================================================================

    @Override
    public void onResume() {
        super.onResume();

        // Scroll and note input are restored here, mirroring onPause. The sampler is retuned
        // because the playback setting may have changed while the fragment was paused.
        scrollWhenReady(touchPiano);
        if (PianoSettings.deviceManager != null) {
            PianoSettings.deviceManager.registerListener(touchPiano.getNoteInputListener());
        }

        if (sampler != null) {
            sampler.tune(preferences.getPlaybackSetting());
        }
    }

    /**
     * Passed to SamplerFactory with every sampler it creates.
     */
    private AddonLoader audioSettings = KoinJavaComponent.get(AddonLoader.class);

    /**
     * Fully tears down the old sampler (stop, release, unregister the listener) before it builds a
     * new one for the current note range and instruments.
     */
    private void rebuildSampler() {    
        Reporter.init();
        // Builds the notes the sampler loads, from lowestNote up to highestNote.
        ArrayList<Note> nr = NoteRangeBuilder.buildRange(lowestNote, highestNote);

        if (sampler != null) {
            sampler.stopAll();
            sampler.release();
            if (PianoSettings.deviceManager != null) {
                PianoSettings.deviceManager.unregisterListener(touchPiano.getNoteInputListener());
            }

            // Clearing the field means that an early return below leaves no released sampler
            // behind.
            sampler = null;
        }

        // Reloading picks up any preference changes before the tune call below reads the playback
        // setting.
        preferences.reload();

        Context context = getContext();

        // Make sure this fragment still exists.
        if (context == null)
            return;

        // The instruments go in as a two-element array, primary then secondary.
        sampler = SamplerFactory.create(context, nr, new int[] {primaryInstrument, secondaryInstrument}, audioSettings);

        // When creation fails, the message depends on whether the native library loaded. The CPU
        // ABI is formatted into the native-library text.
        if (sampler == null) {
            String message;

            if (!PelroFen.isLoaded()) {
                message = String.format(getString(AppResources.StringResources.native_library_error), Build.CPU_ABI);
                message += "\n\n";
                message += String.format(getString(AppResources.StringResources.native_library_error_details), Build.CPU_ABI);

                Lifecycle.start();
            } else {
                message = getString(AppResources.StringResources.sampler_error)
                + " " + getString(AppResources.StringResources.sampler_error_details)
                + " " + getString(AppResources.StringResources.sampler_error_hint);
                Lifecycle.start();
            }

            // The dialog cannot be cancelled, so its only button, which finishes the activity, is
            // the way out.
            AlertDialog.Builder ad = new AlertDialog.Builder(getContext());

            ad
            .setTitle(AppResources.StringResources.error_title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(AppResources.StringResources.quit, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    KeyboardFragment.this.getActivity().finish();
                }
            })
            .show();
        } else {

            // Initialize and set event listener.
            SamplerListener listener = new SamplerListener(){
                @Override
                public final void onSustainChanged(boolean sustain) { 
                    if (host != null) {
                        host.onSustainChanged(sustain);
                    }
                }

                @Override
                public final void onNoteOff(int note, int slot) {
                    if (host != null) {
                            host.onNoteReleased(slot, note);
                    }
                }

                @Override
                public final void onNoteOn(int note, int slot, float velocity, boolean hold) {
                    if (host != null) {
                            host.onNoteEvent(slot, note, velocity, hold);
                    }
                }
            };
            // The host callbacks take the slot first and the note second, the reverse of the
            // sampler listener's argument order.
            sampler.setListener(listener);

            // Registered again after every rebuild, because tearing down the old sampler above
            // unregisters the listener.
            if (PianoSettings.deviceManager != null) {
                PianoSettings.deviceManager.registerListener(touchPiano.getNoteInputListener());
            }
            if (sampler != null) {
                sampler.tune(preferences.getPlaybackSetting());
            }
        }
    }

    @Override
    public void onDestroy() {
        if (executor != null) {
            executor.shutdown();
        }

        // Same teardown as in rebuildSampler: stop the notes, release the sampler, then unregister
        // the note input listener.
        if (sampler != null) {
            sampler.stopAll();
            sampler.release();

            if (PianoSettings.deviceManager != null) {
                PianoSettings.deviceManager.unregisterListener(touchPiano.getNoteInputListener());
            }
        }

        super.onDestroy();
    }

    @Override
    public final int getNumberOfKeys() {
        // Zero when no piano is attached yet.
        final int numberOfKeys;
        if (touchPiano != null) {
            numberOfKeys = touchPiano.getNumberOfKeys();
        } else {
            numberOfKeys = 0;
        }

        return numberOfKeys;
    }

    @Override
    public void onKeysChanged(int slot, int note, boolean pressed) {}

    /** Sounds (or stops) a note on one sampler slot, as a played recording asks. */
    @Override
    public void playNote(final int channel, final int note, final boolean pressed) {
        // The sampler is read into a local at queue time, like in KeyEventListener. Playback
        // always uses full velocity 1.0 and no bend, and the note is not transposed.
        final Sampler sampler = this.sampler;
        if (sampler == null || executor == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (pressed) {
                    sampler.noteOn(channel, note, 1.0f, false);
                } else {
                    sampler.noteOff(channel, note);
                }
            }
        });
    }

    @Override
    public void onSoundStarted() {}

    @Override
    public void onSoundStopped() {}
}
