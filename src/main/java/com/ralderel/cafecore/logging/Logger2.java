/*
 * Wraps a java.util.logging logger named after a class and adds a trace call for start-up timing.
 */
package com.ralderel.cafecore.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A java.util.logging logger named after a class.
 */
public class Logger2
{
    private final Logger logger;

    private Logger2(Logger logger)
    {
        this.logger = logger;
    }

    public static Logger2 getLogger(Class<?> owner)
    {
        return new Logger2(Logger.getLogger(owner.getName()));
    }

    /**
     * Logs a step of the owner's life cycle at FINEST, and hands it to the {@link Tracer}.
     */
    public void trace(String step)
    {
        logger.log(Level.FINEST, step);
        // The step is prefixed with the logger name, e.g. "com.x.Foo.start", so the trace shows
        // which class it came from.
        Tracer.getInstance().trace(logger.getName() + "." + step);
    }
}
