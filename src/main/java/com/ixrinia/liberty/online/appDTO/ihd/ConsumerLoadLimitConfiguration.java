package com.ixrinia.liberty.online.appDTO.ihd;

/**
 * The consumer's load limit settings as read from the meter data; kept on MeterDataRes.
 */
public class ConsumerLoadLimitConfiguration {
}
