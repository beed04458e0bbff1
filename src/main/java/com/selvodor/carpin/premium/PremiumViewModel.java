/*
 * An empty ViewModel that holds no state and defines no methods.
 */
package com.selvodor.carpin.premium;

import androidx.lifecycle.ViewModel;

public class PremiumViewModel extends ViewModel {
}
