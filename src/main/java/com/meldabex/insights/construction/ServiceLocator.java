package com.meldabex.insights.construction;

import java.util.HashMap;
import java.util.Map;

class ServiceLocator {

    private Map<Class<?>, Object> services = new HashMap<>();

    /**
     * Will get an instance from the ServiceLocator, or null when no instance is registered.
     *
     * @param type Type of instance to retrieve.
     * @param <T>  Type of the instance to be retrieved.
     * @return An instance from the registered instances or null.
     */
    static <T> T get(Class<T> type) {
        // Returns null when nothing is registered for the type; register's signature keeps each
        // stored value matched to its key type.
        return type.cast(SingletonHolder.instance.services.get(type));
    }

    static <T> void register(Class<T> type, T serviceInstance) {
        if (type == null) {
            throw new NullPointerException("Type is null");
        }
        // Registering a type again replaces the earlier instance, and a null instance is stored as
        // is.
        SingletonHolder.instance.services.put(type, serviceInstance);
    }

    private ServiceLocator() {
    }

    /**
     * Holder class: the single instance is created on first use, and the JVM's class
     * initialization ensures it is created once.
     */
    private static class SingletonHolder {
        public static final ServiceLocator instance = new ServiceLocator();
    }
}
