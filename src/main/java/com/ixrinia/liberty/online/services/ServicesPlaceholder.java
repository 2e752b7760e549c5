/*
 * Declares an empty final class with no members in this package.
 */
package com.ixrinia.liberty.online.services;

public final class ServicesPlaceholder {
}
