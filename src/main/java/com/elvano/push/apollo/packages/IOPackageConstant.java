package com.elvano.push.apollo.packages;

import java.nio.ByteOrder;

public final class IOPackageConstant {

	/**
	 * Byte order of every int on the wire.
	 */
	public static final ByteOrder BYTE_ORDER = ByteOrder.BIG_ENDIAN;

	private IOPackageConstant() {
	}
}
