/*
 * An empty ViewModel that holds no state and defines no methods.
 */
package com.selvodor.carpin.privacy;

import androidx.lifecycle.ViewModel;

public class PrivacyViewModel extends ViewModel {
}
