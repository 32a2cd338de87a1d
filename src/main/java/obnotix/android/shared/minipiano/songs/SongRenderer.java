/*
 * Turns a MIDI file into timed note bars on a View and plays them. setSong merges all tracks,
 * converts ticks to milliseconds through the tempo events and stores each note as a Bar in start
 * order. play posts the frame Runnable, which moves the song clock by elapsed uptime times speed.
 * advance then turns due bars on and finished ones off through sound, which drives both the
 * sampler and the piano keys. onDraw and the offline draw share drawBars, which maps the next
 * VISIBLE_MS of bars onto the view's height.
 */
package obnotix.android.shared.minipiano.songs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.leff_shadowed.midi.MidiFile;
import com.leff_shadowed.midi.MidiTrack;
import com.leff_shadowed.midi.event.MidiEvent;
import com.leff_shadowed.midi.event.NoteOff;
import com.leff_shadowed.midi.event.NoteOn;
import com.leff_shadowed.midi.event.meta.Tempo;
import com.leff_shadowed.midi.util.MidiUtil;

import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.addon.AddonLoader;
import app.midi.InstrumentScanner;
import app.midi.MidiChannel;
import audio.sampler.engine.core.api.SamplerFactory;
import audio.sampler.engine.core.api.playback.Sampler;
import obnotix.android.shared.minipiano.visualisation.AutoScrollView;
import obnotix.android.shared.minipiano.visualisation.MultiOctavePianoCustomFitted;
import obnotix.android.shared.visualpiano.KeyboardLayout;
import obnotix.android.shared.visualpiano.abstracts.PianoKey;
import obnotix.music.harmony.NoteRangeBuilder;
import obnotix.music.theory.Note;

/**
 * Shows a song's notes as bars falling onto the piano below and plays them: at their time each note
 * sounds on the renderer's own sampler and its key lights. The song's clock runs at the set speed.
 */
public class SongRenderer extends View {

    /** Told of a tap while no song is loaded. */
    public interface OnNoSongClickListener {
        /**
         * Called from the click listener set in the constructor, and only while hasSong is false.
         */
        void onNoSongClick(SongRenderer renderer);
    }

    // how much of the song the view shows above the keys
    private static final double VISIBLE_MS = 3000;
    /**
     * Microseconds per quarter note, the MIDI default, used for ticks before the first Tempo
     * event.
     */
    private static final int DEFAULT_MPQN = 500000;
    /**
     * Delay between frames, so the clock steps at most about 62 times a second.
     */
    private static final long FRAME_MS = 16;

    /** One note of the song, in milliseconds from its start. */
    private static final class Bar {
        final int channel;
        final int note;
        final float velocity;
        final double startMs;
        /**
         * Starts equal to startMs. It is set when a note-off, a repeated note-on of the same key
         * or the song's end closes the note.
         */
        double endMs;

        Bar(int channel, int note, float velocity, double startMs) {
            this.channel = channel;
            this.note = note;
            this.velocity = velocity;
            this.startMs = startMs;
            this.endMs = startMs;
        }
    }

    /**
     * Every note of the loaded song. nextBar indexes the first one advance has not reached yet.
     */
    private final List<Bar> bars = new ArrayList<>();
    /**
     * Bars turned on and not yet off. pause and the song's end turn all of them off.
     */
    private final List<Bar> sounding = new ArrayList<>();
    private final Paint whiteBarPaint = new Paint();
    private final Paint blackBarPaint = new Paint();
    private final Rect barRect = new Rect();
    private MidiFile song;
    private double lengthMs;
    /**
     * Sampler instrument pair: index 0 serves MIDI channel 0 and index 1 serves every other
     * channel. setSong replaces it from the song's programs.
     */
    private int[] instruments = {1001, 1001};
    private MultiOctavePianoCustomFitted piano;
    private AutoScrollView scrollView;
    private Sampler player;
    private float speed = 1f;
    private double positionMs;
    private int nextBar;
    /**
     * Uptime of the previous frame. play resets it so that time spent paused is not counted.
     */
    private long lastFrame;
    private boolean playing;
    private boolean disableRendering;
    /**
     * Bottom edge used by draw(Canvas, KeyboardLayout).
     */
    private int offlineTop = -1;
    private OnNoSongClickListener noSongClickListener;

    /**
     * Each run moves the clock by the wall time since the last run, scaled by speed. For example,
     * 32 ms at speed 0.5 advances the song by 16 ms. The runnable reposts itself only while
     * playing, so an advance that reaches the end stops the loop.
     */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!playing) return;
            long now = SystemClock.uptimeMillis();
            advance((now - lastFrame) * (double) speed);
            lastFrame = now;
            invalidate();
            if (playing) postDelayed(this, FRAME_MS);
        }
    };

    public SongRenderer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        whiteBarPaint.setColor(Color.parseColor("#FF9900"));
        blackBarPaint.setColor(Color.parseColor("#B36B00"));
        // Once a song is loaded, a tap does nothing here.
        setOnClickListener(v -> {
            if (!hasSong() && noSongClickListener != null) noSongClickListener.onNoSongClick(this);
        });
    }

    public void setup(MultiOctavePianoCustomFitted piano, AutoScrollView scrollView) {
        this.piano = piano;
        this.scrollView = scrollView;
        // Redraws on every scroll because the bars' x positions follow the piano's scroll offset.
        scrollView.addScrollListener(this::postInvalidate);
    }

    /** Draws without a piano view: the bars end at top, across width. */
    public void setupOffline(int top, int width) {
        this.offlineTop = top;
    }

    public void setOnNoSongClickListener(OnNoSongClickListener listener) {
        this.noSongClickListener = listener;
    }

    public boolean hasSong() {
        return song != null;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Rate of the song's clock: 1 is the written tempo. */
    public void setSpeed(float speed) {
        // Read on each frame, so a change applies from the next frame and keeps the position
        // already reached.
        this.speed = speed;
    }

    public void setDisableRendering(boolean disable) {
        this.disableRendering = disable;
        if (!disable) postInvalidate();
    }

    /** Loads a song, stopped at its start. */
    public void setSong(MidiFile midiFile) {
        // Stops first so that no note of the old song keeps sounding and the frame loop never
        // walks the new bars from an old index.
        stopPlayback();
        bars.clear();
        // Guards the tick conversion against a zero resolution.
        int resolution = Math.max(1, midiFile.getResolution());
        List<MidiEvent> events = new ArrayList<>();
        for (MidiTrack track : midiFile.getTracks()) events.addAll(track.getEvents());
        // Merges all tracks into one timeline. The running time below needs the events in tick
        // order.
        Collections.sort(events);
        // open notes by channel and key, closed by the next note-off (or note-on of velocity 0)
        Bar[] open = new Bar[16 * 128];
        int mpqn = DEFAULT_MPQN;
        long lastTick = 0;
        double ms = 0;
        for (MidiEvent event : events) {
            // The gap up to this event is timed with the tempo in force before it, so a Tempo
            // event affects only later ticks.
            ms += MidiUtil.ticksToMs(event.getTick() - lastTick, mpqn, resolution);
            lastTick = event.getTick();
            if (event instanceof Tempo) {
                mpqn = ((Tempo) event).getMpqn();
            } else if (event instanceof NoteOn && ((NoteOn) event).getVelocity() > 0) {
                NoteOn on = (NoteOn) event;
                // Example: channel 2, key 60 gives slot 2*128+60 = 316.
                int slot = (on.getChannel() & 15) * 128 + (on.getNoteValue() & 127);
                // A second note-on of a key that is still open ends the earlier bar at this
                // moment.
                if (open[slot] != null) open[slot].endMs = ms;
                // Velocity is scaled to 0..1, so 127 becomes 1.0 and 64 about 0.5.
                Bar bar = new Bar(on.getChannel(), on.getNoteValue(), on.getVelocity() / 127f, ms);
                open[slot] = bar;
                bars.add(bar);
            } else if (event instanceof NoteOn || event instanceof NoteOff) {
                int channel = event instanceof NoteOn ? ((NoteOn) event).getChannel() : ((NoteOff) event).getChannel();
                int note = event instanceof NoteOn ? ((NoteOn) event).getNoteValue() : ((NoteOff) event).getNoteValue();
                int slot = (channel & 15) * 128 + (note & 127);
                if (open[slot] != null) {
                    open[slot].endMs = ms;
                    open[slot] = null;
                }
            }
        }
        // Notes that were never closed last until the song's final event.
        for (Bar bar : open) {
            if (bar != null) bar.endMs = ms;
        }
        // The song ends at its last event, even if that event is not a note.
        lengthMs = ms;

        // the song's first two instruments, as the synth player picks them
        List<Integer> programs = new ArrayList<>();
        for (MidiChannel channel : new InstrumentScanner(midiFile).getChannels()) programs.add(channel.getProgram());
        if (!programs.isEmpty()) {
            // With only one channel, both sampler slots get that channel's program.
            instruments = new int[]{programs.get(0), programs.get(programs.size() > 1 ? 1 : 0)};
        }
        // The old sampler was built for the previous instruments, so it is dropped here.
        // createPlayer builds a new one on the next play.
        if (player != null) {
            player.release();
            player = null;
        }
        song = midiFile;
        positionMs = 0;
        nextBar = 0;
        postInvalidate();
    }

    /** Makes the sampler the song plays on, if there is none yet. */
    public void createPlayer() {
        if (player == null) {
            // Covers A0 to C8, the 88-key piano range.
            ArrayList<Note> keys = NoteRangeBuilder.buildRange(Note.parse("A0"), Note.parse("C8"));
            player = SamplerFactory.create(getContext(), keys, instruments, KoinJavaComponent.get(AddonLoader.class));
        }
    }

    /** Plays from where the song stopped, or from its start once it has ended. */
    public void play() {
        // Does nothing without a song or while already playing.
        if (song == null || playing) return;
        createPlayer();
        // A song that has run to its end restarts from zero.
        if (positionMs >= lengthMs) {
            positionMs = 0;
            nextBar = 0;
        }
        playing = true;
        lastFrame = SystemClock.uptimeMillis();
        // Removes any queued frame so that only one loop runs.
        removeCallbacks(frame);
        postDelayed(frame, FRAME_MS);
    }

    /** Stops where the song is; play() goes on from there. */
    public void pause() {
        playing = false;
        removeCallbacks(frame);
        // Turns off sounding notes so none hang while paused. They do not sound again on resume,
        // because advance only starts bars whose start it crosses.
        releaseSounding();
    }

    /** Stops and goes back to the song's start. */
    public void stopPlayback() {
        pause();
        positionMs = 0;
        nextBar = 0;
        postInvalidate();
    }

    /**
     * Also frees the sampler. A later play builds a new one.
     */
    public void release() {
        stopPlayback();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Turns notes off before turning any on, so a key struck again ends its old bar first. A bar
     * that starts and ends within one step still moves nextBar on but never sounds. For example,
     * stepping from 1000 to 1016 skips a bar running from 1002 to 1008.
     */
    private void advance(double ms) {
        positionMs += ms;
        for (Iterator<Bar> it = sounding.iterator(); it.hasNext(); ) {
            Bar bar = it.next();
            if (bar.endMs <= positionMs) {
                it.remove();
                sound(bar, false);
            }
        }
        while (nextBar < bars.size() && bars.get(nextBar).startMs <= positionMs) {
            Bar bar = bars.get(nextBar++);
            if (bar.endMs > positionMs) {
                sounding.add(bar);
                sound(bar, true);
            }
        }
        // Reaching lengthMs stops playback, so the frame runnable does not repost. The position
        // stays past the end until play or stopPlayback resets it.
        if (positionMs >= lengthMs) {
            playing = false;
            releaseSounding();
        }
    }

    private void sound(Bar bar, boolean on) {
        if (player != null) {
            // MIDI channel 0 plays on sampler channel 0 and every other channel on 1, matching the
            // two entries of instruments.
            if (on) player.noteOn(bar.channel == 0 ? 0 : 1, bar.note, bar.velocity, false);
            else player.noteOff(bar.channel == 0 ? 0 : 1, bar.note);
        }
        if (piano != null) {
            // Notes outside the piano's keys return null: they still sound, but no key lights.
            PianoKey key = piano.getKeyAt(0, bar.note);
            if (key != null) {
                piano.setKeyState(0, key, on);
                piano.postInvalidate();
            }
        }
    }

    private void releaseSounding() {
        for (Bar bar : new ArrayList<>(sounding)) sound(bar, false);
        sounding.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a piano view nothing is drawn here. The offline path is draw(Canvas,
        // KeyboardLayout).
        if (disableRendering || song == null || piano == null) return;
        int scrollX = scrollView != null ? scrollView.getScrollX() : 0;
        // Bars end at this view's bottom edge.
        drawBars(canvas, getHeight(), note -> {
            PianoKey key = piano.getKeyAt(0, note);
            if (key == null) return null;
            // Copies the key rect so that the offset does not move the key itself. It then shifts
            // the rect from piano coordinates to this view by the piano's left minus the scroll.
            Rect r = new Rect(key.getKeyRect());
            r.offset(piano.getLeft() - scrollX, 0);
            return r;
        });
    }

    /** Draws the bars of the song's start above the given keyboard, as set by setupOffline. */
    public void draw(Canvas canvas, KeyboardLayout keyboard) {
        if (song == null || keyboard == null) return;
        // Returns early until setupOffline has given a positive bottom, because drawBars skips a
        // bottom of 0 or less.
        drawBars(canvas, offlineTop, note -> {
            PianoKey key = keyboard.getKeyManager().getKeyByNote(note);
            return key != null ? key.getKeyRect() : null;
        });
    }

    private interface KeyRects {
        Rect rectFor(int note);
    }

    /**
     * The bottom edge is the current position and the top edge is VISIBLE_MS ahead. Bars that have
     * already ended are skipped, and the loop stops at the first bar starting past the window,
     * which works because bars are in start order.
     */
    private void drawBars(Canvas canvas, int bottom, KeyRects keyRects) {
        if (bottom <= 0) return;
        for (Bar bar : bars) {
            if (bar.endMs < positionMs) continue;
            if (bar.startMs > positionMs + VISIBLE_MS) break;
            Rect key = keyRects.rectFor(bar.note);
            if (key == null) continue;
            // Example: with bottom 600, a bar starting 1500 ms ahead gets yBottom 600 - 0.5*600 =
            // 300. An end beyond the window gives a negative yTop, which is clamped to 0 below.
            int yBottom = (int) (bottom - (bar.startMs - positionMs) / VISIBLE_MS * bottom);
            int yTop = (int) (bottom - (bar.endMs - positionMs) / VISIBLE_MS * bottom);
            // Insets by 2 px on each side so that bars on neighbouring keys stay apart.
            barRect.set(key.left + 2, Math.max(0, yTop), key.right - 2, Math.min(bottom, yBottom));
            canvas.drawRect(barRect, isBlack(bar.note) ? blackBarPaint : whiteBarPaint);
        }
    }

    /**
     * Uses the pitch class with C as 0, so C#, D#, F#, G# and A# count as black.
     */
    private static boolean isBlack(int note) {
        switch (note % 12) {
            case 1: case 3: case 6: case 8: case 10:
                return true;
            default:
                return false;
        }
    }
}
