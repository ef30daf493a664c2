/*
 * Holds one eagerly created instance behind a private constructor, returned by getInstance.
 */
package com.galderex.hide.utils;

class AddSingleton {

    private static final AddSingleton ourInstance = new AddSingleton();

    static AddSingleton getInstance() {
        return ourInstance;
    }

    private AddSingleton() {
    }
}
