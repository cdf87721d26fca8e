package com.alsara.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the per-core entries under /sys/devices/system/cpu: "cpu" followed by digits only.
 */
public final class CpuCoreFilter implements FileFilter {
	@Override
	public final boolean accept(File file) {
		return file.getName().matches("cpu[0-9]+");
	}
}
