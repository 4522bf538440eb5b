/*
 * Holds an unmodifiable pair of comparing type and weight that implements FingerprintTypeData.
 * Instances come either from the Builder or from the with-methods. The Builder tracks unset
 * required values in a bit mask and refuses to build until both are given. The with-methods copy
 * the object with one value changed and return the same object when nothing changes.
 */
package angry1980.audio.stats;

import angry1980.audio.model.ComparingType;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

@SuppressWarnings({ "all" })
public final class ImmutableFingerprintTypeData
    implements FingerprintTypeData
{
  private final ComparingType type;
  private final int weight;

  private ImmutableFingerprintTypeData(ComparingType type, int weight)
  {
    this.type = type;
    this.weight = weight;
  }

  @Override
  public ComparingType getType()
  {
	return type;
  }

  @Override
  public int getWeight()
  {
	return weight;
  }

  public final ImmutableFingerprintTypeData withType(ComparingType value)
  {
	// The identity check comes before the null check, so passing the current type returns this,
	// while a null always reaches checkNotNull and throws.
	if (this.type == value) return this;
	ComparingType newValue = Preconditions.checkNotNull(value, "type");
	return new ImmutableFingerprintTypeData(newValue, this.weight);
  }

  public final ImmutableFingerprintTypeData withWeight(int value)
  {
	// An equal weight returns this instead of a copy, so callers cannot rely on getting a new
	// object.
	if (this.weight == value) return this;
	int newValue = value;
	return new ImmutableFingerprintTypeData(this.type, newValue);
  }

  @Override
  public boolean equals(Object another)
  {
	if (this == another) return true;
	return another instanceof ImmutableFingerprintTypeData && equalTo((ImmutableFingerprintTypeData) another);
  }

  private boolean equalTo(ImmutableFingerprintTypeData another)
  {
	return type.equals(another.type)
		&& weight == another.weight;
  }

  @Override
  public int hashCode()
  {
	// Mixes the type hash and the weight with factor 17 from seed 31; because weight is added
	// last, two weights one apart give hashes one apart for the same type.
	int h = 31;
	h = h * 17 + type.hashCode();
	h = h * 17 + weight;
	return h;
  }

  @Override
  public String toString()
  {
	return MoreObjects.toStringHelper("FingerprintTypeData")
		.add("type", type)
		.add("weight", weight)
		.toString();
  }

  public static ImmutableFingerprintTypeData copyOf(FingerprintTypeData instance)
  {
	// An instance that is already immutable is returned as it is; any other implementation is
	// copied through the builder, which throws if its type is null.
	if (instance instanceof ImmutableFingerprintTypeData)
	{
	  return (ImmutableFingerprintTypeData) instance;
	}
	return ImmutableFingerprintTypeData.builder()
		.from(instance)
		.build();
  }

  public static Builder builder()
  {
	return new Builder();
  }

  public static final class Builder
  {
	private static final long INIT_BIT_TYPE = 0x1L;
	private static final long INIT_BIT_WEIGHT = 0x2L;
	/**
	 * Both bits start set and each setter clears its own, so setting only type leaves 0x2 and
	 * build reports [weight].
	 */
	private long initBits = 0x3L;
	private ComparingType type;
	private int weight;

	private Builder()
	{
	}

	public final Builder from(FingerprintTypeData instance)
	{
	  Preconditions.checkNotNull(instance, "instance");
	  type(instance.getType());
	  weight(instance.getWeight());
	  return this;
	}

	public final Builder type(ComparingType type)
	{
	  this.type = Preconditions.checkNotNull(type, "type");
	  initBits &= ~INIT_BIT_TYPE;
	  return this;
	}

	public final Builder weight(int weight)
	{
	  this.weight = weight;
	  initBits &= ~INIT_BIT_WEIGHT;
	  return this;
	}

	public ImmutableFingerprintTypeData build()
	{
	  checkRequiredAttributes();
	  return new ImmutableFingerprintTypeData(type, weight);
	}

	private boolean typeIsSet()
	{
	  return (initBits & INIT_BIT_TYPE) == 0;
	}

	private boolean weightIsSet()
	{
	  return (initBits & INIT_BIT_WEIGHT) == 0;
	}

	private void checkRequiredAttributes()
	{
	  if (initBits != 0)
	  {
		throw new IllegalStateException(formatRequiredAttributesMessage());
	  }
	}

	private String formatRequiredAttributesMessage()
	{
	  List<String> attributes = Lists.newArrayList();
	  if (!typeIsSet()) attributes.add("type");
	  if (!weightIsSet()) attributes.add("weight");
	  return "Cannot build FingerprintTypeData, some of required attributes are not set " + attributes;
	}
  }
}
