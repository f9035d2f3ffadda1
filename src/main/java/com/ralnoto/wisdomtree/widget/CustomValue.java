/*
 * Supplies a value as a string through a single getter.
 */
package com.ralnoto.wisdomtree.widget;

public interface CustomValue {
    public String getValue();
}
