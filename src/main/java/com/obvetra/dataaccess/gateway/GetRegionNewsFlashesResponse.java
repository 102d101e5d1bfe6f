/*
 * Gson reply model that maps the JSON key NewsFlashes into a package-private NewsFlashV2 list with
 * no getter.
 */
package com.obvetra.dataaccess.gateway;

import com.google.gson.annotations.SerializedName;
import com.obvetra.soa.model.entities.NewsFlashV2;
import com.obvetra.soa.model.entities.ResponseBase;

import java.util.List;

public class GetRegionNewsFlashesResponse extends ResponseBase {
    @SerializedName("NewsFlashes")
    List<NewsFlashV2> newsFlashList;
}
