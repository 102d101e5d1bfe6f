/*
 * Holds a ServiceToken string, a public field reachable directly or through its accessors.
 */
package com.obvetra.soa.model.entities;

public class RequestBase
{
    public String getServiceToken()
    {
        return ServiceToken;
    }

    public void setServiceToken(String serviceToken)
    {
        this.ServiceToken = serviceToken;
    }

    public String ServiceToken;

}
