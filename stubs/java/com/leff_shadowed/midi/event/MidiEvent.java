// Stand-in for the MIDI file library's event base class (com.leff_shadowed.midi), which is not served
// by any repository here: only the members the app calls, written from its callers.
package com.leff_shadowed.midi.event;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One event at an absolute tick. Events order by tick, then by creation, so events written at the
 * same tick keep the order they were made in.
 */
public abstract class MidiEvent implements Comparable<MidiEvent> {

    private static final AtomicLong COUNTER = new AtomicLong();
    /** The last channel status byte read by parseEvent, shared by all callers; -1 for none. */
    private static int sRunningStatus = -1;

    protected final long mTick;
    private final long mOrder = COUNTER.incrementAndGet();

    protected MidiEvent(long tick) {
        mTick = tick;
    }

    public long getTick() {
        return mTick;
    }

    @Override
    public int compareTo(MidiEvent other) {
        if (mTick != other.mTick) return mTick < other.mTick ? -1 : 1;
        return Long.compare(mOrder, other.mOrder);
    }

    /**
     * Reads one live MIDI message (status byte and its data bytes) from the stream. System
     * messages are read past and returned as a plain channel-less event.
     */
    public static MidiEvent parseEvent(long tick, long delta, InputStream in) throws IOException {
        // The delta argument is ignored here. The library stores it with the event.
        int status = in.read();
        if (status < 0) return null;
        int data1 = -1;
        if (status < 0x80) {
            // Running status: a message may leave out the status byte of the one before it.
            if (sRunningStatus < 0) throw new IOException("No status byte: " + status);
            data1 = status;
            status = sRunningStatus;
        }
        // Every byte from 0xF0 up is read as a live system message, so 0xFF is taken as a one-byte
        // real-time byte and 0xF0 data is skipped up to 0xF7. The library instead reads 0xFF as
        // the start of a meta event and reads system exclusive data by its length into an event.
        if (status >= 0xF0) {
            // Real-time bytes (0xF8 and up) leave the running status as it is; other system
            // messages end it.
            if (status < 0xF8) sRunningStatus = -1;
            if (status == 0xF0) {
                int b;
                do { b = in.read(); } while (b >= 0 && b != 0xF7);
            } else if (status == 0xF2) {
                in.read(); in.read();
            } else if (status == 0xF1 || status == 0xF3) {
                in.read();
            }
            return new ChannelEvent(tick, status, 0, 0, 0);
        }
        sRunningStatus = status;
        int type = status & 0xF0;
        int channel = status & 0x0F;
        if (data1 < 0) data1 = in.read();
        int data2 = (type == 0xC0 || type == 0xD0) ? 0 : in.read();
        if (data1 < 0 || data2 < 0) throw new IOException("Truncated message");
        return ChannelEvent.create(tick, type, channel, data1, data2);
    }
}
