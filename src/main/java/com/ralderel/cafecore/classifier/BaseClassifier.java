/*
 * Shared option parsing and the add-one-smoothed log score for classifiers that count words per
 * category. Subclasses keep the counts via train and sum score over the words in classify.
 */
package com.ralderel.cafecore.classifier;

import java.util.Map;

/**
 * Base of the count-based classifiers. Options: "checks" (cap counts instead of overflowing),
 * "duplicateCheck", "debugLogging" (each "true" or not), and "prior", the name of a pseudo
 * category that scores as unknown words do, so a text the classifier knows nothing of ends up
 * under that name.
 */
public abstract class BaseClassifier
{
	final String name;
	protected boolean checks;
	protected boolean duplicateCheck;
	protected boolean debugLogging;
	protected String prior;

	public BaseClassifier(String name, Map<String, String> options)
	{
		this.name = name;
		if (options != null)
		{
			// Options that are absent parse as false, and with no map at all every flag stays
			// false and prior stays null.
			checks = Boolean.parseBoolean(options.get("checks"));
			duplicateCheck = Boolean.parseBoolean(options.get("duplicateCheck"));
			debugLogging = Boolean.parseBoolean(options.get("debugLogging"));
			prior = options.get("prior");
		}
	}

	/**
	 * The log-likelihood of one word in one category, with add-one smoothing: a word counted
	 * wordCount times in a category of catTotal words scores log((wordCount + 1) / (catTotal +
	 * total + catCount)). Higher is more likely; an unseen word scores lowest in the largest
	 * categories.
	 */
	protected double score(int wordCount, int catTotal, int catCount, int total)
	{
		// Worked numbers: wordCount 0, catTotal 10, catCount 3, total 7 gives log(1 / 20), about
		// -3.0; with wordCount 4 it is log(5 / 20), about -1.39. The +1 keeps an unseen word from
		// giving log(0).
		return Math.log((wordCount + 1.0) / (catTotal + total + catCount));
	}

	public abstract void train(String category, String word, int n);

	/**
	 * @param smaller an array to fill if it is long enough
	 * @return one summed score per category (and the prior)
	 */
	public abstract Score[] classify(Score[] smaller, String[] words);

	public abstract void ensureCapacity(int newSize, int newGrowStep);

	public abstract int getCategoryCount();
}
