package org.briviro.core;

import org.briviro.plugin.VirtualDevice;

/**
 * Switches the virtual-device features on when the activity starts and off when it is destroyed.
 * Only the virtual device itself (feature 2) is in use; there is no sensor support.
 */
public class FeatureManager {

	private static final int ACCELEROMETERS = 1;
	private static final int VIRTUAL_DEVICE = 2;
	private static final int ANTI_ALIASING = 3;

	/**
	 * VirtualDeviceManager.loadVirtualDevice must have run first.
	 */
	public static void initFeatures(BriviroActivity activity) {
		VirtualDeviceManager.virtualDevice.turnOnFeature(VIRTUAL_DEVICE);
	}

	public static void destoryFeatures() {
		VirtualDevice vd = VirtualDeviceManager.virtualDevice;
		if (vd != null) {
			vd.turnOffFeature(ACCELEROMETERS);
			vd.turnOffFeature(VIRTUAL_DEVICE);
			vd.turnOffFeature(ANTI_ALIASING);
		}
	}
}
