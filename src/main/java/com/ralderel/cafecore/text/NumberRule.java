/*
 * Parses one number's resource entry into up to four sets of word forms, sorted by which
 * placeholders each form uses. build reads the bundle text for the key, splits it on semicolons
 * into alternatives and each alternative on commas into case, plural and feminine variants,
 * rewrites {*} and {+} as {0} and {1}, then files the variants by placeholder mix; an entry of
 * "{=}" returns the shared empty rule.
 */
package com.ralderel.cafecore.text;

import java.util.ResourceBundle;

class NumberRule
{
    final long value;
    
    final String[] defaultForms;
    final String[] plusForms;
    final String[] starForms;
    final String[] bothForms;
    
    NumberRule(long value, String[] defaultForms, String[] plusForms, String[] starForms, String[] bothForms)
    {
        this.value = value;
        this.defaultForms = defaultForms;
        this.plusForms = plusForms;
        this.starForms = starForms;
        this.bothForms = bothForms;
    }
    
    /**
     * Value 0 with all four form arrays null; build returns this same instance for every "{=}"
     * entry.
     */
    static final NumberRule empty = new NumberRule(0L, null, null, null, null); 
    
    public static NumberRule build(String key, ResourceBundle bundle, CardinalFormat.Gender defaultGender, int style)
    {
        // The key is parsed as a double and truncated, so "1e3" gives 1000 and "2.7" gives 2.
        long value = Double.valueOf(key).longValue();
        String resource = bundle.getString(key).trim();
        
        if (resource.equals("{=}"))
        {
            return empty;
        }
        
        String[] plurals = resource.split(";"); 
        String[][] parts = new String[plurals.length][];
        
        for (int ix=0; ix < plurals.length; ix++)
        {
            parts[ix] = plurals[ix].split(","); 
        }

        String defaultForm[] = null;
        String plusForm[] = null;
        String starForm[] = null;
        String bothForm[] = null;
        
        for (int ix=0; ix < plurals.length;)
        {
            // read forms
            String caseSet =  (parts[ix].length > 0) 
                                ? parts[ix][0] 
                                : ""; 
            // A missing plural or feminine variant falls back to the case form, so an alternative
            // "x" gives three copies of "x".
            String pluralSet = (parts[ix].length > 1) 
                                ? parts[ix][1] 
                                : caseSet; 
            String feminineSet = (parts[ix].length > 2) 
                                 ? parts[ix][2] 
                                 : caseSet; 


            // fill all forms
            int plurality = 0 
                            | (caseSet.contains("{*}")?2:0)
                            | (caseSet.contains("{+}")?1:0)
                            ;

            String[] forms = 
            {
                caseSet.replace("{*}", "{0}").replace("{+}", "{1}"),
                pluralSet.replace("{*}", "{0}").replace("{+}", "{1}"),
                feminineSet.replace("{*}", "{0}").replace("{+}", "{1}")
            };

            // remove or include the optional parts
            if (style == 2)
            {
                 // Style 2 keeps the optional text and only drops the brackets, so "one[ and]"
                 // becomes "one and".
                 for (int ix2=0; ix2<forms.length; ix2 ++)
                 {
                     forms[ix2] = forms[ix2].replace("[", "").replace("]", "");
                 }
            }
            else
            {
                for (int ix2=0; ix2<forms.length; ix2 ++)
                 {
                     // Other styles delete each innermost bracketed span with its contents, so
                     // "one[ and]" becomes "one".
                     forms[ix2] = forms[ix2].replaceAll("\\[[^\\[\\]]*\\]", "");
                 }
  
            }
            
            // {+} sets bit 1 and {*} sets bit 2, so a form with both gives 3 and lands in
            // bothForm; a later alternative with the same mix replaces an earlier one.
            switch (plurality)
            {
                case 0:
                    defaultForm = forms;
                    break;
                case 1:
                    plusForm = forms;
                    break;
                case 2:
                    starForm = forms;
                    break;
                default:
                    bothForm = forms;
                    break;
                    
            }
            
            
            // read next element
            ix++;
        }

        return new NumberRule(value, defaultForm, plusForm, starForm, bothForm); 
    }
}
