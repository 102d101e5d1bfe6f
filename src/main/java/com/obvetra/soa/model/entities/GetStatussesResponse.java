package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of statuseswithgroups: every status with its group.
 */
public class GetStatussesResponse extends ResponseBase {
    @SerializedName("Statuses")
    List<Status> statusList;

    public List<Status> getStatusList() {
        return statusList;
    }
}
