package com.ixrinia.fragments;

import com.ixrinia.webAPI.model.HeaderDatum;

import java.util.Comparator;

/**
 * Ascending by order; equal orders compare as 0.
 */
class SortByOrder implements Comparator<HeaderDatum> {
    // Sorts header items in ascending order of their order field

    @Override
    public int compare(HeaderDatum a, HeaderDatum b) {
        return a.order - b.order;
    }
}
