/*
 * Keeps, per service class, a list of implementation classes in one static map shared by all
 * callers. register is synchronized, so two concurrent registrations never lose an entry.
 */
package com.ralderel.cafecore.services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records which classes implement a service, in registration order.
 */
public class ServiceRegistry
{
    private static final Map<Class<?>, List<Class<?>>> implementations = new HashMap<>();

    /**
     * Adds implementation to the service's list; a class registered twice is listed once.
     */
    public static synchronized <T> void register(Class<T> service, Class<? extends T> implementation)
    {
        List<Class<?>> list = implementations.get(service);
        if (list == null)
        {
            implementations.put(service, list = new ArrayList<>());
        }
        // Class has identity equality, so a class registered again keeps its first position and is
        // not appended.
        if (!list.contains(implementation))
        {
            list.add(implementation);
        }
    }
}
