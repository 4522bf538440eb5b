package angry1980.audio.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.primitives.Longs;

import java.util.List;

/**
 * Immutable implementation of {@link Fingerprint}.
 * <p>Use the builder to create immutable instances:
 * {@code ImmutableFingerprint.builder()}.
 */
public final class ImmutableFingerprint implements Fingerprint {
  /**
   * All three fields are final and hashes is an ImmutableList, so an instance can be shared
   * between threads without copying.
   */
  private final long trackId;
  private final FingerprintType type;
  private final ImmutableList<TrackHash> hashes;

  private ImmutableFingerprint(
      long trackId,
      FingerprintType type,
      ImmutableList<TrackHash> hashes) {
    this.trackId = trackId;
    this.type = type;
    this.hashes = hashes;
  }

  /**
   * @return The value of the {@code trackId} attribute
   */
  @Override
  public long getTrackId() {
    return trackId;
  }

  /**
   * @return The value of the {@code type} attribute
   */
  @Override
  public FingerprintType getType() {
    return type;
  }

  /**
   * @return The value of the {@code hashes} attribute
   */
  @Override
  public ImmutableList<TrackHash> getHashes() {
    return hashes;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Fingerprint#getTrackId() trackId} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for trackId
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableFingerprint withTrackId(long value) {
    // Returns the same instance when nothing changes, so callers must not rely on getting a new
    // object.
    if (this.trackId == value) return this;
    long newValue = value;
    return new ImmutableFingerprint(newValue, this.type, this.hashes);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Fingerprint#getType() type} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for type
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableFingerprint withType(FingerprintType value) {
    // Enum constants compare by reference. The null check comes after the comparison, and type is
    // never null, so withType(null) always throws NullPointerException.
    if (this.type == value) return this;
    FingerprintType newValue = Preconditions.checkNotNull(value, "type");
    return new ImmutableFingerprint(this.trackId, newValue, this.hashes);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link Fingerprint#getHashes() hashes}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableFingerprint withHashes(TrackHash... elements) {
    // Always copies, with no identity shortcut. ImmutableList.copyOf throws NullPointerException
    // on a null element.
    ImmutableList<TrackHash> newValue = ImmutableList.copyOf(elements);
    return new ImmutableFingerprint(this.trackId, this.type, newValue);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link Fingerprint#getHashes() hashes}.
   * A shallow reference equality check is used on unboxed {@code Iterable} elements to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of hashes elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableFingerprint withHashes(Iterable<? extends TrackHash> elements) {
    // The shortcut fires only for the very list returned by getHashes. An equal but distinct list
    // still yields a new instance.
    if (this.hashes == elements) return this;
    ImmutableList<TrackHash> newValue = ImmutableList.copyOf(elements);
    return new ImmutableFingerprint(this.trackId, this.type, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableFingerprint} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    // Only another ImmutableFingerprint can be equal. Another Fingerprint implementation with the
    // same values is not.
    if (this == another) return true;
    return another instanceof ImmutableFingerprint
        && equalTo((ImmutableFingerprint) another);
  }

  private boolean equalTo(ImmutableFingerprint another) {
    // List equality is ordered, so the same hashes in a different order make the fingerprints
    // unequal.
    return trackId == another.trackId
        && type.equals(another.type)
        && hashes.equals(another.hashes);
  }

  /**
   * Computes a hash code from attributes: {@code trackId}, {@code type}, {@code hashes}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step is h * 17 plus the next attribute hash, and overflow wraps silently. Enum hashCode
    // is identity based, so the result can differ between JVM runs and must not be persisted.
    int h = 31;
    h = h * 17 + Longs.hashCode(trackId);
    h = h * 17 + type.hashCode();
    h = h * 17 + hashes.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code Fingerprint} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("Fingerprint")
        .add("trackId", trackId)
        .add("type", type)
        .add("hashes", hashes)
        .toString();
  }

  /**
   * Creates an immutable copy of a {@link Fingerprint} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable Fingerprint instance
   */
  public static ImmutableFingerprint copyOf(Fingerprint instance) {
    // Returns the argument itself, not a copy, when it is already immutable.
    if (instance instanceof ImmutableFingerprint) {
      return (ImmutableFingerprint) instance;
    }
    return ImmutableFingerprint.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableFingerprint ImmutableFingerprint}.
   * @return A new ImmutableFingerprint builder
   */
  public static ImmutableFingerprint.Builder builder() {
    return new ImmutableFingerprint.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableFingerprint ImmutableFingerprint}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * Each required attribute owns one bit. initBits starts with both set (0x3) and each setter
     * clears its bit. Hashes have no bit, so an empty list is allowed.
     */
    private static final long INIT_BIT_TRACK_ID = 0x1L;
    private static final long INIT_BIT_TYPE = 0x2L;
    private long initBits = 0x3L;

    private long trackId;
    private FingerprintType type;
    private ImmutableList.Builder<TrackHash> hashesBuilder = ImmutableList.builder();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code Fingerprint} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(Fingerprint instance) {
      // Hashes are appended, not replaced, so calling from twice duplicates every hash.
      Preconditions.checkNotNull(instance, "instance");
      trackId(instance.getTrackId());
      type(instance.getType());
      addAllHashes(instance.getHashes());
      return this;
    }

    /**
     * Initializes the value for the {@link Fingerprint#getTrackId() trackId} attribute.
     * @param trackId The value for trackId 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder trackId(long trackId) {
      this.trackId = trackId;
      initBits &= ~INIT_BIT_TRACK_ID;
      return this;
    }

    /**
     * Initializes the value for the {@link Fingerprint#getType() type} attribute.
     * @param type The value for type 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder type(FingerprintType type) {
      // A null type fails here, at the setter, not later at build.
      this.type = Preconditions.checkNotNull(type, "type");
      initBits &= ~INIT_BIT_TYPE;
      return this;
    }

    /**
     * Adds one element to {@link Fingerprint#getHashes() hashes} list.
     * @param element A hashes element
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addHashes(TrackHash element) {
      // ImmutableList.Builder rejects null elements with NullPointerException.
      hashesBuilder.add(element);
      return this;
    }

    /**
     * Adds elements to {@link Fingerprint#getHashes() hashes} list.
     * @param elements An array of hashes elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addHashes(TrackHash... elements) {
      hashesBuilder.add(elements);
      return this;
    }

    /**
     * Sets or replaces all elements for {@link Fingerprint#getHashes() hashes} list.
     * @param elements An iterable of hashes elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder hashes(Iterable<? extends TrackHash> elements) {
      // Discards any hashes added so far. addAllHashes alone would append.
      hashesBuilder = ImmutableList.builder();
      return addAllHashes(elements);
    }

    /**
     * Adds elements to {@link Fingerprint#getHashes() hashes} list.
     * @param elements An iterable of hashes elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAllHashes(Iterable<? extends TrackHash> elements) {
      hashesBuilder.addAll(elements);
      return this;
    }

    /**
     * Builds a new {@link ImmutableFingerprint ImmutableFingerprint}.
     * @return An immutable instance of Fingerprint
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableFingerprint build() {
      // Fails before construction, so no instance ever has a missing trackId or type.
      checkRequiredAttributes();
      return new ImmutableFingerprint(trackId, type, hashesBuilder.build());
    }

    private boolean trackIdIsSet() {
      return (initBits & INIT_BIT_TRACK_ID) == 0;
    }

    private boolean typeIsSet() {
      return (initBits & INIT_BIT_TYPE) == 0;
    }

    private void checkRequiredAttributes() {
      // Example: with only trackId set, initBits is 0x2 and the message lists [type].
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      if (!trackIdIsSet()) attributes.add("trackId");
      if (!typeIsSet()) attributes.add("type");
      return "Cannot build Fingerprint, some of required attributes are not set " + attributes;
    }
  }
}
