/*
 * Compares HeaderDatum items by their order field, for an ascending sort.
 */
package com.telrarex.fragments;

import com.telrarex.webAPI.model.HeaderDatum;

import java.util.Comparator;

/**
 * Sort By Order
 */
class SortByOrder implements Comparator<HeaderDatum> {
    @Override
    public int compare(HeaderDatum x, HeaderDatum y) {
        // Example: orders 2 and 5 give -3, so x sorts first.
        return (x.order - y.order);
    }
}
