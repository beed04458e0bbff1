/*
 * Callbacks for opening a circle either for editing or for viewing.
 */
package com.selvodor.carpin.settings;

import com.selvodor.carpin.circle.model.CircleListResponse;

public interface CircleEventListener {
    void onEditCircle(CircleListResponse.Circle circle);
    void onViewCircle(CircleListResponse.Circle circle);
}
