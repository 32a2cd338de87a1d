/*
 * Immutable holder for one statsd metric: timestamp, bucket name, tag map, event type and an
 * optional numeric value. equals, hashCode and toString cover all five fields in the style of a
 * Kotlin data class.
 */
package obnotix.android.shared.statsd.event;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import obnotix.android.shared.diagnostics.statsd.AnalyticsTracker;

public final class StatsdEvent {

    private final long timeStampMillis;
    private final String bucket;
    private final Map<String, String> tags;
    private final AnalyticsTracker.StatsdEventType type;
    private final Long value;

    public StatsdEvent(long timeStampMillis, String bucket, Map<String, String> tags, AnalyticsTracker.StatsdEventType type, Long value) {
        // Throws if bucket, tags or type is null. value alone may be null.
        Intrinsics.checkNotNullParameter(bucket, "");
        Intrinsics.checkNotNullParameter(tags, "");
        Intrinsics.checkNotNullParameter(type, "");
        this.timeStampMillis = timeStampMillis;
        this.bucket = bucket;
        // The map is stored as given, so changes made through the caller's reference alter equals
        // and hashCode results.
        this.tags = tags;
        this.type = type;
        this.value = value;
    }

    public final long getTimeStampMillis() {
        return timeStampMillis;
    }

    public final String getBucket() {
        return bucket;
    }

    public final Map<String, String> getTags() {
        return tags;
    }

    public final AnalyticsTracker.StatsdEventType getType() {
        return type;
    }

    public final Long getValue() {
        return value;
    }

    public final boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof StatsdEvent)) return false;
        StatsdEvent that = (StatsdEvent) other;
        if (this.timeStampMillis != that.timeStampMillis) return false;
        if (!Intrinsics.areEqual(this.bucket, that.bucket)) return false;
        if (!Intrinsics.areEqual(this.tags, that.tags)) return false;
        // type is compared with !=, which means by identity.
        if (this.type != that.type) return false;
        if (!Intrinsics.areEqual(this.value, that.value)) return false;
        return true;
    }

    public final int hashCode() {
        // Uses the usual 31-multiplier combination in field order, with a null value contributing
        // 0.
        int result = Long.hashCode(this.timeStampMillis);
        result = 31 * result + this.bucket.hashCode();
        result = 31 * result + this.tags.hashCode();
        result = 31 * result + this.type.hashCode();
        result = 31 * result + (this.value == null ? 0 : this.value.hashCode());
        return result;
    }

    public final String toString() {
        final long timeMillis = this.timeStampMillis;
        final String bucketName = this.bucket;
        final Map<String, String> tagMap = this.tags;
        final AnalyticsTracker.StatsdEventType eventType = this.type;
        final Long metricValue = this.value;
        // Example output: StatsdEvent(timeStampMillis=5, bucket=b, tags={}, type=<type>,
        // value=null).
        return "StatsdEvent(timeStampMillis=" + timeMillis + ", bucket=" + bucketName + ", tags=" + tagMap + ", type=" + eventType + ", value=" + metricValue + ")";
    }

}
