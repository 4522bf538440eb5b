/*
 * Stores counts of false positives and true positives, an optional false negative count and a list
 * of fingerprint type weights. Precision, recall and F1 are fixed at construction by calling the
 * superclass's computations once. While the constructor runs, those getters go through a one-shot
 * InitShim that caches each value and throws if computing one needs itself again. Afterwards the
 * shim is dropped and the getters read final fields. Every builder, copyOf or with-method path
 * that makes a new object recomputes the derived values.
 */
package angry1980.audio.stats;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.primitives.Doubles;

import java.util.List;
import java.util.OptionalInt;

@SuppressWarnings({ "all" })
public final class ImmutableStats
    extends Stats
{
  private final int falsePositive;
  // An empty value means no false negative count was supplied; it is never null, because the
  // default is empty and both OptionalInt setters reject null.
  private final OptionalInt falseNegative;
  private final int truePositive;
  private final ImmutableList<FingerprintTypeData> types;
  private final double precision;
  private final double recall;
  private final double f1;

  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;
  // Non-null only while the constructor runs; the derived getters check it to choose between
  // computing through the shim and reading the stored fields.
  private volatile InitShim initShim = new InitShim();

  // Computes the derived attributes once during construction and detects initializer cycles
  private final class InitShim
  {
	private double precision;
	/**
	 * Each stage byte starts at 0 (uninitialized), moves to -1 while the superclass computation
	 * runs and to 1 once the value is cached.
	 */
	private byte precisionStage;
	private double recall;
	private byte recallStage;
	private double f1;
	private byte f1Stage;

	double getPrecision()
	{
	  // Seeing -1 here means the computation for precision asked for precision again, directly or
	  // through recall or F1, so the loop is stopped with an exception that names every value
	  // still in progress.
	  if (precisionStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
	  if (precisionStage == STAGE_UNINITIALIZED)
	  {
		precisionStage = STAGE_INITIALIZING;
		// Calls the inherited computation rather than the overriding getter, so the result comes
		// from Stats and is stored only once.
		this.precision = ImmutableStats.super.getPrecision();
		precisionStage = STAGE_INITIALIZED;
	  }
	  return this.precision;
	}

	double getRecall()
	{
	  if (recallStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
	  if (recallStage == STAGE_UNINITIALIZED)
	  {
		recallStage = STAGE_INITIALIZING;
		this.recall = ImmutableStats.super.getRecall();
		recallStage = STAGE_INITIALIZED;
	  }
	  return this.recall;
	}

	double getF1()
	{
	  if (f1Stage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
	  if (f1Stage == STAGE_UNINITIALIZED)
	  {
		f1Stage = STAGE_INITIALIZING;
		this.f1 = ImmutableStats.super.getF1();
		f1Stage = STAGE_INITIALIZED;
	  }
	  return this.f1;
	}

	/**
	 * Lists every value whose stage is -1; for example, if F1's computation calls precision and
	 * that calls F1 again, the message lists both precision and f1.
	 */
	private String formatInitCycleMessage()
	{
	  List<String> attributes = Lists.newArrayList();
	  if (precisionStage == STAGE_INITIALIZING) attributes.add("precision");
	  if (recallStage == STAGE_INITIALIZING) attributes.add("recall");
	  if (f1Stage == STAGE_INITIALIZING) attributes.add("f1");
	  return "Cannot build Stats, attribute initializers form cycle" + attributes;
	}
  }

  private ImmutableStats(int falsePositive, OptionalInt falseNegative, int truePositive, ImmutableList<FingerprintTypeData> types)
  {
	// The four stored values are assigned before the derived ones, so any getter the superclass
	// computations call already returns the constructor arguments.
	this.falsePositive = falsePositive;
	this.falseNegative = falseNegative;
	this.truePositive = truePositive;
	this.types = types;
	// Precision is computed first, then recall, then F1; a value already computed earlier through
	// its getter is cached by the shim and reused here.
	this.precision = initShim.getPrecision();
	this.recall = initShim.getRecall();
	this.f1 = initShim.getF1();
	// Dropping the shim switches every derived getter to the stored fields.
	this.initShim = null;
  }

  @Override
  public int getFalsePositive()
  {
	return falsePositive;
  }

  @Override
  public OptionalInt getFalseNegative()
  {
	return falseNegative;
  }

  @Override
  public int getTruePositive()
  {
	return truePositive;
  }

  @Override
  public double getPrecision()
  {
	InitShim shim = this.initShim;
	return shim != null
		? shim.getPrecision()
		: this.precision;
  }

  @Override
  public double getRecall()
  {
	InitShim shim = this.initShim;
	return shim != null
		? shim.getRecall()
		: this.recall;
  }

  @Override
  public double getF1()
  {
	InitShim shim = this.initShim;
	return shim != null
		? shim.getF1()
		: this.f1;
  }

  @Override
  public ImmutableList<FingerprintTypeData> getTypes()
  {
	return types;
  }

  public final ImmutableStats withFalsePositive(int value)
  {
	if (this.falsePositive == value) return this;
	int newValue = value;
	return new ImmutableStats(newValue, this.falseNegative, this.truePositive, this.types);
  }

  // Always builds a new object, even when the same count is already present, which also recomputes
  // the derived values.
  public final ImmutableStats withFalseNegative(int value)
  {
	OptionalInt newValue = OptionalInt.of(value);
	return new ImmutableStats(this.falsePositive, newValue, this.truePositive, this.types);
  }

  public final ImmutableStats withFalseNegative(OptionalInt optional)
  {
	// Compares references rather than contents, so an equal but distinct OptionalInt still yields
	// a copy; a null passes the identity check and then fails checkNotNull.
	if (this.falseNegative == optional) return this;
	OptionalInt newValue = Preconditions.checkNotNull(optional, "falseNegative");
	return new ImmutableStats(this.falsePositive, newValue, this.truePositive, this.types);
  }

  public final ImmutableStats withTruePositive(int value)
  {
	if (this.truePositive == value) return this;
	int newValue = value;
	return new ImmutableStats(this.falsePositive, this.falseNegative, newValue, this.types);
  }

  // Copies the array into an ImmutableList, which rejects null elements, and always returns a new
  // object.
  public final ImmutableStats withTypes(FingerprintTypeData... elements)
  {
	ImmutableList<FingerprintTypeData> newValue = ImmutableList.copyOf(elements);
	return new ImmutableStats(this.falsePositive, this.falseNegative, this.truePositive, newValue);
  }

  public final ImmutableStats withTypes(Iterable<? extends FingerprintTypeData> elements)
  {
	// Returns this only when the very same list object is passed back, such as the result of
	// getTypes.
	if (this.types == elements) return this;
	ImmutableList<FingerprintTypeData> newValue = ImmutableList.copyOf(elements);
	return new ImmutableStats(this.falsePositive, this.falseNegative, this.truePositive, newValue);
  }

  @Override
  public boolean equals(Object another)
  {
	if (this == another) return true;
	return another instanceof ImmutableStats && equalTo((ImmutableStats) another);
  }

  private boolean equalTo(ImmutableStats another)
  {
	// Doubles compare by bit pattern, so two NaN values count as equal while 0.0 and -0.0 differ.
	return falsePositive == another.falsePositive
		&& falseNegative.equals(another.falseNegative)
		&& truePositive == another.truePositive
		&& Double.doubleToLongBits(precision) == Double.doubleToLongBits(another.precision)
		&& Double.doubleToLongBits(recall) == Double.doubleToLongBits(another.recall)
		&& Double.doubleToLongBits(f1) == Double.doubleToLongBits(another.f1)
		&& types.equals(another.types);
  }

  @Override
  public int hashCode()
  {
	int h = 31;
	h = h * 17 + falsePositive;
	h = h * 17 + falseNegative.hashCode();
	h = h * 17 + truePositive;
	h = h * 17 + Doubles.hashCode(precision);
	h = h * 17 + Doubles.hashCode(recall);
	h = h * 17 + Doubles.hashCode(f1);
	h = h * 17 + types.hashCode();
	return h;
  }

  @Override
  public String toString()
  {
	return MoreObjects.toStringHelper("Stats")
		.add("falsePositive", falsePositive)
		.add("falseNegative", falseNegative)
		.add("truePositive", truePositive)
		.add("precision", precision)
		.add("recall", recall)
		.add("f1", f1)
		.add("types", types)
		.toString();
  }

  public static ImmutableStats copyOf(Stats instance)
  {
	// Any other Stats implementation is rebuilt from its counts and types, so its derived values
	// are recomputed here rather than copied.
	if (instance instanceof ImmutableStats)
	{
	  return (ImmutableStats) instance;
	}
	return ImmutableStats.builder()
		.from(instance)
		.build();
  }

  public static Builder builder()
  {
	return new Builder();
  }

  public static final class Builder
  {
	private static final long INIT_BIT_FALSE_POSITIVE = 0x1L;
	private static final long INIT_BIT_TRUE_POSITIVE = 0x2L;
	/**
	 * Only falsePositive and truePositive are required; each setter clears its bit, so setting
	 * just truePositive leaves 0x1 and build reports [falsePositive].
	 */
	private long initBits = 0x3L;
	private int falsePositive;
	private OptionalInt falseNegative = OptionalInt.empty();
	private int truePositive;
	private ImmutableList.Builder<FingerprintTypeData> typesBuilder = ImmutableList.builder();

	private Builder()
	{
	}

	public final Builder from(Stats instance)
	{
	  Preconditions.checkNotNull(instance, "instance");
	  falsePositive(instance.getFalsePositive());
	  OptionalInt falseNegativeOptional = instance.getFalseNegative();
	  // An empty false negative is skipped, which leaves whatever value this builder already
	  // holds.
	  if (falseNegativeOptional.isPresent())
	  {
		falseNegative(falseNegativeOptional);
	  }
	  truePositive(instance.getTruePositive());
	  // Types are appended rather than replaced, so calling from on a builder that already has
	  // types keeps them and adds these after.
	  addAllTypes(instance.getTypes());
	  return this;
	}

	public final Builder falsePositive(int falsePositive)
	{
	  this.falsePositive = falsePositive;
	  initBits &= ~INIT_BIT_FALSE_POSITIVE;
	  return this;
	}

	public final Builder falseNegative(int falseNegative)
	{
	  this.falseNegative = OptionalInt.of(falseNegative);
	  return this;
	}

	public final Builder falseNegative(OptionalInt falseNegative)
	{
	  this.falseNegative = Preconditions.checkNotNull(falseNegative, "falseNegative");
	  return this;
	}

	public final Builder truePositive(int truePositive)
	{
	  this.truePositive = truePositive;
	  initBits &= ~INIT_BIT_TRUE_POSITIVE;
	  return this;
	}

	public final Builder addTypes(FingerprintTypeData element)
	{
	  this.typesBuilder.add(element);
	  return this;
	}

	public final Builder addTypes(FingerprintTypeData... elements)
	{
	  this.typesBuilder.add(elements);
	  return this;
	}

	public final Builder types(Iterable<? extends FingerprintTypeData> elements)
	{
	  // Starts a fresh list builder, so types replaces earlier additions while the add methods
	  // append.
	  this.typesBuilder = ImmutableList.builder();
	  return addAllTypes(elements);
	}

	public final Builder addAllTypes(Iterable<? extends FingerprintTypeData> elements)
	{
	  this.typesBuilder.addAll(elements);
	  return this;
	}

	public ImmutableStats build()
	{
	  checkRequiredAttributes();
	  // The derived values are computed inside the constructor, so a computation that loops or
	  // throws surfaces from build.
	  return new ImmutableStats(falsePositive, falseNegative, truePositive, typesBuilder.build());
	}

	private boolean falsePositiveIsSet()
	{
	  return (initBits & INIT_BIT_FALSE_POSITIVE) == 0;
	}

	private boolean truePositiveIsSet()
	{
	  return (initBits & INIT_BIT_TRUE_POSITIVE) == 0;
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
	  if (!falsePositiveIsSet()) attributes.add("falsePositive");
	  if (!truePositiveIsSet()) attributes.add("truePositive");
	  return "Cannot build Stats, some of required attributes are not set " + attributes;
	}
  }
}
