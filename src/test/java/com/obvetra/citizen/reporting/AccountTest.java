/*
 * Robolectric tests that drive account screens against the test backend in server.backend:
 * resetting a forgotten password with the temporary one mailed to the outbox, editing the profile,
 * and registering a push device that sign-out from the drawer removes again. Each test first signs
 * in through the AppTest base, then opens activities, fills and clicks their views, and polls with
 * waitFor, because the results on screen and on the server appear only after the clicks return.
 */
package com.obvetra.citizen.reporting;

import android.content.Intent;
import android.widget.EditText;

import com.obvetra.AppTest;
import com.obvetra.common.StringUtil;
import com.obvetra.profile.ProfileActivity;
import com.obvetra.push.RegistrationIntentService;
import com.obvetra.server.Backend;
import com.obvetra.sqlite.table.tblAppUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    @Test
    public void forgottenPasswordThenANewOne() throws Exception {
        tblAppUser user = signIn();
        // Clears the local app user so the reset runs signed out, while `user` still holds the
        // email to type in.
        tblAppUser.setAppUser(null);
        ForgottenPasswordActivity forgot = open(ForgottenPasswordActivity.class);
        ((EditText) forgot.findViewById(R.id.email)).setText(user.getEmail());
        forgot.findViewById(R.id.reset_button).performClick();
        waitFor(() -> shows(forgot, "temporary password was sent"));
        String mail = server.backend.outbox.get(server.backend.outbox.size() - 1);
        // The temporary password is the last space-separated word of the newest outbox mail; a
        // mail ending "is Ab12" gives "Ab12".
        String temporary = mail.substring(mail.lastIndexOf(' ') + 1);

        ResetPasswordActivity reset = open(ResetPasswordActivity.class);
        ((EditText) reset.findViewById(R.id.email)).setText(user.getEmail());
        ((EditText) reset.findViewById(R.id.temp_password)).setText(temporary);
        ((EditText) reset.findViewById(R.id.password)).setText("n3w-password");
        reset.findViewById(R.id.reset_button).performClick();
        // The reset screen finishing is the sign that the new password was accepted.
        waitFor(reset::isFinishing);
        Backend.User account = server.backend.userByEmail(user.getEmail());
        // The backend keeps the password as the MD5 of its Unicode string, so the expected value
        // is hashed with the same helper.
        assertEquals(StringUtil.getMd5HashUNICODE("n3w-password"), account.password);
        assertNull(account.tempPassword);
        // A successful reset also signs the user back in locally, with the same guid the server
        // holds.
        assertEquals(account.guid, tblAppUser.getAppUser().getGuid());
    }

    @Test
    public void profileShowsAndUpdatesTheUser() throws Exception {
        tblAppUser user = signIn();
        ProfileActivity profile = open(ProfileActivity.class);
        EditText name = profile.findViewById(R.id.etName);
        waitFor(() -> name.getText().toString().equals("Thandi"));
        assertEquals(user.getEmail(), ((EditText) profile.findViewById(R.id.etEmail)).getText().toString());

        name.setText("Thandeka");
        ((EditText) profile.findViewById(R.id.etCurrPass)).setText("secret");
        profile.findViewById(R.id.fabUpdateProfile).performClick();
        waitFor(() -> shows(profile, "Profile updated"));
        assertEquals("Thandeka", server.backend.userByGuid(user.getGuid()).firstName);
    }

    @Test
    public void pushRegistrationThenSignOutFromTheDrawer() throws Exception {
        tblAppUser user = signIn();
        // Runs the registration service once, synchronously, through create and handleIntent,
        // which should add exactly one device to the account.
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent()).create().handleIntent();
        Backend.User account = server.backend.userByGuid(user.getGuid());
        assertEquals(1, account.devices.size());

        MainTabActivity main = open(MainTabActivity.class);
        // The sign-out entry is looked up in the drawer by its view tag and passed straight to the
        // activity's click handler.
        main.onNavigationItemClick(main.findViewById(R.id.drawer_layout).findViewWithTag("SIGNOUT"));
        // `account` is the backend's own record fetched before sign-out, so its device list
        // empties only when the server drops the device.
        waitFor(() -> account.devices.isEmpty());
        assertNull(tblAppUser.getAppUser());
        assertTrue(main.isFinishing());
        assertTrue(started(main).contains(LoginWithActivity.class.getName()));
    }
}
