/*
 * Response type for the ABC code call; it adds nothing beyond XStatusLocal's fields.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

public class ABCCodeMobileAppResponse extends XStatusLocal {
}
