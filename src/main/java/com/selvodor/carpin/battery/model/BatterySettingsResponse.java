package com.selvodor.carpin.battery.model;

import com.selvodor.carpin.drive.model.DriveSettingsResponse;

/**
 * The battery settings come in the same shape as the drive settings: each setting names, in
 * relatedUser, the circle member it is about.
 */
public class BatterySettingsResponse extends DriveSettingsResponse {
}
