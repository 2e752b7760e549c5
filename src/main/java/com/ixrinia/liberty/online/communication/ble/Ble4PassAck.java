/*
 * Defines three acknowledgement codes, each holding one byte, and registers every constant in a
 * lazily created byte-to-constant map as it is built.
 */
package com.ixrinia.liberty.online.communication.ble;

import java.util.HashMap;

public enum Ble4PassAck {

	SuccessAck((byte) 0), InvalidMessageFormat((byte) 1), KeyMismatch((byte) 2);

	private final byte byteValue;

	Ble4PassAck(Byte val) {
		this.byteValue = val;
		synchronized (Ble4PassAck.class) {
			getMappings().put(val, this);
		}
	}

	public byte getValue() {
		return byteValue;
	}

	/**
	 * Has no initializer, so the static initialization that runs after the constants leaves the
	 * entries added by the constructors in place.
	 */
	private static HashMap<Byte, Ble4PassAck> mappings;

	private static HashMap<Byte, Ble4PassAck> getMappings() {
		synchronized (Ble4PassAck.class) {
			if (mappings == null) {
				mappings = new HashMap<>();
			}
		}
		return mappings;
	}
}
