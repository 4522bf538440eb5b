package angry1980.audio.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Immutable implementation of {@link Track}.
 * <p>Use the builder to create immutable instances:
 * {@code ImmutableTrack.builder()}.
 */
public final class ImmutableTrack extends Track {
  /**
   * Equality and hashCode come from Track and use only id. path and cluster do not take part.
   */
  private final String path;
  private final long id;
  private final long cluster;

  /**
   * Without an explicit cluster, Track's default applies, which is -1.
   */
  private ImmutableTrack(Builder builder) {
    this.path = builder.path;
    this.id = builder.id;
    this.cluster = builder.clusterIsSet()
        ? builder.cluster
        : super.getCluster();
  }

  /**
   * Used only by the with* methods. It skips the builder checks because every value comes from an
   * instance that already passed them.
   */
  private ImmutableTrack(
      String path,
      long id,
      long cluster) {
    this.path = path;
    this.id = id;
    this.cluster = cluster;
  }

  /**
   * @return The value of the {@code path} attribute
   */
  @Override
  public String getPath() {
    return path;
  }

  /**
   * @return The value of the {@code id} attribute
   */
  @Override
  public long getId() {
    return id;
  }

  /**
   * @return The value of the {@code cluster} attribute
   */
  @Override
  public long getCluster() {
    return cluster;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Track#getPath() path} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for path
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableTrack withPath(String value) {
    // Compares by reference, so an equal but distinct String still creates a copy. The null check
    // follows the comparison, and path is never null, so null always throws.
    if (this.path == value) return this;
    String newValue = Preconditions.checkNotNull(value, "path");
    return new ImmutableTrack(newValue, this.id, this.cluster);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Track#getId() id} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for id
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableTrack withId(long value) {
    if (this.id == value) return this;
    long newValue = value;
    return new ImmutableTrack(this.path, newValue, this.cluster);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Track#getCluster() cluster} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for cluster
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableTrack withCluster(long value) {
    if (this.cluster == value) return this;
    long newValue = value;
    return new ImmutableTrack(this.path, this.id, newValue);
  }

  /**
   * Track.equals compares only id, so tracks that differ only in path or cluster are equal.
   */
  private boolean equalTo(ImmutableTrack another) {
    return super.equals(another);
  }


  /**
   * Prints the immutable value {@code Track} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // Prints path and cluster even though equality ignores them, so two unequal-looking strings
    // can belong to equal tracks.
    return MoreObjects.toStringHelper("Track")
        .add("path", path)
        .add("id", id)
        .add("cluster", cluster)
        .toString();
  }

  /**
   * Creates an immutable copy of a {@link Track} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable Track instance
   */
  public static ImmutableTrack copyOf(Track instance) {
    if (instance instanceof ImmutableTrack) {
      return (ImmutableTrack) instance;
    }
    return ImmutableTrack.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableTrack ImmutableTrack}.
   * @return A new ImmutableTrack builder
   */
  public static ImmutableTrack.Builder builder() {
    return new ImmutableTrack.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableTrack ImmutableTrack}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    private static final long INIT_BIT_PATH = 0x1L;
    private static final long INIT_BIT_ID = 0x2L;
    /**
     * This shares the value 0x1 with INIT_BIT_PATH but lives in optBits, a separate field.
     */
    private static final long OPT_BIT_CLUSTER = 0x1L;
    /**
     * path and id are required, so both bits start set (0x3).
     */
    private long initBits = 0x3L;
    private long optBits;

    private String path;
    private long id;
    private long cluster;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code Track} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(Track instance) {
      Preconditions.checkNotNull(instance, "instance");
      path(instance.getPath());
      id(instance.getId());
      // Always marks cluster as set, so a copy keeps the source's cluster even when that is the
      // default -1.
      cluster(instance.getCluster());
      return this;
    }

    /**
     * Initializes the value for the {@link Track#getPath() path} attribute.
     * @param path The value for path 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder path(String path) {
      this.path = Preconditions.checkNotNull(path, "path");
      initBits &= ~INIT_BIT_PATH;
      return this;
    }

    /**
     * Initializes the value for the {@link Track#getId() id} attribute.
     * @param id The value for id 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder id(long id) {
      this.id = id;
      initBits &= ~INIT_BIT_ID;
      return this;
    }

    /**
     * Initializes the value for the {@link Track#getCluster() cluster} attribute.
     * If not set, this attribute will have a default value as returned by the initializer of {@link Track#getCluster() cluster}.
     * @param cluster The value for cluster 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder cluster(long cluster) {
      this.cluster = cluster;
      // Setting -1 explicitly yields the same value as leaving cluster unset.
      optBits |= OPT_BIT_CLUSTER;
      return this;
    }

    /**
     * Builds a new {@link ImmutableTrack ImmutableTrack}.
     * @return An immutable instance of Track
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableTrack build() {
      checkRequiredAttributes();
      return new ImmutableTrack(this);
    }

    private boolean clusterIsSet() {
      return (optBits & OPT_BIT_CLUSTER) != 0;
    }

    private boolean pathIsSet() {
      return (initBits & INIT_BIT_PATH) == 0;
    }

    private boolean idIsSet() {
      return (initBits & INIT_BIT_ID) == 0;
    }

    private void checkRequiredAttributes() {
      // Example: with only path set, initBits is 0x2 and the message lists [id].
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      if (!pathIsSet()) attributes.add("path");
      if (!idIsSet()) attributes.add("id");
      return "Cannot build Track, some of required attributes are not set " + attributes;
    }
  }
}
