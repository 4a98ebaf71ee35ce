package cz.renvelin.pixelman.shared.gui.validation;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.ParseException;

/**
 * Returns incoming numbers in exponential format, if their absolute value
 * is smaller than the smallest non-scientific number (defaults to 0.00001)
 * and not zero.
 * All numbers bigger than the biggest non-scientific number (defaults to
 * 1000000) are shown in exponential format too.
 */
public class ExponentialFormat extends DecimalFormat
{
	/**
	 * Numbers with absolute value below this, except zero, are formatted scientifically; numbers
	 * above mBiggestNumber too.
	 */
	protected double mSmallestNumber = 0.00001d;
	protected double mBiggestNumber = 1000000d;
	protected String mFormatStringPrecise = "#.#########";
	protected String mFormatStringScientific = "#.######E0";

	public ExponentialFormat()
	{
		super();
		applyPattern(mFormatStringPrecise);
	}

	/**
	 * Sets the number of decimal places to use for precise and scientific notation.
	 *
	 * @param preciseDecimalCount number of decimal places to use in precise format
	 * @param scientificDecimalCount number of decimal places to use in scientific format
	 */
	public ExponentialFormat(int preciseDecimalCount, int scientificDecimalCount)
	{
		super();
		setPreciseDecimalCount(preciseDecimalCount);
		setScientificDecimalCount(scientificDecimalCount);
	}

	/**
	 * Sets the number of decimal places to use for precise and scientific notation
	 * as well as the omit range for scientific notation.
	 *
	 * @param preciseDecimalCount number of decimal places to use in precise format
	 * @param scientificDecimalCount number of decimal places to use in scientific format
	 * @param smallestNumber smallest non-scientific number
	 * @param biggestNumber biggest non-scientific number
	 *
	 */
	public ExponentialFormat(int preciseDecimalCount, int scientificDecimalCount, double smallestNumber, double biggestNumber)
	{
		super();
		setPreciseDecimalCount(preciseDecimalCount);
		setScientificDecimalCount(scientificDecimalCount);
		setNonScientificRange(smallestNumber, biggestNumber);
	}

	/**
	 * Replaces the first big E with a small e in input buffer
	 * @param source input buffer
	 */
	private StringBuffer replaceE(StringBuffer source)
	{
		int pos = source.indexOf("E");
		if (pos > -1 )
		{
			return source.replace(pos,pos + 1, "e");
		}
		return source;
	}

	/**
	 * The pattern is applied again on every call, so one instance can switch between precise and
	 * scientific output; this changes its state and is not thread-safe.
	 */
	@Override
	public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos)
	{
		// Zero is excluded so it prints as "0" and not as "0e0".
		if (Math.abs(number) < mSmallestNumber && number != 0d)
		{
			applyPattern(mFormatStringScientific);
			// Scientific output uses a lower-case e, for example 0.0000012 becomes "1.2e-6".
			return replaceE(super.format(number, toAppendTo, pos));
		}
		else
		if (Math.abs(number) > mBiggestNumber)
		{
			applyPattern(mFormatStringScientific);
			return replaceE(super.format(number, toAppendTo, pos));
		}
		applyPattern(mFormatStringPrecise);
		return replaceE(super.format(number, toAppendTo, pos));
	}

	/**
	 * Long values go through the same range rules as doubles; very large longs may lose precision
	 * in the conversion.
	 */
	@Override
	public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos)
	{
		return format((double) number, toAppendTo, pos);
	}

	/**
	 * Sets the number of decimal places to use for precise notation.
	 *
	 * @param count
	 */
	public void setPreciseDecimalCount(int count)
	{
		// The pattern always keeps "#.", so a count of 0 gives "#." and formats without decimal
		// places.
		mFormatStringPrecise = "#.";
		for (int i = 0; i < count; i++)
		{
			mFormatStringPrecise += "#";
		}
		// Applied at once: with DecimalFormat's default pattern, format(double) takes a fast path
		// that skips format(double, StringBuffer, FieldPosition) below.
		applyPattern(mFormatStringPrecise);
	}

	/**
	 * Sets the number of decimal places to use for scientific notation.
	 * @param count
	 */
	public void setScientificDecimalCount(int count)
	{
		mFormatStringScientific = "#.";
		for (int i = 0; i < count; i++)
		{
			mFormatStringScientific += "#";
		}
		// The pattern ends in "E0": at least one exponent digit, with no fixed digit count.
		mFormatStringScientific += "E0";
	}

	/**
	 * Sets the range for which numbers are not to be shown in scientific form.
	 *
	 * @param smallest smallest non-scientific number
	 * @param biggest biggest non-scientific number
	 */
	public void setNonScientificRange(double smallest, double biggest)
	{
		mSmallestNumber = smallest;
		mBiggestNumber = biggest;
	}

	@Override
	public Number parse(String source) throws ParseException
	{
		// Lower-case e is turned into E because DecimalFormat only parses an upper-case exponent,
		// so output written by format can be read back.
		return super.parse(source.replace('e', 'E'));
	}

	/**
	 * Custom parse method, which wont throw a ParseException. Instead
	 * the specified defaultValue will be returned.
	 *
	 * @param source The source string.
	 * @param defaultValue Value which will be returned, if the string cant
	 * 		be parsed.
	 * @return The parsed number or defaultValue, iff the string can't be parsed.
	 */
	public Number parse(String source, Number defaultValue)
	{
		try
		{
			// Calls the superclass parse directly; it returns the default only for ParseException,
			// so other exceptions still propagate.
			return super.parse(source.replace('e', 'E'));
		}
		catch (ParseException ex)
		{
			return defaultValue;
		}
	}

	/**
	 * Parses text from a string and produces an object.
	 * @param source the String to parse
	 * @return the parsed value.
	 * @exception ParseException if the beginning of the specified string cannot be parsed.
	 */
	@Override
	public Object parseObject(String source) throws ParseException
	{
		return super.parseObject(source.replace('e', 'E'));
	}

	/**
	 * Parses string to int - wont throw an exception
	 *
	 * @param source string to parse
	 * @param defaultValue value to use, iff parsing fails
	 *
	 * @return int value represented by source in case of successful conversion
	 * 		   or defaultValue.
	 */
	public int parseIntValue(String source, int defaultValue)
	{
		try
		{
			// Goes through the overridden parse, so a lower-case exponent is accepted; fractions
			// are cut off by intValue, so 3.9 gives 3.
			return parse(source).intValue();
		}
		catch (ParseException ex)
		{
			return defaultValue;
		}
	}

	/**
	 * Parses string to double - wont throw an exception
	 *
	 * @param source string to parse
	 * @param defaultValue value to use, iff parsing fails
	 *
	 * @return double value represented by source in case of successful conversion
	 * 		   or defaultValue.
	 */
	public double parseDoubleValue(String source, double defaultValue)
	{
		try
		{
			return parse(source).doubleValue();
		}
		catch (ParseException ex)
		{
			return defaultValue;
		}
	}

}
