/*
 * Declares a public final class in the controller package with no declared members.
 */
package com.ixrinia.liberty.online.controller;

public final class EmptyControllerMarker {
}
