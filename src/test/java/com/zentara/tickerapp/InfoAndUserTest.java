/*
 * Walks the information and account screens: the news list and article, the info pages,
 * registration, login and logout through the drawer, password reset and the profile. Each test
 * starts a screen and acts through its views or dialogs. It then waits for a toast or takes the
 * next started activity with next. Finally it checks the screen and either the backend state or
 * the preferences named by Constants.USER_CONFIG.
 */
package com.zentara.tickerapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.zentara.tickerapp.activities.info.DisclaimerActivity;
import com.zentara.tickerapp.activities.info.ImpressumActivity;
import com.zentara.tickerapp.activities.info.InfoListActivity;
import com.zentara.tickerapp.activities.news.NewsDetailActivity;
import com.zentara.tickerapp.activities.news.NewsListActivity;
import com.zentara.tickerapp.activities.today.TodayActivitiy;
import com.zentara.tickerapp.activities.user.PasswordResetActivity;
import com.zentara.tickerapp.activities.user.ProfileActivity;
import com.zentara.tickerapp.activities.user.SignUpActivity;
import com.zentara.tickerapp.models.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** News, info pages, sign-up, login and logout, password reset, profile. */
public class InfoAndUserTest extends AppTest {

    @Test
    public void newsListOpensTheArticle() {
        NewsListActivity list = fromDrawer("News", NewsListActivity.class);
        ListView news = (ListView) list.findViewById(android.R.id.list);
        waitForAdapter(news);
        // Two seeded articles are listed, and the first row's author line begins with the author
        // and a bar.
        assertEquals(2, news.getCount());
        assertEquals("Adler siegt im Derby", text(news.getAdapter().getView(0, null, news), R.id.newsListRowLayoutTitle));
        assertTrue(text(news.getAdapter().getView(0, null, news), R.id.newsListRowLayoutAuthorDate).startsWith("Redaktion | "));

        // Position 1 is the second article, and its title and text show on the detail screen.
        clickItem(news, 1);
        NewsDetailActivity detail = next(list, NewsDetailActivity.class);
        assertEquals("Neuer Platz in Biberach", text(detail, R.id.newsDetailTitleTextView));
        assertEquals("Der SV Biber hat einen neuen Platz.", text(detail, R.id.newsDetailTextTextView));
    }

    @Test
    public void infoListOpensImpressumAndTerms() {
        InfoListActivity info = fromDrawer("Info", InfoListActivity.class);
        ListView list = (ListView) info.findViewById(android.R.id.list);
        // Items 0 and 1 of the same list open the imprint and the terms screens in turn.
        clickItem(list, 0);
        next(info, ImpressumActivity.class);
        clickItem(list, 1);
        next(info, DisclaimerActivity.class);
    }

    @Test
    public void signUpChecksTheFieldsAndRegisters() {
        TodayActivitiy today = start(TodayActivitiy.class, new android.content.Intent());
        openLogin(today).findViewById(R.id.signUpTextView).performClick();
        SignUpActivity signUp = next(today, SignUpActivity.class);
        // The fields and values are parallel arrays. The loop stops one short and leaves the city
        // empty, so the first send is refused.
        int[] fields = {R.id.registerEmailField, R.id.registerPasswordField, R.id.registerPasswordFieldCheck,
                R.id.registerFirstNameField, R.id.registerLastNameField, R.id.registerCityField};
        String[] values = {"neu@example.org", "pw1", "pw2", "Nina", "Neu", "Neustadt"};
        for (int i = 0; i < fields.length - 1; i++) {
            ((EditText) signUp.findViewById(fields[i])).setText(values[i]);
        }
        signUp.findViewById(R.id.sendRegistrationButton).performClick();
        waitForToast("Bitte alle Felder ausfüllen");
        ((EditText) signUp.findViewById(R.id.registerCityField)).setText("Neustadt");
        // With every field filled, the differing pw1 and pw2 are refused next.
        signUp.findViewById(R.id.sendRegistrationButton).performClick();
        waitForToast("Passwörter stimmen nicht überein");

        ((EditText) signUp.findViewById(R.id.registerPasswordFieldCheck)).setText("pw1");
        // Matching passwords let registration through, and the form is cleared.
        signUp.findViewById(R.id.sendRegistrationButton).performClick();
        waitForToast("Erfolgreich registriert");
        assertEquals("", text(signUp, R.id.registerEmailField));
        // The OR accumulates over all users, so the check passes if any stored user has the new
        // address.
        boolean stored = false;
        for (JsonElement user : state().getAsJsonArray("users")) {
            stored |= user.getAsJsonObject().get("username").getAsString().equals("neu@example.org");
        }
        assertTrue(stored);
    }

    @Test
    public void loginChecksTheCredentialsAndLogoutForgetsThem() {
        ActivityController<TodayActivitiy> screen = Robolectric.buildActivity(TodayActivitiy.class, new android.content.Intent()).setup();
        AlertDialog login = openLogin(screen.get());
        // A wrong password is refused with a toast.
        fill(login, TOM, "falsch");
        login.getButton(YES).performClick();
        waitForToast("E-Mail oder Passwort falsch");

        // The correct password logs in, shows the full name in the drawer and stores the password
        // in the preferences.
        TodayActivitiy today = loginThroughDrawer(screen, TOM, "geheim1");
        assertEquals("Tom Tester", text(today, R.id.drawerLoginTextView));
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.USER_CONFIG, Context.MODE_PRIVATE);
        assertEquals("geheim1", settings.getString(Constants.SHARED_PREFERENCES_PASSWORD, null));

        // Once logged in, the drawer's login text opens the profile.
        today.findViewById(R.id.drawerLoginTextView).performClick();
        ProfileActivity profile = next(today, ProfileActivity.class);
        // Logout finishes the profile, sets the logged-in flag to false and removes the password.
        // The default of true passed to getBoolean makes a missing flag fail the check.
        profile.onOptionsItemSelected(optionsMenu(profile).findItem(R.id.action_logout));
        assertTrue(profile.isFinishing());
        assertFalse(settings.getBoolean(Constants.SHARED_PREFERENCES_IS_LOGGED_IN, true));
        assertEquals(null, settings.getString(Constants.SHARED_PREFERENCES_PASSWORD, null));
    }

    @Test
    public void passwordResetIsRequestedForTheEnteredAddress() {
        TodayActivitiy today = start(TodayActivitiy.class, new android.content.Intent());
        AlertDialog login = openLogin(today);
        // The address typed into the login dialog carries over to the reset screen.
        fill(login, TOM, "");
        login.findViewById(R.id.forgotPasswordTextView).performClick();
        PasswordResetActivity reset = next(today, PasswordResetActivity.class);
        assertEquals(TOM, text(reset, R.id.resetPasswordTextView));

        // Sending stores a reset request for that address and clears the field.
        reset.findViewById(R.id.resetPasswordSendButton).performClick();
        waitForToast("Du erhältst in Kürze ein E-Mail");
        assertEquals("", text(reset, R.id.resetPasswordTextView));
        assertEquals(TOM, state().getAsJsonArray("password_resets").get(0).getAsJsonObject().get("username").getAsString());
    }

    @Test
    public void profileShowsTheUsersFigures() {
        loginRia();
        ProfileActivity profile = start(ProfileActivity.class, new android.content.Intent());
        // The profile fills in asynchronously. The null check comes first, so the wait tolerates
        // the views not existing yet.
        waitFor(() -> profile.findViewById(R.id.pointsTextView) != null && !text(profile, R.id.pointsTextView).isEmpty());
        assertEquals("Ria Reporter", text(profile, R.id.userFullnameTextView));
        assertEquals("Biberach", text(profile, R.id.cityTextView));
        // The figures come from the seeded data: no favourites, one reported game and 80 points.
        assertEquals("0", text(profile, R.id.numberOfFavoritesTextView));
        assertEquals("1", text(profile, R.id.numberOfTickeredGamesTextView));
        assertEquals("80", text(profile, R.id.pointsTextView));
    }
}
