// Stand-in for the MIDI file library's channel event (com.leff_shadowed.midi): members the app calls.
package com.leff_shadowed.midi.event;

/**
 * A channel voice message: type is the status high nibble (0x80..0xE0).
 */
public class ChannelEvent extends MidiEvent {

    protected final int mType;
    protected final int mChannel;
    protected final int mValue1;
    protected final int mValue2;

    protected ChannelEvent(long tick, int type, int channel, int value1, int value2) {
        super(tick);
        mType = type;
        mChannel = channel;
        mValue1 = value1;
        mValue2 = value2;
    }

    /**
     * Aftertouch and pitch bend fall to a plain ChannelEvent in this stub, while the library
     * builds its NoteAftertouch, ChannelAftertouch and PitchBend subclasses for them.
     */
    static ChannelEvent create(long tick, int type, int channel, int value1, int value2) {
        switch (type) {
            case 0x90: return new NoteOn(tick, channel, value1, value2);
            case 0x80: return new NoteOff(tick, channel, value1, value2);
            case 0xB0: return new Controller(tick, channel, value1, value2);
            case 0xC0: return new ProgramChange(tick, channel, value1);
            default: return new ChannelEvent(tick, type, channel, value1, value2);
        }
    }

    public int getType() {
        return mType;
    }

    public int getChannel() {
        return mChannel;
    }

    public int getValue1() {
        return mValue1;
    }

    public int getValue2() {
        return mValue2;
    }
}
