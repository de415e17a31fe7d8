package com.ralderel.cafecore.util2;

import java.util.Locale;
import java.util.ResourceBundle;

public class LocaleBundles
{
	public static ResourceBundle getBundle(final String baseName, final Locale targetLocale, final Locale defaultLocale)
	{
		ResourceBundle resources;
		// Lookup may fall back to a parent or base bundle, so when its locale does not match the
		// target, defaultLocale is loaded instead.
		ResourceBundle tmp = ResourceBundle.getBundle(baseName, targetLocale);
		if (!LocaleMatcher.matches(tmp.getLocale(), targetLocale))
		{
			resources = ResourceBundle.getBundle(baseName, defaultLocale);
		}
		else
		{
			resources = tmp;
		}
		
		return resources;
	}

	/**
	 * Looks the bundle up through the given class loader and never falls back to the default
	 * locale: a language without its own bundle gets the base bundle.
	 */
	public static ResourceBundle getBundle(final String baseName, final Locale targetLocale, final ClassLoader loader)
	{
		return ResourceBundle.getBundle(baseName, targetLocale, loader,
				ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT));
	}
}
