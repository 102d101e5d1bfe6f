package com.obvetra.model.user;

import com.obvetra.soa.model.entities.ResponseBase;

/**
 * Class that carries response of logged in user notifications.
 */
public class UserNotificationsResponse extends ResponseBase {
}
