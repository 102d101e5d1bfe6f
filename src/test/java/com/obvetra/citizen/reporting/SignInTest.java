package com.obvetra.citizen.reporting;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvetra.AppTest;
import com.obvetra.sqlite.table.tblAppUser;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        String email = "new-" + UUID.randomUUID() + "@example.org";
        RegisterActivity register = open(RegisterActivity.class);
        ((EditText) register.findViewById(R.id.name)).setText("Sipho");
        ((EditText) register.findViewById(R.id.surname)).setText("Dlamini");
        ((EditText) register.findViewById(R.id.email)).setText(email);
        ((EditText) register.findViewById(R.id.password)).setText("pa55word");
        register.findViewById(R.id.register_button).performClick();
        waitFor(() -> server.backend.outbox.stream().anyMatch(m -> m.contains(email)));

        AuthenticationJraActivity login = open(AuthenticationJraActivity.class);
        signInWith(login, email, "pa55word");
        waitFor(() -> shows(login, "Please activate your account first"));
        assertEquals(null, tblAppUser.getAppUser());

        String mail = server.backend.outbox.stream().filter(m -> m.contains(email)).findFirst().get();
        HttpURLConnection link = (HttpURLConnection) new URL(mail.substring(mail.indexOf("http"))).openConnection();
        assertEquals(200, link.getResponseCode());

        signInWith(login, email, "pa55word");
        waitFor(login::isFinishing);
        assertEquals(email, tblAppUser.getAppUser().getEmail());
        assertEquals(server.backend.userByEmail(email).guid, tblAppUser.getAppUser().getGuid());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(AuthenticationMainActivity.class.getName(), next.getComponent().getClassName());
    }

    private static void signInWith(AuthenticationJraActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }
}
