package com.obvetra.web;

/**
 * The sign-in page named by the "url" argument, shown inside the app.
 */
public class OauthActivityFragment extends WebViewActivityFragment {
}
