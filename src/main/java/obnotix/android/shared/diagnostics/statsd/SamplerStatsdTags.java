/*
 * Immutable value that holds four audio-sampler tag strings, with value equality over all four of
 * them and toMap turning them into tag pairs. The constructor rejects nulls through Intrinsics,
 * which lets hashCode call hashCode on each field without null checks. Two instances built from
 * the same four strings are equal and hash alike, so they can serve as map keys or set members.
 */
package obnotix.android.shared.diagnostics.statsd;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class SamplerStatsdTags {

    private final String sampleRate;
    private final String bufferSize;
    private final String playerType;
    private final String audioApi;

    public final Map<String, String> toMap() {
        // Keys are fixed snake_case tag names, each mapped to its matching field; for example a
        // sampleRate of "48000" becomes samplerate=48000.
        return MapsKt.mapOf(new Pair<>("samplerate", this.sampleRate), new Pair<>("buffer_size", this.bufferSize), new Pair<>("player_type", this.playerType), new Pair<>("audio_api", this.audioApi));
    }

    public SamplerStatsdTags(final String sampleRate, final String bufferSize, final String playerType, final String audioApi) {
        super();

        Intrinsics.checkNotNullParameter(sampleRate, "");
        Intrinsics.checkNotNullParameter(bufferSize, "");
        Intrinsics.checkNotNullParameter(playerType, "");
        Intrinsics.checkNotNullParameter(audioApi, "");
        this.sampleRate = sampleRate;
        this.bufferSize = bufferSize;
        this.playerType = playerType;
        this.audioApi = audioApi;
    }

    @Override
    public boolean equals(final Object other) {
        // The identity check short-circuits the field comparisons when an object is compared with
        // itself.
        if (this == other) {
            return true;
        } else if (!(other instanceof SamplerStatsdTags)) {
            return false;
        } else {
            SamplerStatsdTags tags = (SamplerStatsdTags) other;
            if (!Intrinsics.areEqual(this.sampleRate, tags.sampleRate)) {
                return false;
            } else if (!Intrinsics.areEqual(this.bufferSize, tags.bufferSize)) {
                return false;
            } else if (!Intrinsics.areEqual(this.playerType, tags.playerType)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.audioApi, tags.audioApi);
            }
        }
    }

    @Override
    public int hashCode() {
        // Fields fold with multiplier 31 in declaration order, ((a*31+b)*31+c)*31+d, which keeps
        // it consistent with equals; int overflow just wraps.
        int result = this.sampleRate.hashCode();
        result = result * 31 + this.bufferSize.hashCode();
        result = result * 31 + this.playerType.hashCode();
        result = result * 31 + this.audioApi.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "SamplerStatsdTags(sampleRate=" + this.sampleRate + ", bufferSize=" + this.bufferSize + ", playerType=" + this.playerType + ", audioApi=" + this.audioApi + ")";
    }
}
