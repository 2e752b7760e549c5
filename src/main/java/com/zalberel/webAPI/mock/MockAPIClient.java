/*
 * Public class with no fields, methods or explicit constructor.
 */
package com.zalberel.webAPI.mock;

public class MockAPIClient {
}
