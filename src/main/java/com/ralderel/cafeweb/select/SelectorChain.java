/*
 * Runs a chain of CSS selectors from one element, where each step searches inside the previous
 * step's matches. select(Element) walks the steps recursively through a SelectCache, so repeated
 * queries on the same origin reuse earlier results. An optional step that finds nothing is passed
 * over, and the next step searches the same origin. A required step that finds nothing ends the
 * chain with an empty result.
 */
package com.ralderel.cafeweb.select;

import java.util.ArrayList;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SelectorChain {
    
    protected static boolean debug;

    private final ArrayList<Step> steps = new ArrayList<>();
    /**
     * Passing one cache to the second constructor of several chains lets them reuse each other's
     * query results.
     */
    private final SelectCache cache;        

    public SelectorChain() {
        this.cache = new SelectCache();
    }

    public SelectorChain(SelectCache cache) {
        this.cache = cache;
    }

    public SelectorChain then(String selector) {
        steps.add(new Step(selector, false, 0, Integer.MAX_VALUE));
        return this;
    }

    public SelectorChain then(String selector, boolean required) {
        steps.add(new Step(selector, required, 0, Integer.MAX_VALUE));
        return this;
    }
    
    /**
     * Same as then(selector): the builder name that SiteExtractor's rules use.
     */
    public SelectorChain select(String selector) {
        return then(selector);
    }

    public SelectorChain select(String selector, boolean required) {
        return then(selector, required);
    }

    /**
     * The steps are copied into an array on each call, so steps added afterwards apply to later
     * calls.
     */
    public Elements select(Element html) {
        return matchFrom(html, steps.toArray(new Step[0]), 0);
    }
    
    private Elements matchFrom(Elements origin, Step[] steps, int pos) {
        // all steps consumed: return what was matched so far
        if (pos >= steps.length) {
            debugTrace(steps, pos);
            return origin;
        }
        
        // recursive call
        Step step = steps[pos];
        Elements results = cache.select(origin, step.selector);
        
        // A step counts as empty when nothing matched, when its limit is zero or less, or when
        // skip passes all the results.
        if (results.isEmpty() || step.limit <= 0 || step.skip >= results.size()) {
            if (!step.required) {
                // jump to next step
                return matchFrom(origin, steps, pos+1);                
            } else {
                // return error (empty list)
                debugTrace(steps, pos);
                return new Elements();
            }
        } else {
            // Example: skip 1, limit 2 and five results keeps the results at indices 1 and 2. The
            // clone stops the trimming from changing the list held in SelectCache. The builders
            // shown always set skip 0 and limit Integer.MAX_VALUE, so for them this branch doesn't
            // run.
            if (step.skip > 0 || step.skip + step.limit < results.size()) {
                // need to filter results
                results = results.clone();
                for(int i=0; i<step.skip; ++i) {
                    results.remove(0);
                }                    
                while(results.size() > step.limit) {
                    results.remove(step.limit);
                }                                
            }
            // go deeper...
            return matchFrom(results, steps, pos+1);                
        }
    }
    
    private Elements matchFrom(Element origin, Step[] steps, int pos) {
        return matchFrom(new Elements(origin), steps, pos);
    }
    
    /**
     * Prints the selectors up to pos, then "= true" when every step was consumed or "= false" when
     * a required step stopped the chain.
     */
    private void debugTrace(Step[] steps, int pos) {
        if (debug) {
            // trace
            for(int i=0; i <= pos && i<steps.length; ++i) {
                System.out.append("[").append(steps[i].selector).append("] ");
            } 
            System.out.println("= "+(pos >= steps.length));        
        }
    }
    
    private static class Step {
        final String selector;
        final boolean required;
        final int skip;
        final int limit;

        public Step(String selector, boolean required, int skip, int limit) {
            this.selector = selector;
            this.required = required;
            this.skip = skip;
            this.limit = limit;
        }
    }
}
