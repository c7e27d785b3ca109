/*
 * Contract to delete, create or deactivate an appointment model, each returning an int.
 */
package com.ixdebex.main.interfaces;

import com.ixdebex.main.models.AppointmentModel;

public interface Appointments {
    int deleteApp(AppointmentModel mod);
    int createApp(AppointmentModel model);
    int setInactive(AppointmentModel model);
}
