/*
 * Wraps a BigDecimal amount and forwards arithmetic, scaling, rounding and conversion calls to it,
 * wrapping each BigDecimal result in a new Money. Equality and hashing follow BigDecimal and so
 * depend on scale, while compareTo and the sign tests ignore scale. toString renders through one
 * shared DecimalFormat with fixed separators. parse turns loosely formatted text, with either a
 * comma or a dot as decimal separator, into an amount.
 */
package eu.prideno.common.data;

import eu.prideno.common.sdb.Aggregable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class Money implements Comparable<Money>, Serializable,Aggregable<Money>
{
    /**
     * The wrapped amount; it is final and BigDecimal is immutable, so a Money's value never
     * changes after construction.
     */
    final BigDecimal value;

    /**
     * Has scale 0, so ZERO.equals(new Money("0.00")) is false; use isZero or compareTo to test the
     * value.
     */
    public static final Money ZERO=new Money(0);

    public static final Money ONE=new Money(1);

    public Money(char[] in, int offset, int len)
    {
        value=new BigDecimal(in, offset, len);
    }

    public Money(char[] in, int offset, int len, MathContext mc)
    {
        value=new BigDecimal(in, offset, len, mc);
    }

    public Money(char[] in)
    {
        value=new BigDecimal(in);
    }

    public Money(char[] in, MathContext mc)
    {
        value=new BigDecimal(in, mc);
    }

    public Money(String val)
    {
        value=new BigDecimal(val);
    }

    public Money(String val, MathContext mc)
    {
        value=new BigDecimal(val, mc);
    }

    /**
     * Takes the exact binary value of the double: new Money(0.1) holds
     * 0.1000000000000000055511151231257827021181583404541015625, whereas valueOf(0.1) holds 0.1.
     */
    public Money(double val)
    {
        value=new BigDecimal(val);
    }

    public Money(double val, MathContext mc)
    {
        value=new BigDecimal(val, mc);
    }

    public Money(BigInteger val)
    {
        value=new BigDecimal(val);
    }

    public Money(BigInteger val, MathContext mc)
    {
        value=new BigDecimal(val, mc);
    }

    public Money(BigInteger unscaledVal, int scale)
    {
        value=new BigDecimal(unscaledVal, scale);
    }

    public Money(BigInteger unscaledVal, int scale, MathContext mc)
    {
        value=new BigDecimal(unscaledVal, scale, mc);
    }

    public Money(int val)
    {
        value=new BigDecimal(val);
    }

    public Money(int val, MathContext mc)
    {
        value=new BigDecimal(val, mc);
    }

    public Money(long val)
    {
        value=new BigDecimal(val);
    }

    public Money(long val, MathContext mc)
    {
        value=new BigDecimal(val, mc);
    }

    /**
     * Stores the given instance as is; every arithmetic method below wraps its result through this
     * constructor.
     */
    public Money(BigDecimal value)
    {
        super();
        this.value=value;
    }

    /**
     * The amount is unscaledVal divided by 10^scale, so valueOf(1999, 2) gives 19.99.
     */
    public static Money valueOf(long unscaledVal, int scale)
    {
        return new Money(BigDecimal.valueOf(unscaledVal, scale));
    }

    public static Money valueOf(long val)
    {
        return new Money(BigDecimal.valueOf(val));
    }

    /**
     * Goes through Double.toString, so valueOf(0.1) has scale 1 and value 0.1.
     */
    public static Money valueOf(double val)
    {
        return new Money(BigDecimal.valueOf(val));
    }

    @Override
    public Money add(Money augend)
    {
        return new Money(value.add(augend.value));
    }

    public Money add(Money augend, MathContext mc)
    {
        return new Money(value.add(augend.value, mc));
    }

    public Money subtract(Money subtrahend)
    {
        return new Money(value.subtract(subtrahend.value));
    }

    public Money subtract(Money subtrahend, MathContext mc)
    {
        return new Money(value.subtract(subtrahend.value, mc));
    }

    public Money multiply(Money multiplicand)
    {
        return new Money(value.multiply(multiplicand.value));
    }

    public Money multiply(Money multiplicand, MathContext mc)
    {
        return new Money(value.multiply(multiplicand.value, mc));
    }

    /**
     * The int roundingMode overloads take the legacy BigDecimal ROUND_ constants; the RoundingMode
     * overloads are the typed form.
     */
    public Money divide(Money divisor, int scale, int roundingMode)
    {
        return new Money(value.divide(divisor.value, scale, roundingMode));
    }

    public Money divide(Money divisor, int scale, RoundingMode roundingMode)
    {
        return new Money(value.divide(divisor.value, scale, roundingMode));
    }

    /**
     * The result keeps this amount's scale: 10.00 divided by 3 with HALF_UP gives 3.33.
     */
    public Money divide(Money divisor, int roundingMode)
    {
        return new Money(value.divide(divisor.value, roundingMode));
    }

    public Money divide(Money divisor, RoundingMode roundingMode)
    {
        return new Money(value.divide(divisor.value, roundingMode));
    }

    /**
     * Without a context the exact quotient must terminate, so 1 divided by 3 throws
     * ArithmeticException; a zero divisor throws ArithmeticException here and in the other divide
     * methods.
     */
    public Money divide(Money divisor)
    {
        return new Money(value.divide(divisor.value));
    }

    public Money divide(Money divisor, MathContext mc)
    {
        return new Money(value.divide(divisor.value, mc));
    }

    public Money divideToIntegralValue(Money divisor)
    {
        return new Money(value.divideToIntegralValue(divisor.value));
    }

    public Money divideToIntegralValue(Money divisor, MathContext mc)
    {
        return new Money(value.divideToIntegralValue(divisor.value, mc));
    }

    /**
     * The sign follows the dividend: -7 remainder 3 is -1.
     */
    public Money remainder(Money divisor)
    {
        return new Money(value.remainder(divisor.value));
    }

    public Money remainder(Money divisor, MathContext mc)
    {
        return new Money(value.remainder(divisor.value, mc));
    }

    public Money pow(int n)
    {
        return new Money(value.pow(n));
    }

    public Money pow(int n, MathContext mc)
    {
        return new Money(value.pow(n, mc));
    }

    public Money abs()
    {
        return new Money(value.abs());
    }

    public Money abs(MathContext mc)
    {
        return new Money(value.abs(mc));
    }

    public Money negate()
    {
        return new Money(value.negate());
    }

    public Money negate(MathContext mc)
    {
        return new Money(value.negate(mc));
    }

    public Money plus()
    {
        return new Money(value.plus());
    }

    public Money plus(MathContext mc)
    {
        return new Money(value.plus(mc));
    }

    public int signum()
    {
        return value.signum();
    }

    public int scale()
    {
        return value.scale();
    }

    public int precision()
    {
        return value.precision();
    }

    public BigInteger unscaledValue()
    {
        return value.unscaledValue();
    }

    public Money round(MathContext mc)
    {
        return new Money(value.round(mc));
    }

    public Money setScale(int newScale, RoundingMode roundingMode)
    {
        return new Money(value.setScale(newScale, roundingMode));
    }

    public Money setScale(int newScale, int roundingMode)
    {
        return new Money(value.setScale(newScale, roundingMode));
    }

    /**
     * Without a rounding mode this throws ArithmeticException if digits would be lost, e.g.
     * setting 1.25 to scale 1.
     */
    public Money setScale(int newScale)
    {
        return new Money(value.setScale(newScale));
    }

    public Money movePointLeft(int n)
    {
        return new Money(value.movePointLeft(n));
    }

    public Money movePointRight(int n)
    {
        return new Money(value.movePointRight(n));
    }

    public Money scaleByPowerOfTen(int n)
    {
        return new Money(value.scaleByPowerOfTen(n));
    }

    /**
     * Only the scale changes, so 1.50 becomes 1.5, equal to the original by compareTo but not by
     * equals.
     */
    public Money stripTrailingZeros()
    {
        return new Money(value.stripTrailingZeros());
    }

    @Override
    public boolean equals(Object x)
    {
        // Accepts a raw BigDecimal as well as a Money; BigDecimal.equals also compares scale, so
        // 2.0 and 2.00 are unequal here.
        if (!(x instanceof BigDecimal) && !(x instanceof Money))
            return false;
        if (x instanceof BigDecimal)
            return value.equals(x);
        return value.equals(((Money)x).value);
    }

    /**
     * On a tie by compareTo, BigDecimal.min returns this value, so this amount's scale is kept.
     */
    public Money min(BigDecimal val)
    {
        return new Money(value.min(val));
    }

    public Money max(BigDecimal val)
    {
        return new Money(value.max(val));
    }

    @Override
    public Money min(Money val)
    {
        return new Money(value.min(val.value));
    }

    @Override
    public Money max(Money val)
    {
        return new Money(value.max(val.value));
    }

    @Override
    public int hashCode()
    {
        // Matches the scale-sensitive equals, so Money keys in hashed collections keep 1.0 and
        // 1.00 apart.
        return value.hashCode();
    }

    @Override
    public String toString()
    {
        // Grouped and rounded to two decimals, e.g. 1234.567 prints as 1,234.57, so the text can
        // lose digits; toPlainString gives the exact value.
        return toFinancialString();
    }

    public String toEngineeringString()
    {
        return value.toEngineeringString();
    }

    /**
     * Shared static DecimalFormat: DecimalFormat is not thread-safe, so toFinancialString formats
     * while holding its lock.
     */
    static DecimalFormat df=new DecimalFormat("#,##0.00");

    static
    {
        // new DecimalFormatSymbols() takes the default locale, so only the grouping and decimal
        // characters are pinned here; other symbols such as the minus sign still follow the
        // locale.
        DecimalFormatSymbols decimalFormatSymbols=new DecimalFormatSymbols();
        decimalFormatSymbols.setGroupingSeparator(',');
        decimalFormatSymbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(decimalFormatSymbols);
    }

    public String toPlainString()
    {
        return value.toPlainString();
    }

    public String toFinancialString()
    {
        synchronized (df)
        {
            // DecimalFormat rounds HALF_EVEN by default, so 0.125 formats as 0.12 and 0.135 as
            // 0.14.
            return df.format(value);
        }
    }

    public int toPrecission2Int()
    {
        // Scales to hundredths, then truncates toward zero: 12.345 gives 1234 and -1.999 gives
        // -199; outside int range intValue keeps only the low 32 bits.
        return value.multiply(BigDecimal.valueOf(100L)).intValue();
    }

    public BigInteger toBigInteger()
    {
        return value.toBigInteger();
    }

    public BigInteger toBigIntegerExact()
    {
        return value.toBigIntegerExact();
    }

    public long longValue()
    {
        // Drops the fraction toward zero; longValueExact instead throws ArithmeticException on a
        // fraction or overflow.
        return value.longValue();
    }

    public long longValueExact()
    {
        return value.longValueExact();
    }

    public int intValue()
    {
        return value.intValue();
    }

    public int intValueExact()
    {
        return value.intValueExact();
    }

    public short shortValueExact()
    {
        return value.shortValueExact();
    }

    public byte byteValueExact()
    {
        return value.byteValueExact();
    }

    public float floatValue()
    {
        return value.floatValue();
    }

    public double doubleValue()
    {
        return value.doubleValue();
    }

    public BigDecimal ulp()
    {
        return value.ulp();
    }

    public boolean isPositiveOrZero()
    {
        // Uses compareTo rather than equals, so 0, 0.0 and 0.00 all count as zero here and in the
        // other sign tests.
        return value.compareTo(BigDecimal.ZERO)>=0;
    }

    public boolean isPositive()
    {
        return value.compareTo(BigDecimal.ZERO)>0;
    }

    public boolean isNegativeOrZero()
    {
        return value.compareTo(BigDecimal.ZERO)<=0;
    }

    public boolean isNegative()
    {
        return value.compareTo(BigDecimal.ZERO)<0;
    }

    public boolean isZero()
    {
        return value.compareTo(BigDecimal.ZERO)==0;
    }

    public int compareTo(BigDecimal val)
    {
        return value.compareTo(val);
    }

    @Override
    public int compareTo(Money o)
    {
        // Delegates to the BigDecimal overload, so ordering ignores scale and compareTo can return
        // 0 where equals returns false.
        return compareTo(o.value);
    }

    /**
     * Lenient parser: any character other than a digit, '.' or ',' is dropped, except a minus sign
     * before the first digit, which makes the result negative.
     */
    public static Money parse(String v)
    {
        StringBuilder intPart=new StringBuilder();
        StringBuilder decPart=new StringBuilder();
        boolean dec=false;
        boolean neg=false;
        // when both separators occur, the one appearing first is treated as a grouping separator
        char ignore=0;
        // Example: in "1.234,56" the dot comes first, so dots are skipped and the comma becomes
        // the decimal point, giving 1234.56.
        if (v.contains(".")&&v.contains(","))
        {
            if (v.indexOf(',')<v.indexOf('.'))
                ignore=',';
            else
                ignore='.';
        }
        for (int i=0;i<v.length();i++)
        {
            char c=v.charAt(i);
            if (c==ignore)
                continue;

            // A minus after any digit or separator is ignored, so "5-" parses as 5. With only one
            // kind of separator, each one just keeps dec set, so "1,234,567" gives integer part 1
            // and decimals 234567, i.e. 1.234567.
            if (c=='-'&&intPart.length()==0&&!dec)
                neg=true;
            else if (c=='.')
                dec=true;
            else if (c==',')
                dec=true;
            else if (Character.isDigit(c))
            {
                // isDigit also accepts non-ASCII digits, and Character.digit maps each to its
                // value 0 to 9, so the built string holds only ASCII digits.
                int digit=Character.digit(c, 10);
                if (dec)
                    decPart.append(digit);
                else
                    intPart.append(digit);
            }
        }
        // The digits are read as typed, so "0.10" keeps scale 2; with no digits at all the text "."
        // makes BigDecimal throw NumberFormatException.
        return new Money((neg?"-":"")+intPart.toString()+"."+decPart.toString());
    }

}
