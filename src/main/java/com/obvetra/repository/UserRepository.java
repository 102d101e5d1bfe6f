/*
 * Wraps UserGateway for account, login, password and device calls, each forwarding its arguments
 * and letting GatewayException reach the caller. The two device methods share state through shared
 * preferences: registerDevice saves the push handle under "pushtoken", and deregisterDevice reads
 * that value back, so deregistering sends whichever handle was saved last.
 */
package com.obvetra.repository;

import android.content.Context;

import com.obvetra.common.FileUtil;
import com.obvetra.dataaccess.gateway.GatewayException;
import com.obvetra.dataaccess.gateway.UserGateway;
import com.obvetra.model.issue.CustomFieldData;
import com.obvetra.model.user.GetUserResponse;
import com.obvetra.model.user.LoginResponse;
import com.obvetra.model.user.NewPasswordResponse;
import com.obvetra.model.user.PasswordResetResponse;
import com.obvetra.model.user.UpdateUserResponse;
import com.obvetra.soa.model.entities.Region;
import com.obvetra.soa.model.entities.ResponseBase;

import java.util.List;

public class UserRepository {

    private final UserGateway userGateway;

    public UserRepository(UserGateway userGateway) {
        this.userGateway = userGateway;
    }

    public List<Region> getRegionsSubscribedTo(String GUID) throws GatewayException {
        return userGateway.getUserSubscribedToRegions(GUID);
    }


    public NewPasswordResponse newPassword(String guid, String password) throws GatewayException{
        return userGateway.newpassword(guid, password);
    }

    public GetUserResponse getUser(String guid) throws GatewayException {
        return userGateway.getUser(guid);
    }


    public void checkVersion(String guid, String DeviceDetails, Integer Version) throws GatewayException {
        // Adds a fixed "1" as the second gateway argument, between the GUID and the device
        // details.
        userGateway.checkVersion(guid, "1", DeviceDetails, Version);
    }

    public UpdateUserResponse updateUser(String GUID, String FirstName, String LastName, String password,
                                         String newPassword) throws GatewayException {
        // The gateway's final argument is always null from this method.
        return userGateway.updateUser(GUID, FirstName, LastName, password, newPassword, null);
    }

    public ResponseBase registerUser(String FirstName, String LastName, String Email, String Password,
                                     List<CustomFieldData> CustomFields) throws GatewayException {
        return userGateway.registeruser(FirstName, LastName, Email, Password, CustomFields);
    }

    /**
     * Credentials go to the gateway as given, with no checks here.
     */
    public LoginResponse loginUser(String email, String password) throws GatewayException {
        return userGateway.loginuser(email, password);
    }

    public PasswordResetResponse resetPassword(String email) throws GatewayException {
        return userGateway.passwordreset(email);
    }

    public void weblogout() throws GatewayException {
        userGateway.webLogout();
    }



    /**
     * The handle is saved before the gateway call, so it stays stored even if registration throws;
     * "gcm" is sent as a fixed value.
     */
    public ResponseBase registerDevice(String GUID, String Handle, List<String> Tags, Context context) throws GatewayException {
        FileUtil.setSharePreference(context, "pushtoken", Handle);
        return userGateway.registerDevice(GUID, "gcm", Handle, Tags);
    }

    public ResponseBase deregisterDevice(String GUID, Context context) throws GatewayException {
        // Reads back the handle that registerDevice saved under the same preference key.
        String token = FileUtil.getSharePreference(context, "pushtoken");
        return userGateway.deregisterDevice(GUID, token);
    }


}
