/*
 * Array helpers: reversing an object array in place, and sorting two int arrays together over a
 * range so that the pairs formed by matching indexes stay intact.
 */
package com.ralderel.cafecore.util2;

import java.util.Arrays;
import java.util.Comparator;

public class ArrayUtils
{
	public static <T> void reverse(T[] a)
	{
		for (int i = 0, j = a.length - 1; i < j; i++, j--)
		{
			T swap = a[i];
			a[i] = a[j];
			a[j] = swap;
		}
	}

	public static void sortParallel(int[] meas1, int[] meas2, int fromIndex, int toIndex, boolean descending)
	{
		// Each Item holds one (meas1, meas2) pair, so sorting moves both values together.
		class Item
		{

			final int meas1;
			final int meas2;

			public Item(int meas1, int meas2)
			{
				this.meas1 = meas1;
				this.meas2 = meas2;
			}
		}


		class Ascending implements Comparator
		{

			@Override
			public int compare(Object o1, Object o2)
			{
				return compareItems((Item) o1, (Item) o2);
			}

			/**
			 * Orders by meas1, breaking ties by meas2.
			 */
			public int compareItems(Item o1, Item o2)
			{
				if (o1.meas1 < o2.meas1)
				{
					return -1;
				}
				else if (o1.meas1 > o2.meas1)
				{
					return 1;
				}
				else if (o1.meas2 < o2.meas2)
				{
					return -1;
				}
				else if (o1.meas2 > o2.meas2)
				{
					return 1;
				}

				return 0;
			}
		}

		class Descending extends Ascending
		{

			@Override
			public int compare(Object o1, Object o2)
			{
				return compareItems((Item) o1, (Item) o2);
			}

			@Override
			public int compareItems(Item o1, Item o2)
			{
				// Swapping the arguments reverses the ascending order.
				return super.compareItems(o2, o1);
			}
		}

		// Covers fromIndex inclusive to toIndex exclusive; e.g. meas1 {3,1,3} and meas2 {2,9,1}
		// sorted ascending become {1,3,3} and {9,1,2}.
		final Item[] array = new Item[toIndex - fromIndex];

		for (int i = 0, j = fromIndex; i < array.length; i++, j++)
		{
			array[i] = new Item(meas1[j], meas2[j]);
		}

		Arrays.sort(array, descending ? new Descending() : new Ascending());

		for (int i = 0, j = fromIndex; i < array.length; i++, j++)
		{
			meas1[j] = array[i].meas1;
			meas2[j] = array[i].meas2;
		}
	}
}
