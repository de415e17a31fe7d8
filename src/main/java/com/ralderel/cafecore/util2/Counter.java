/*
 * Mutable int holder whose equality and hash follow its current value, so add changes both and it
 * should not be changed while used as a hash key.
 */
package com.ralderel.cafecore.util2;

public class Counter
{
	int value;

	public Counter(int value)
	{
		this.value = value;
	}

	public Counter()
	{
		this(0);
	}

	@Override
	public int hashCode()
	{
		return this.value;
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
		final Counter other = (Counter) obj;
		return this == other || this.getValue() == other.getValue();
	}

	public int getValue()
	{
		return value;
	}

	public void add(int add)
	{
		value += add;
	}
}
