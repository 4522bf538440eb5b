package angry1980.audio.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.primitives.Longs;

import java.util.List;

/**
 * Immutable implementation of {@link TrackHash}.
 * <p>Use the builder to create immutable instances:
 * {@code ImmutableTrackHash.builder()}.
 */
public final class ImmutableTrackHash implements TrackHash {
  /**
   * Unlike Track, equality and hashCode here use all three attributes.
   */
  private final long trackId;
  private final int time;
  private final long hash;

  private ImmutableTrackHash(
      long trackId,
      int time,
      long hash) {
    this.trackId = trackId;
    this.time = time;
    this.hash = hash;
  }

  /**
   * @return The value of the {@code trackId} attribute
   */
  @Override
  public long getTrackId() {
    return trackId;
  }

  /**
   * @return The value of the {@code time} attribute
   */
  @Override
  public int getTime() {
    return time;
  }

  /**
   * @return The value of the {@code hash} attribute
   */
  @Override
  public long getHash() {
    return hash;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link TrackHash#getTrackId() trackId} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for trackId
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableTrackHash withTrackId(long value) {
    // Returns this when the value is unchanged, so callers must not rely on getting a new
    // instance.
    if (this.trackId == value) return this;
    long newValue = value;
    return new ImmutableTrackHash(newValue, this.time, this.hash);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link TrackHash#getTime() time} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for time
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableTrackHash withTime(int value) {
    if (this.time == value) return this;
    int newValue = value;
    return new ImmutableTrackHash(this.trackId, newValue, this.hash);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link TrackHash#getHash() hash} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for hash
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableTrackHash withHash(long value) {
    if (this.hash == value) return this;
    long newValue = value;
    return new ImmutableTrackHash(this.trackId, this.time, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableTrackHash} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableTrackHash
        && equalTo((ImmutableTrackHash) another);
  }

  private boolean equalTo(ImmutableTrackHash another) {
    // Every attribute takes part. Two hashes that differ only in time are unequal.
    return trackId == another.trackId
        && time == another.time
        && hash == another.hash;
  }

  /**
   * Computes a hash code from attributes: {@code trackId}, {@code time}, {@code hash}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Example: trackId 1, time 2, hash 3 gives 31*17+1 = 528, then 528*17+2 = 8978, then 8978*17+3
    // = 152629. Large values wrap on int overflow.
    int h = 31;
    h = h * 17 + Longs.hashCode(trackId);
    h = h * 17 + time;
    h = h * 17 + Longs.hashCode(hash);
    return h;
  }

  /**
   * Prints the immutable value {@code TrackHash} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("TrackHash")
        .add("trackId", trackId)
        .add("time", time)
        .add("hash", hash)
        .toString();
  }

  /**
   * Creates an immutable copy of a {@link TrackHash} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable TrackHash instance
   */
  public static ImmutableTrackHash copyOf(TrackHash instance) {
    // Returns the argument itself, not a copy, when it is already immutable.
    if (instance instanceof ImmutableTrackHash) {
      return (ImmutableTrackHash) instance;
    }
    return ImmutableTrackHash.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableTrackHash ImmutableTrackHash}.
   * @return A new ImmutableTrackHash builder
   */
  public static ImmutableTrackHash.Builder builder() {
    return new ImmutableTrackHash.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableTrackHash ImmutableTrackHash}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * All three attributes are required and none has a default, so initBits starts at 0x7. A time
     * of 0 must still be set explicitly.
     */
    private static final long INIT_BIT_TRACK_ID = 0x1L;
    private static final long INIT_BIT_TIME = 0x2L;
    private static final long INIT_BIT_HASH = 0x4L;
    private long initBits = 0x7L;

    private long trackId;
    private int time;
    private long hash;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code TrackHash} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(TrackHash instance) {
      // Copies every attribute, clearing all three required bits.
      Preconditions.checkNotNull(instance, "instance");
      trackId(instance.getTrackId());
      time(instance.getTime());
      hash(instance.getHash());
      return this;
    }

    /**
     * Initializes the value for the {@link TrackHash#getTrackId() trackId} attribute.
     * @param trackId The value for trackId 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder trackId(long trackId) {
      this.trackId = trackId;
      initBits &= ~INIT_BIT_TRACK_ID;
      return this;
    }

    /**
     * Initializes the value for the {@link TrackHash#getTime() time} attribute.
     * @param time The value for time 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder time(int time) {
      this.time = time;
      initBits &= ~INIT_BIT_TIME;
      return this;
    }

    /**
     * Initializes the value for the {@link TrackHash#getHash() hash} attribute.
     * @param hash The value for hash 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder hash(long hash) {
      this.hash = hash;
      initBits &= ~INIT_BIT_HASH;
      return this;
    }

    /**
     * Builds a new {@link ImmutableTrackHash ImmutableTrackHash}.
     * @return An immutable instance of TrackHash
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableTrackHash build() {
      // Fails before construction, so no instance has an unset attribute.
      checkRequiredAttributes();
      return new ImmutableTrackHash(trackId, time, hash);
    }

    private boolean trackIdIsSet() {
      return (initBits & INIT_BIT_TRACK_ID) == 0;
    }

    private boolean timeIsSet() {
      return (initBits & INIT_BIT_TIME) == 0;
    }

    private boolean hashIsSet() {
      return (initBits & INIT_BIT_HASH) == 0;
    }

    private void checkRequiredAttributes() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
    }

    /**
     * Names are listed in the order trackId, time, hash. Example: initBits 0x5 lists [trackId,
     * hash].
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      if (!trackIdIsSet()) attributes.add("trackId");
      if (!timeIsSet()) attributes.add("time");
      if (!hashIsSet()) attributes.add("hash");
      return "Cannot build TrackHash, some of required attributes are not set " + attributes;
    }
  }
}
