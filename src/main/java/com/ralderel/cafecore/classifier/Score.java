package com.ralderel.cafecore.classifier;

/**
 * Orders by name, then by value; compareTo throws ClassCastException for anything that is not a
 * Score.
 */
public class Score implements Comparable
{
	final String name;
	final double value;

	@Override
	public int compareTo(Object o)
	{
		return this.compareScore((Score) o);
	}

	Score(String name, double value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public double getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return "Score{" + "name=" + name + ", value=" + value + '}';
	}

	/**
	 * Comparison based on the name first and value next.
	 * @param o the score to compare with
	 * @return a negative number if this < o; 0 if this == o; a positive number if this > o. 
	 */
	public int compareScore(Score o)
	{
		// name must be non-null here, while equals and hashCode accept a null name.
		int cmp = this.name.compareTo(o.name);
		if (cmp == 0)
		{
			cmp = Double.compare(this.value, o.value);
		}
		
		return cmp;
	}

	@Override
	public int hashCode()
	{
		int hash = 3;
		hash = 47 * hash + (this.name != null ? this.name.hashCode() : 0);
		hash = 47 * hash + (int) (Double.doubleToLongBits(this.value) ^ (Double.doubleToLongBits(this.value) >>> 32));
		return hash;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		final Score that = (Score) obj;
		
		if ((this.name == null) ? (that.name != null) : !this.name.equals(that.name))
		{
			return false;
		}
		// Comparing bits makes NaN equal to NaN and 0.0 differ from -0.0, matching Double.compare
		// in compareScore.
		if (Double.doubleToLongBits(this.value) != Double.doubleToLongBits(that.value))
		{
			return false;
		}
		return true;
	}
}
