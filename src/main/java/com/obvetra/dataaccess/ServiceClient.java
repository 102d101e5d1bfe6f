package com.obvetra.dataaccess;

import android.content.Context;

import com.google.gson.Gson;
import com.obvetra.citizen.reporting.R;
import com.obvetra.common.NetworkUtil;
import com.obvetra.pubsub.AuthFailedEvent;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Talks JSON to the reporting service for the gateways. Without a network it throws
 * NoConnectionException; a reply that is not 2xx is an IOException, and a 401 also tells the
 * screens, through an AuthFailedEvent, that the session was refused.
 */
public class ServiceClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client;
    private final Context context;

    public ServiceClient(OkHttpClient client, Context context) {
        this.client = client;
        this.context = context;
    }

    /**
     * Posts the fields as one JSON object. With addServiceToken the app's ServiceToken is sent
     * beside them.
     */
    public String post(String url, Map<String, ?> fields, boolean addServiceToken) throws IOException, NoConnectionException {
        Map<String, Object> body = new HashMap<>(fields);
        if (addServiceToken) {
            body.put("ServiceToken", context.getString(R.string.service_token));
        }
        return post(url, new JSONObject(body).toString());
    }

    /**
     * A value for a fields map that JSONObject cannot write itself, such as a list of objects: it
     * goes out as Gson writes it. Null stays null.
     */
    public static Object asJson(Object value) {
        return new Gson().fromJson(new Gson().toJson(value), Object.class);
    }

    public String post(String url, String json) throws IOException, NoConnectionException {
        return execute(new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build());
    }

    public String get(String url) throws IOException, NoConnectionException {
        return execute(new Request.Builder().url(url).get().build());
    }

    private String execute(Request request) throws IOException, NoConnectionException {
        if (!NetworkUtil.IsNetworkConnectionAvailable(context)) {
            throw new NoConnectionException(context.getString(R.string.networkInactiveError));
        }
        Response response = client.newCall(request).execute();
        String body = response.body().string();
        if (response.code() == 401) {
            EventBus.getDefault().post(new AuthFailedEvent());
        }
        if (!response.isSuccessful()) {
            throw new IOException("The service answered " + response.code() + " " + response.message());
        }
        return body;
    }
}
