/*
 * Declares an empty final class with no members and no behavior.
 */
package com.ixrinia.liberty.online.fragments.consumer;

public final class PaymentHistorySource {}
