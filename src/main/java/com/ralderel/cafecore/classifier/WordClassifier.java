/*
 * Keeps, for each word, a small count per category and turns those counts into per-category scores
 * for a list of words. train records counts, classify sums the inherited score for each word in
 * each category, and equals compares two classifiers by classifying each of this one's words with
 * both. Category slots are handed out by categoryIndex, and ensureCapacity widens every
 * per-category array at once when slots run out. The counts, totals, category arrays and capacity
 * are read and written under one lock object.
 */
package com.ralderel.cafecore.classifier;

import com.ralderel.cafecore.util2.Counter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WordClassifier extends BaseClassifier
{
	private static final boolean assertionsOff = true;
	private static boolean useLargeInputMode = true;
	/**
	 * Minimum number of words in one classify call before per-word scores are memoised; a
	 * 1000-word call scores each occurrence separately.
	 */
	private static int largeInputThreshold = 1024;
	static private final Logger logger = Logger.getLogger(WordClassifier.class.getName());

	private final Object lock = new Object();
	
	/**
	 * Sum of every count added by train; it grows by the same clamped amount as the word count and
	 * the matching categoryTotals entry.
	 */
	volatile int total = 0;
	volatile int categoryCount = 0;
	volatile int wordCount = 0;
	/**
	 * Length of categories, categoryTotals and each array in wordCounts; ensureCapacity resizes
	 * all of them together, and getWordCounts sizes new arrays by it.
	 */
	volatile int capacity;
	volatile int growStep = 1;
	volatile String[] categories;
	volatile int[] categoryTotals;
	/**
	 * Maps each category name to its slot index, held in a Counter; slots are given out in order
	 * 0, 1, 2 by categoryIndex.
	 */
	final HashMap<String, Counter> categorySlots = new HashMap<String, Counter>(64);
	final HashMap<String, short[]> wordCounts = new HashMap<String, short[]>(8*1024);

	public WordClassifier(String name, int maxCategories, Map<String, String> options)
	{
		super(name, options);
		capacity = maxCategories;
		categories = new String[capacity];
		categoryTotals = new int[capacity];
	}

	@Override
	public void train(String category, String word, int n)
	{
		// A zero count returns before taking the lock, so neither the category nor the word gets a
		// slot.
		if (n == 0)
		{
			return;
		}
		else if (checks && n > Short.MAX_VALUE)
		{
			System.err.println("overflow coach detected " + category + ":" + word + " = " + n);
			n = Short.MAX_VALUE;
		}
		else if (assertionsOff == false && n > Short.MAX_VALUE)
		{
			throw new AssertionError("n>Short.MAX_VALUE " + category + ":" + word + " = " + n);
		}
		
		synchronized (lock)
		{
			// Must run before getWordCounts: a new category beyond capacity makes ensureCapacity
			// replace every word array, so an array fetched earlier would be the discarded copy.
			final int index = categoryIndex(category);

			short[] w = getWordCounts(word, true);
			if (assertionsOff == false && duplicateCheck && w[index] != 0)
			{
				throw new AssertionError("Duplicated word " + category + ":" + word + " " + w[index] + "+" + n);
			}
			
			// Clamps so the stored count fits a short; e.g. w[index]=32000 and n=1000 give n=767
			// and a stored count of 32767.
			if (checks && n + w[index] > Short.MAX_VALUE)
			{
				System.err.println("overflow coach detected " + category + ":" + word + " = " + w[index] + "+" + n);
				n = Short.MAX_VALUE - w[index];
			}
			
			w[index] += n;
			
			if (assertionsOff == false && w[index] <= 0)
			{
				throw new AssertionError("w[index]<0 " + category + ":" + word + " = " + w[index]);
			}
			
			// Uses the possibly clamped n, so the totals match the sum of the stored word counts.
			categoryTotals[index] += n;
			total += n;
		}
	}

	/**
	 * An unknown word gets a zeroed array of length capacity; it is stored only when store is
	 * true, so classify never adds words.
	 */
	short[] getWordCounts(String word, boolean store)
	{
		short[] w = wordCounts.get(word);
		if (w == null)
		{
			w = new short[capacity];
			if (store)
			{
				wordCounts.put(word, w);
				wordCount++;
				
				if (debugLogging && logger.isLoggable(Level.CONFIG))
				{
					logger.log(Level.CONFIG, "unknown word {0}={1}", new Object[]
							{
								wordCount, word
							});
				}
			}
		}
		return w;
	}

	@Override
	public boolean equals(Object obj)
	{
		synchronized (lock)
		{
			if (obj == this)
			{
				return true;
			}
			else if (obj == null)
			{
				return false;
			}
			else if (getClass() != obj.getClass())
			{
				return false;
			}
			
			final WordClassifier that = (WordClassifier) obj;
			
			// Differing totals reject at once; two classifiers sharing the same word map are taken
			// as equal without classifying.
			if (this.total != that.total)
			{
				return false;
			}
			else if (this.wordCounts == that.wordCounts)
			{
				return true;
			}
			
			// classifies each word with both and compares the sorted results
			String[] words = new String[1];
			Score[] noScores = new Score[0];

			for (Map.Entry<String, short[]> entry : wordCounts.entrySet())
			{
				words[0] = entry.getKey();
				Score[] a = classify(noScores, words);
				Score[] b = that.classify(noScores, words);

				if (a != null && b == null || a == null && b != null)
				{
					return false;
				}
				else  if (a == null && b == null)
				{
					continue;
				}
				else if (a.length != b.length)
				{
					return false;
				}
				
				// Sorting by name and then value makes the comparison independent of slot order,
				// so classifiers that met their categories in different orders can still be equal.
				Arrays.sort(a);
				Arrays.sort(b);
				
				for (int i = 0; i < a.length; i++)
				{
					if (a[i].equals(b[i]) == false)
					{
						return false;
					}
				}
			}
			
			return true;
		}
	}

	@Override
	public int hashCode()
	{
		// A constant stays consistent with equals, which compares classification results rather
		// than fields that could be hashed.
		return 1;
	}

	@Override
	public String toString()
	{
		return "AbstractClassifier{" + "total=" + total + ", categories=" + categoryCount + ", words=" + wordCounts.size() + '}';
	}

	private double[] computeScores(short[] w, int[] wt, int categories, int total)
	{
		// Slots from categoryCount up to capacity stay zero, so classify can add across the whole
		// array.
		double[] s = new double[capacity];
		for (int i = 0; i < categoryCount; i++)
		{
			s[i] = score(w[i], wt[i], categories, total);
		}
		return s;
	}

	@Override
	public Score[] classify(Score[] smaller, String[] words)
	{
		Score[] larger;
		synchronized (lock)
		{
			if (categoryCount == 0)
			{
				larger = new Score[0];
			}
			else
			{
				// Local copies taken under the lock make every word in the call use the same
				// category count and line total.
				final int categoryCount = this.categoryCount;
				final int trainedLines = total;

				// The cache lives only for this call and lets a word that appears many times reuse
				// one score array.
				final boolean cache = useLargeInputMode && words.length >= largeInputThreshold;

				final ArrayList<Score> scores = new ArrayList<Score>(this.categoryCount);

				if (prior != null)
				{
					// the prior score is weighted by the number of words
					double newPrior = score(0, 0, categoryCount, trainedLines) * words.length + 1e-14;
					// The prior entry has no slot of its own and comes first in the result, before
					// the category scores.
					scores.add(new Score(prior, newPrior));
				}

				final HashMap<String, double[]> partialScoresCache;

				if (cache)
				{
					partialScoresCache = new HashMap<String, double[]>(words.length * 2);
				}
				else
				{
					partialScoresCache = null;
				}

				double[] sc = new double[capacity];
				for (String word : words)
				{
					double[] w;

					if (!cache)
					{
						short[] wf = this.getWordCounts(word, false);
						w = computeScores(wf, categoryTotals, categoryCount, trainedLines);
					}
					else
					{
						double[] unboosted = partialScoresCache.get(word);
						if (unboosted == null)
						{
							short[] wf = this.getWordCounts(word, false);

							unboosted = computeScores(wf, categoryTotals, categoryCount, trainedLines);

							partialScoresCache.put(word, unboosted);
						}

						w = unboosted;
					}

					for (int i = 0; i < capacity; i++)
					{
						sc[i] += w[i];
					}
				}

				// One Score per category slot in slot order, so the result holds categoryCount
				// entries, plus one when prior is set.
				for (int i = 0; i < categoryCount; i++)
				{
					scores.add(new Score(categories[i], sc[i]));
				}

				// toArray fills smaller when it is long enough and otherwise allocates a new
				// array; equals passes an empty array to get a fresh one each time.
				larger = scores.toArray(smaller);
			}
			
			return larger;
		}
	}

	/**
	 * Caller must hold lock; a new category takes slot categoryCount, and when every slot is taken
	 * capacity first grows by growStep.
	 */
	private int categoryIndex(String category)
	{
		Counter c = categorySlots.get(category);
		if (c == null)
		{
			if (categoryCount >= capacity)
			{
				ensureCapacity(categoryCount + growStep, growStep);
			}

			categories[categoryCount] = category;
			c = new Counter(categoryCount);
			categorySlots.put(category, c);
			categoryCount++;
		}
		return c.getValue();
	}

	@Override
	public void ensureCapacity(int newSize, int newGrowStep)
	{
		synchronized (lock)
		{
			if (growStep != newGrowStep)
			{
				// growStep only increases: a current step of 4 and a request of 2 keep 4.
				growStep = Math.max(newGrowStep, growStep);
			}

			// A size not above capacity is ignored; growing copies each word array and both
			// category arrays to newSize, with zeros in the new slots.
			if (newSize > capacity)
			{
				logger.log(Level.CONFIG, "size={0}", capacity);
				for (Map.Entry<String, short[]> entry : wordCounts.entrySet())
				{
					entry.setValue(Arrays.copyOf(entry.getValue(), newSize));
				}
				capacity = newSize;

				categories = Arrays.copyOf(categories, newSize);
				categoryTotals = Arrays.copyOf(categoryTotals, newSize);
				logger.log(Level.CONFIG, "size={0}", capacity);
			}
		}
	}

	@Override
	public int getCategoryCount()
	{
		return categoryCount;
	}

}
