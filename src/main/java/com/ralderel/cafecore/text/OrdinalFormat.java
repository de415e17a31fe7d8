package com.ralderel.cafecore.text;

import com.ralderel.cafecore.util2.LocaleBundles;

import java.util.Locale;
import java.util.ResourceBundle;

public class OrdinalFormat extends CardinalFormat
{
    public OrdinalFormat(Locale loc, Gender defaultGender, int style)
    {
        super(loc, defaultGender, style);
    }
   
    /**
     * noClassLoader selects the plain ResourceBundle lookup; otherwise the bundle comes through
     * LocaleBundles with the inherited classLoader.
     */
    @Override ResourceBundle loadBundle(Locale loc, boolean noClassLoader)
    {
        return noClassLoader
            ? ResourceBundle.getBundle(OrdinalFormat.class.getName(), loc)
            : LocaleBundles.getBundle(OrdinalFormat.class.getName(), loc, classLoader);
    }
    
    /**
     * Gets an instance of OrdinalFormat for the specified locale and
     * gender
     * 
     * @param loc
     *            the locale for that format
     * @param gender
     *            the gender for that format
     * 
     * @return an OrdinalFormat for that locale and gender
     */
    public static OrdinalFormat getInstance(Locale loc, Gender gender)
    {        
        
        // Only this overload returns the German subclass; the other getInstance methods always
        // build a plain OrdinalFormat, even for German. getISO3Language throws
        // MissingResourceException when the locale has no three-letter code.
        if (loc.getISO3Language().equals("deu"))
        {
            return new GermanOrdinalFormat(loc, gender, 1);
        }
        else
        {
            // use default code
            return new OrdinalFormat(loc, gender, 1);
        }
    }

    /**
     * Gets an instance of OrdinalFormat for the specified locale
     * 
     * @param loc
     *            the locale for that format
     * 
     * @return an OrdinalFormat for that locale and the neutral gender
     */
    public static OrdinalFormat getInstance(Locale loc)
    {
        return new OrdinalFormat(loc, Gender.NEUTRAL, 1);
    }

    /**
     * Gets an instance of OrdinalFormat for the default locale and the
     * specified gender
     * 
     * @param gender
     *            the gender for that format
     * 
     * @return an OrdinalFormat for that locale and gender
     */
    public static OrdinalFormat getInstance(Gender gender)
    {
        return new OrdinalFormat(Locale.getDefault(), gender, 1);
    }

    /**
     * Gets an instance of OrdinalFormat for the default locale and the
     * neutral gender
     * 
     * @return an OrdinalFormat for that locale and gender
     */
    public static OrdinalFormat getInstance()
    {
        return new OrdinalFormat(Locale.getDefault(), Gender.NEUTRAL, 1);
    }
}
