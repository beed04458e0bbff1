package com.selvodor.carpin.battery.model;

import com.selvodor.carpin.drive.model.DriveSettingsUpdateResponse;

/**
 * Holds the setting as stored after the update, in the same shape as the drive settings update.
 */
public class BatterySettingsUpdateResponse extends DriveSettingsUpdateResponse {
}
