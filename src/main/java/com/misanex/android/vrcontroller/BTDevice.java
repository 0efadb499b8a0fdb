package com.misanex.android.vrcontroller;

/**
 * Data of one row of BTDeviceAdapter: a device name and its MAC address
 */

public class BTDevice {
    public String name;
    public String macAddress;

    public BTDevice(String name, String macAddress) {
        this.name = name;
        this.macAddress = macAddress;
    }
}
