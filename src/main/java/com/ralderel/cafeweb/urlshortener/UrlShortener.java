/*
 * Holds only a class logger and a debug flag and declares no methods.
 */
package com.ralderel.cafeweb.urlshortener;

import java.util.logging.Logger;

public class UrlShortener {
    private static final Logger log = Logger.getLogger(UrlShortener.class.getName());
    volatile static boolean debug;
}
