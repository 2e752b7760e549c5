/*
 * Empty class with no fields or methods; it holds no state.
 */
package com.ixrinia.liberty.online.webAPI.vo;

public class VO {
}
