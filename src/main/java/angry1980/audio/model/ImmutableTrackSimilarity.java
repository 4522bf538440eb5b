package angry1980.audio.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Immutable implementation of {@link TrackSimilarity}.
 * <p>Use the builder to create immutable instances:
 * {@code ImmutableTrackSimilarity.builder()}.
 */
public final class ImmutableTrackSimilarity extends TrackSimilarity {
  /**
   * Equality and hashCode come from TrackSimilarity, since this class overrides neither.
   */
  private final long track1;
  private final long track2;
  private final int value;
  private final ComparingType comparingType;

  /**
   * value falls back to TrackSimilarity's getValue() unless the builder set it. comparingType is
   * non-null because the builder checks it.
   */
  private ImmutableTrackSimilarity(Builder builder) {
    this.track1 = builder.track1;
    this.track2 = builder.track2;
    this.comparingType = builder.comparingType;
    this.value = builder.valueIsSet()
        ? builder.value
        : super.getValue();
  }

  /**
   * Used only by the with* methods. It skips the builder checks because every value comes from an
   * instance that already passed them.
   */
  private ImmutableTrackSimilarity(
      long track1,
      long track2,
      int value,
      ComparingType comparingType) {
    this.track1 = track1;
    this.track2 = track2;
    this.value = value;
    this.comparingType = comparingType;
  }

  /**
   * @return The value of the {@code track1} attribute
   */
  @Override
  public long getTrack1() {
    return track1;
  }

  /**
   * @return The value of the {@code track2} attribute
   */
  @Override
  public long getTrack2() {
    return track2;
  }

  /**
   * @return The value of the {@code value} attribute
   */
  @Override
  public int getValue() {
    return value;
  }

  /**
   * @return The value of the {@code comparingType} attribute
   */
  @Override
  public ComparingType getComparingType() {
    return comparingType;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link TrackSimilarity#getTrack1() track1} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for track1
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableTrackSimilarity withTrack1(long value) {
    // Returns this when the value is unchanged, so callers must not rely on getting a new
    // instance.
    if (this.track1 == value) return this;
    long newValue = value;
    return new ImmutableTrackSimilarity(newValue, this.track2, this.value, this.comparingType);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link TrackSimilarity#getTrack2() track2} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for track2
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableTrackSimilarity withTrack2(long value) {
    if (this.track2 == value) return this;
    long newValue = value;
    return new ImmutableTrackSimilarity(this.track1, newValue, this.value, this.comparingType);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link TrackSimilarity#getValue() value} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for value
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableTrackSimilarity withValue(int value) {
    if (this.value == value) return this;
    int newValue = value;
    return new ImmutableTrackSimilarity(this.track1, this.track2, newValue, this.comparingType);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link TrackSimilarity#getComparingType() comparingType} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for comparingType
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableTrackSimilarity withComparingType(ComparingType value) {
    // Compares by reference. The null check follows the comparison, and comparingType is never
    // null, so null always throws.
    if (this.comparingType == value) return this;
    ComparingType newValue = Preconditions.checkNotNull(value, "comparingType");
    return new ImmutableTrackSimilarity(this.track1, this.track2, this.value, newValue);
  }

  /**
   * Delegates to TrackSimilarity.equals, the same method equals(Object) resolves to.
   */
  private boolean equalTo(ImmutableTrackSimilarity another) {
    return super.equals(another);
  }


  /**
   * Prints the immutable value {@code TrackSimilarity} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("TrackSimilarity")
        .add("track1", track1)
        .add("track2", track2)
        .add("value", value)
        .add("comparingType", comparingType)
        .toString();
  }

  /**
   * Creates an immutable copy of a {@link TrackSimilarity} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable TrackSimilarity instance
   */
  public static ImmutableTrackSimilarity copyOf(TrackSimilarity instance) {
    // Returns the argument itself, not a copy, when it is already immutable.
    if (instance instanceof ImmutableTrackSimilarity) {
      return (ImmutableTrackSimilarity) instance;
    }
    return ImmutableTrackSimilarity.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableTrackSimilarity ImmutableTrackSimilarity}.
   * @return A new ImmutableTrackSimilarity builder
   */
  public static ImmutableTrackSimilarity.Builder builder() {
    return new ImmutableTrackSimilarity.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableTrackSimilarity ImmutableTrackSimilarity}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * Required attributes use initBits. value is optional and tracked apart in optBits.
     */
    private static final long INIT_BIT_TRACK1 = 0x1L;
    private static final long INIT_BIT_TRACK2 = 0x2L;
    private static final long INIT_BIT_COMPARING_TYPE = 0x4L;
    /**
     * This shares the value 0x1 with INIT_BIT_TRACK1 but lives in optBits, a separate field.
     */
    private static final long OPT_BIT_VALUE = 0x1L;
    /**
     * track1, track2 and comparingType are required, so initBits starts at 0x7.
     */
    private long initBits = 0x7L;
    private long optBits;

    private long track1;
    private long track2;
    private int value;
    private ComparingType comparingType;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code TrackSimilarity} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(TrackSimilarity instance) {
      Preconditions.checkNotNull(instance, "instance");
      track1(instance.getTrack1());
      track2(instance.getTrack2());
      // Marks value as explicitly set, so a copy keeps the source's value rather than falling back
      // to the default.
      value(instance.getValue());
      comparingType(instance.getComparingType());
      return this;
    }

    /**
     * Initializes the value for the {@link TrackSimilarity#getTrack1() track1} attribute.
     * @param track1 The value for track1 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder track1(long track1) {
      this.track1 = track1;
      initBits &= ~INIT_BIT_TRACK1;
      return this;
    }

    /**
     * Initializes the value for the {@link TrackSimilarity#getTrack2() track2} attribute.
     * @param track2 The value for track2 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder track2(long track2) {
      this.track2 = track2;
      initBits &= ~INIT_BIT_TRACK2;
      return this;
    }

    /**
     * Initializes the value for the {@link TrackSimilarity#getValue() value} attribute.
     * If not set, this attribute will have a default value as returned by the initializer of {@link TrackSimilarity#getValue() value}.
     * @param value The value for value 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder value(int value) {
      this.value = value;
      // Setting value explicitly, even to the default, sets this bit.
      optBits |= OPT_BIT_VALUE;
      return this;
    }

    /**
     * Initializes the value for the {@link TrackSimilarity#getComparingType() comparingType} attribute.
     * @param comparingType The value for comparingType 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder comparingType(ComparingType comparingType) {
      this.comparingType = Preconditions.checkNotNull(comparingType, "comparingType");
      initBits &= ~INIT_BIT_COMPARING_TYPE;
      return this;
    }

    /**
     * Builds a new {@link ImmutableTrackSimilarity ImmutableTrackSimilarity}.
     * @return An immutable instance of TrackSimilarity
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableTrackSimilarity build() {
      // Fails before construction, so no instance lacks track1, track2 or comparingType.
      checkRequiredAttributes();
      return new ImmutableTrackSimilarity(this);
    }

    /**
     * True only after value() has been called, including through from.
     */
    private boolean valueIsSet() {
      return (optBits & OPT_BIT_VALUE) != 0;
    }

    private boolean track1IsSet() {
      return (initBits & INIT_BIT_TRACK1) == 0;
    }

    private boolean track2IsSet() {
      return (initBits & INIT_BIT_TRACK2) == 0;
    }

    private boolean comparingTypeIsSet() {
      return (initBits & INIT_BIT_COMPARING_TYPE) == 0;
    }

    private void checkRequiredAttributes() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
    }

    /**
     * Example: with only track1 set, initBits is 0x6 and the message lists [track2,
     * comparingType].
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      if (!track1IsSet()) attributes.add("track1");
      if (!track2IsSet()) attributes.add("track2");
      if (!comparingTypeIsSet()) attributes.add("comparingType");
      return "Cannot build TrackSimilarity, some of required attributes are not set " + attributes;
    }
  }
}
