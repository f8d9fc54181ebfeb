package com.meldabex.insights.construction;

public class ServiceInjector {

    /**
     * Will inject the instance found for the given type into the injected argument instance.
     *
     * @param type     Type to use to locate object instance
     * @param injected Injectable to receive the instance.
     * @param <T>      Type of the class to be injected with registered instances.
     */
    public static <T> void inject(Class<? extends T> type, Injectable<T> injected) {
        injected.inject(ServiceLocator.get(type));
    }

}
