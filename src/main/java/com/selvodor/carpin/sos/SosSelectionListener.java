/*
 * Lets the SOS fragments hand person taps, and requests to open the list with the selection as
 * JSON, to their host activity.
 */
package com.selvodor.carpin.sos;

import com.selvodor.carpin.circle.model.CircleDetailResponse;

public interface SosSelectionListener {
    void onPersonSelected(CircleDetailResponse.Circleperson person, boolean isChecked);

    void onSosRequested(String selectedUsersJson);
}
