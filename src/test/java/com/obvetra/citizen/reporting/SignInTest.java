/*
 * Robolectric tests of the sign-in paths: the launcher's choices, registering then activating an
 * account through the link mailed to the outbox, OAuth providers answered through their WebView
 * client, Twitter's dialog, a work account returning through a citrep link, and the terms page.
 * The provider pages are played by the test: it reads the address the app loaded, or follows the
 * backend's 302 with redirectOf, and hands the resulting callback address back to the app.
 * assertSignedIn checks the result in three places: the server account, the local active user and
 * the next screen started.
 */
package com.obvetra.citizen.reporting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.obvetra.AppTest;
import com.obvetra.sqlite.datasource.AppUserDataSource;
import com.obvetra.sqlite.table.tblAppUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTest {

    @Test
    public void launcherShowsTheSignInChoices() {
        AuthenticationMainActivity start = open(AuthenticationMainActivity.class);
        assertEquals("Log in with Facebook", ((TextView) start.findViewById(R.id.facebook_text)).getText().toString());
        assertEquals("Log in with Citizen Reporting", ((TextView) start.findViewById(R.id.jra_text)).getText().toString());
        assertEquals(View.VISIBLE, start.findViewById(R.id.btn_jra_sign_up).getVisibility());
        start.findViewById(R.id.btn_login_with_jra).performClick();
        assertEquals(AuthenticationJraActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerActivateAndSignIn() throws Exception {
        // A random email keeps the new account from clashing with accounts registered earlier on
        // the same backend.
        String email = "new-" + UUID.randomUUID() + "@example.org";
        RegisterActivity register = open(RegisterActivity.class);
        ((EditText) register.findViewById(R.id.name)).setText("Mary Ann");
        ((EditText) register.findViewById(R.id.surname)).setText("Dlamini");
        ((EditText) register.findViewById(R.id.email)).setText(email);
        ((EditText) register.findViewById(R.id.password)).setText("pa55word");
        register.findViewById(R.id.register_button).performClick();
        // The activation mail reaching the outbox shows that the backend registered the account.
        waitFor(() -> server.backend.outbox.stream().anyMatch(m -> m.contains(email)));

        AuthenticationJraActivity login = open(AuthenticationJraActivity.class);
        signInWith(login, email, "pa55word");
        waitFor(() -> shows(login, "Please activate your account first"));
        // Signing in before activation must leave no local app user.
        assertEquals(null, tblAppUser.getAppUser());

        String mail = server.backend.outbox.stream().filter(m -> m.contains(email)).findFirst().get();
        // The activation link runs from the first "http" in the mail to its end; opening it with a
        // GET has to answer 200.
        HttpURLConnection link = (HttpURLConnection) new URL(mail.substring(mail.indexOf("http"))).openConnection();
        assertEquals(200, link.getResponseCode());

        signInWith(login, email, "pa55word");
        waitFor(login::isFinishing);
        assertEquals(email, tblAppUser.getAppUser().getEmail());
        assertEquals(server.backend.userByEmail(email).guid, tblAppUser.getAppUser().getGuid());
        assertEquals("Mary Ann", server.backend.userByEmail(email).firstName);
        // After a signed-in email login the app goes back to the launcher screen.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(AuthenticationMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void facebookSignInOnItsWebPage() throws Exception {
        signInOnTheProvidersPage(R.id.btn_login_with_fb);
    }

    @Test
    public void googleSignInOnItsWebPage() throws Exception {
        signInOnTheProvidersPage(R.id.btn_login_with_go);
    }

    @Test
    public void refusingOnTheProvidersPageClosesTheSignIn() {
        // The provider's refusal, error=access_denied, must close the sign-in screen without
        // signing anyone in.
        AuthenticationOAuthActivity login = providersPage(R.id.btn_login_with_go, "error=access_denied");
        assertTrue(login.isFinishing());
        assertNull(tblAppUser.getAppUser());
    }

    /** The provider's page is the test's part: it sends the browser back with a code and the state it was given. */
    private void signInOnTheProvidersPage(int button) throws Exception {
        // A random code makes each run exchange a code the backend has not seen before.
        AuthenticationOAuthActivity login = providersPage(button, "code=c0de" + UUID.randomUUID());
        waitFor(login::isFinishing);
        assertSignedIn(login, MainTabActivity.class);
    }

    /** The sign-in screen of a provider, after its page sent the browser back with the given answer. */
    private AuthenticationOAuthActivity providersPage(int button, String answer) {
        AuthenticationMainActivity start = open(AuthenticationMainActivity.class);
        start.findViewById(button).performClick();
        AuthenticationOAuthActivity login = open(AuthenticationOAuthActivity.class, shadowOf(start).getNextStartedActivity());
        WebView page = login.findViewById(R.id.mWebView);
        // The state parameter of the address loaded in the WebView is read back so the callback
        // can return the same value.
        String state = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("state");
        // Calling shouldOverrideUrlLoading with the localhost callback acts as the provider's page
        // redirecting the browser there.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://localhost/?" + answer + "&state=" + state);
        return login;
    }

    @Test
    public void twitterSignInInItsDialog() throws Exception {
        AuthenticationMainActivity start = open(AuthenticationMainActivity.class);
        start.findViewById(R.id.btn_login_with_tw).performClick();
        AuthenticationTwitter2Activity login = open(AuthenticationTwitter2Activity.class, shadowOf(start).getNextStartedActivity());
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's WebView is the first child of its content view.
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // The backend's redirect for the loaded address becomes the callback the dialog's client
        // receives.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirectOf(shadowOf(page).getLastLoadedUrl()));
        waitFor(login::isFinishing);
        // Unlike the OAuth providers, the Twitter sign-in returns to the launcher screen.
        assertSignedIn(login, AuthenticationMainActivity.class);
    }

    @Test
    public void workAccountSignInInTheBrowser() throws Exception {
        String email = "staff-" + UUID.randomUUID() + "@example.org";
        LoginWithActivity choices = open(LoginWithActivity.class);
        choices.findViewById(R.id.bWorkAccountLogin).performClick();
        // The first activity started by the work account button carries the browser address, and
        // "&email=" is appended to it for the backend page to use.
        String page = started(choices).get(0);
        // The page's redirect location arrives as the data of a VIEW intent, as a browser would
        // open the app.
        LoginWithActivity back = open(LoginWithActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(redirectOf(page + "&email=" + email))));
        assertTrue(back.isFinishing());
        assertSignedIn(back, MainTabActivity.class);
        assertEquals(email, tblAppUser.getAppUser().getEmail());

        // A link that no sign-in of this app asked for signs nobody in.
        LoginWithActivity forged = open(LoginWithActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("citrep://oauth?Success=TRUE&Sub=someone&Mail=someone%40example.org")));
        // The forged link is not honoured, so the screen stays open and the active local user is
        // still the one signed in above.
        assertFalse(forged.isFinishing());
        assertEquals(email, new AppUserDataSource(application()).getActiveAppUser().getEmail());
    }

    @Test
    public void theTermsOpenBeforeSignIn() {
        AuthenticationMainActivity start = open(AuthenticationMainActivity.class);
        start.findViewById(R.id.terms_and_conditions).performClick();
        IExplorerActivity terms = open(IExplorerActivity.class, shadowOf(start).getNextStartedActivity());
        assertFalse(terms.isFinishing());
        // The terms screen loads the privacy address from the app's resources.
        assertEquals(application().getString(R.string.privacy_url), shadowOf((WebView) terms.findViewById(R.id.url)).getLastLoadedUrl());
    }

    /** Where a provider's page sends the browser when it is opened. */
    private static String redirectOf(String address) throws Exception {
        // Redirects are not followed, so the 302 response and its Location header can be read.
        HttpURLConnection browser = (HttpURLConnection) new URL(address).openConnection();
        browser.setInstanceFollowRedirects(false);
        assertEquals(302, browser.getResponseCode());
        return browser.getHeaderField("Location");
    }

    private static void assertSignedIn(Activity login, Class<? extends Activity> next) {
        String guid = tblAppUser.getAppUser().getGuid();
        assertNotNull(server.backend.userByGuid(guid));
        assertEquals(guid, new AppUserDataSource(application()).getActiveAppUser().getGuid());
        assertTrue(started(login).contains(next.getName()));
    }

    /**
     * Fills the email and password fields of the email login screen and taps its login button.
     */
    private static void signInWith(AuthenticationJraActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }
}
