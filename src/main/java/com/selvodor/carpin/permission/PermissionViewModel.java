/*
 * Declares no state or methods beyond those ViewModel provides.
 */
package com.selvodor.carpin.permission;

import androidx.lifecycle.ViewModel;

public class PermissionViewModel extends ViewModel {
}
