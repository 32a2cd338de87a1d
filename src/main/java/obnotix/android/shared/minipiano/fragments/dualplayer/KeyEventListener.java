/*
 * Turns piano key events into sampler calls and visual updates for the keyboard fragment. On each
 * press or release, a KeyedTask is queued on the fragment's executor. That task looks up the key's
 * target, adds the transpose preference to the note number, and sends noteOn or noteOff to slots 0
 * and 1 for an Empty target, or to the one slot of a single target. After queuing, the same call
 * tells the fragment on the calling thread which slots changed, through onKeysChanged. Sustain
 * changes go through the same executor, which the fragment creates before it installs this
 * listener.
 */
package obnotix.android.shared.minipiano.fragments.dualplayer;

import obnotix.android.shared.KeyedTask;
import obnotix.android.shared.di.Reporter;
import obnotix.android.shared.visualpiano.abstracts.PianoKey;
import obnotix.music.theory.Note;
import audio.sampler.engine.core.api.playback.Sampler;

final class KeyEventListener
implements obnotix.android.shared.visualpiano.abstracts.KeyEventListener 
{
    /**
     * The owning fragment, whose sampler, executor, preferences and getKeyTarget are read on every
     * event.
     */
    final KeyboardFragment fragment;

    KeyEventListener(KeyboardFragment fragment) {
        this.fragment = fragment;
    }
 
    @Override
    public final void onKeyReleased(PianoKey pianoKey) {
        // Ignore events that contain null for piano key.
        if (pianoKey == null) {
            return;
        }

        // First lets send message to sampler.
        final Sampler sampler = fragment.sampler;
        // The sampler is read into a local before queuing, so the task uses the one present at
        // release time even if rebuildSampler replaces the field before the task runs.
        fragment.executor.execute(new KeyedTask<PianoKey>(pianoKey) {
            @Override
            public final void run() {
                try {
                Note note = key.getNote();
                // The target is looked up inside the task, so it reflects the fragment's state
                // when the task runs, not when the key was released.
                KeyTarget keyTarget = fragment.getKeyTarget(key);

                boolean eventSent = false;

                if (sampler != null && keyTarget != null) {
                    // Only the sound is transposed. For example, note 60 with a transpose of -2
                    // reaches the sampler as 58, while the visual update below still uses 60.
                    int mtNote = note.getNoteNumber() + fragment.preferences.getTranspose();

                    if (keyTarget instanceof KeyTarget.Empty) {
                        sampler.noteOff(0, mtNote);
                        sampler.noteOff(1, mtNote);
                    } else if (keyTarget instanceof KeyTarget.KeyTargetSingle) {
                        // Play with the selected index
                        sampler.noteOff(((KeyTarget.KeyTargetSingle)keyTarget).getIndex(), mtNote);
                    }

                    // This is set whenever a sampler and a target exist, even for a target that is
                    // neither Empty nor single and so made no call.
                    eventSent = true;
                }

                if (!eventSent) {
                    Reporter.init();
                }

                } catch (Exception e) {
                    // Anything thrown by the lookups or the sampler is printed and logged here, so
                    // it does not propagate out of the task's run method.
                    e.printStackTrace();
                    Reporter.logThrowable(e);
                }
            }
        });




        // Next, lets update our visuals

        KeyTarget keyTarget = fragment.getKeyTarget(pianoKey);
        // The visual update runs on the calling thread and may come before the queued sampler
        // call. A null target, or a target of another type, updates nothing.
        if (keyTarget instanceof KeyTarget.Empty) {
            // The last argument is false for a release. onKeyPressed passes true for the same indices.
            fragment.onKeysChanged(0, pianoKey.getNote().getNoteNumber(), false);
            fragment.onKeysChanged(1, pianoKey.getNote().getNoteNumber(), false);
        } else

        if (keyTarget instanceof KeyTarget.KeyTargetSingle) {
            fragment.onKeysChanged(((KeyTarget.KeyTargetSingle)keyTarget).getIndex(), pianoKey.getNote().getNoteNumber(), false);
        }



    }
     
    @Override
    public final void onKeyPressed(PianoKey pianoKey, final float velocity, final boolean partialBend) {
        // Ignore events that contain null for piano key.
        if (pianoKey == null) {
            return;
        }

        // First lets send message to sampler.
        final Sampler sampler = fragment.sampler;
        fragment.executor.execute(new KeyedTask<PianoKey>(pianoKey) {
            @Override
            public final void run() {
                try {
                // Same structure as the release task, with velocity and partialBend passed through
                // unchanged.
                Note note = key.getNote();

                KeyTarget keyTarget = fragment.getKeyTarget(key);
                boolean eventSent = false;

                if (sampler != null && keyTarget != null) {
                    // For example, with a transpose of 12, note 48 sounds as 60.
                    int mtNote = note.getNoteNumber() + fragment.preferences.getTranspose();

                    // Same routing as onKeyReleased: an Empty target plays on both indices, a
                    // single target only on its own.
                    if (keyTarget instanceof KeyTarget.Empty) {
                        sampler.noteOn(0, mtNote, velocity, partialBend);
                        sampler.noteOn(1, mtNote, velocity, partialBend);
                    } else if (keyTarget instanceof KeyTarget.KeyTargetSingle) {
                        // Play with the selected index
                        sampler.noteOn(((KeyTarget.KeyTargetSingle)keyTarget).getIndex(), mtNote, velocity, partialBend);
                    }

                    eventSent = true;
                }

                if (!eventSent) {
                    Reporter.init();
                }

                } catch (Exception e) {
                    e.printStackTrace();
                    Reporter.logThrowable(e);
                }



            }
        });

        // Next, lets update our visuals

        KeyTarget keyTarget = fragment.getKeyTarget(pianoKey);
        // The last argument is true for a press, matching the false sent for the same slots on
        // release.
        if (keyTarget instanceof KeyTarget.Empty) {
            fragment.onKeysChanged(0, pianoKey.getNote().getNoteNumber(), true);
            fragment.onKeysChanged(1, pianoKey.getNote().getNoteNumber(), true);
        } else

        if (keyTarget instanceof KeyTarget.KeyTargetSingle) {
            fragment.onKeysChanged(((KeyTarget.KeyTargetSingle)keyTarget).getIndex(), pianoKey.getNote().getNoteNumber(), true);
        }
    }
         
    @Override
    public final void onSustainChanged(final boolean sustainOn) {
        // Unlike the note tasks, this reads fragment.sampler when the task runs, so a rebuilt
        // sampler receives the sustain state.
        fragment.executor.execute(new KeyedTask<Boolean>(sustainOn) {
            @Override
            public final void run() {

                if (fragment.sampler != null)
                    fragment.sampler.setSustain(key);
            }
        });

    }
}
