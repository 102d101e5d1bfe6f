package com.microsoft.windowsazure.mobileservices;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Azure Mobile Services client (not served here; the push hub is not rebuilt).
 * It checks the service URL and keeps the last push registration it is given.
 */
public class MobileServiceClient {
    private final MobileServicePush push = new MobileServicePush();

    public MobileServiceClient(String url, String appKey, Context context) throws MalformedURLException {
        new URL(url);
    }

    public MobileServicePush getPush() {
        return push;
    }

    /** The hub registration of this device: its push handle and tags. */
    public static class MobileServicePush {
        private String handle;
        private List<String> tags;

        public void register(String pnsHandle, String... tags) throws Exception {
            if (pnsHandle == null || pnsHandle.isEmpty()) {
                throw new IllegalArgumentException("pnsHandle");
            }
            this.handle = pnsHandle;
            this.tags = Arrays.asList(tags);
        }
    }
}
