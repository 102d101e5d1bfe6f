package com.obvetra.model.user;

import com.obvetra.soa.model.entities.ResponseBase;

/**
 *
 * Class in order to communicate password reset operation
 */
public class NewPasswordResponse extends ResponseBase {
}
