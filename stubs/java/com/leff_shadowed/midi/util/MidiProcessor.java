// Stand-in for the MIDI file library's real-time processor (com.leff_shadowed.midi): members the app
// calls.
package com.leff_shadowed.midi.util;

import com.leff_shadowed.midi.MidiFile;
import com.leff_shadowed.midi.MidiTrack;
import com.leff_shadowed.midi.event.MidiEvent;
import com.leff_shadowed.midi.event.meta.Tempo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays a MidiFile in real time on its own thread, handing each event to the listeners registered
 * for its class. onStop(true) follows the last event; stop() ends the thread early and the thread
 * then calls onStop(false).
 */
public class MidiProcessor {

    private static final int DEFAULT_MPQN = 500000;

    private final MidiFile mMidiFile;
    private final List<MidiEvent> mEvents = new ArrayList<>();
    private final List<Object[]> mListeners = new ArrayList<>();
    private final Object mLock = new Object();
    private int mPosition;
    private volatile boolean mRunning;
    private Thread mThread;

    public MidiProcessor(MidiFile midiFile) {
        mMidiFile = midiFile;
        for (MidiTrack track : midiFile.getTracks()) mEvents.addAll(track.getEvents());
        Collections.sort(mEvents);
    }

    public void registerEventListener(MidiEventListener listener, Class<? extends MidiEvent> type) {
        synchronized (mListeners) {
            mListeners.add(new Object[]{listener, type});
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void reset() {
        stop();
        mPosition = 0;
    }

    public void start() {
        synchronized (mLock) {
            if (mRunning) return;
            mRunning = true;
        }
        final boolean fromBeginning = mPosition == 0;
        mThread = new Thread(() -> process(fromBeginning), "MidiProcessor");
        mThread.start();
    }

    public void stop() {
        synchronized (mLock) {
            mRunning = false;
            mLock.notifyAll();
        }
        Thread thread = mThread;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void process(boolean fromBeginning) {
        for (MidiEventListener l : listeners(null)) l.onStart(fromBeginning);
        // event times in ms from the file start, following tempo changes
        double[] times = new double[mEvents.size()];
        int mpqn = DEFAULT_MPQN;
        long lastTick = 0;
        double ms = 0;
        for (int i = 0; i < mEvents.size(); i++) {
            MidiEvent e = mEvents.get(i);
            ms += MidiUtil.ticksToMs(e.getTick() - lastTick, mpqn, mMidiFile.getResolution());
            lastTick = e.getTick();
            times[i] = ms;
            if (e instanceof Tempo) mpqn = ((Tempo) e).getMpqn();
        }
        long offset = mPosition < times.length ? (long) times[mPosition] : 0;
        long startTime = System.currentTimeMillis() - offset;
        boolean finished = true;
        while (mPosition < mEvents.size()) {
            synchronized (mLock) {
                long wait;
                while (mRunning && (wait = startTime + (long) times[mPosition] - System.currentTimeMillis()) > 0) {
                    try {
                        mLock.wait(wait);
                    } catch (InterruptedException e) {
                        mRunning = false;
                    }
                }
                if (!mRunning) {
                    finished = false;
                    break;
                }
            }
            MidiEvent event = mEvents.get(mPosition++);
            for (MidiEventListener l : listeners(event)) l.onEvent(event, (long) times[mPosition - 1]);
        }
        if (finished) mPosition = 0;
        mRunning = false;
        for (MidiEventListener l : listeners(null)) l.onStop(finished);
    }

    private List<MidiEventListener> listeners(MidiEvent event) {
        List<MidiEventListener> result = new ArrayList<>();
        synchronized (mListeners) {
            for (Object[] pair : mListeners) {
                MidiEventListener l = (MidiEventListener) pair[0];
                if (event == null) {
                    if (!result.contains(l)) result.add(l);
                } else if (((Class<?>) pair[1]).isInstance(event)) {
                    result.add(l);
                }
            }
        }
        return result;
    }
}
