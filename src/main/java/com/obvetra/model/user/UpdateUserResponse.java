package com.obvetra.model.user;

import com.obvetra.soa.model.entities.ResponseBase;

/**
 *
 * Class in order to communicate profile update operation
 */
public class UpdateUserResponse extends ResponseBase {
}
