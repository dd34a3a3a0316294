/*
 * Checks that UserSession keeps the current user across a fresh init from preferences, and that
 * setting UserModel.EMPTY logs out for the next start too. Each init call plays the role of a new
 * app start, so every assertion after one reads what was persisted rather than what is held in
 * memory.
 */
package com.norvarel.open.qbase.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.norvarel.open.biz.account.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    @Test
    public void keepsRestoresAndClearsTheUser() {
        Context app = RuntimeEnvironment.getApplication();
        UserSession.init(app);
        assertFalse(UserSession.isLoggedIn());
        // With no saved user, getCurrentUser returns the EMPTY instance itself, not a copy, which
        // assertSame enforces.
        assertSame(UserModel.EMPTY, UserSession.getCurrentUser());

        // The user is built from JSON with Gson, so the test depends on the field names userId,
        // userName and token.
        UserSession.setCurrentUser(new Gson().fromJson("{\"userId\":\"7\",\"userName\":\"ann\",\"token\":\"tk\"}", UserModel.class));
        UserSession.init(app); // as at the next start
        assertTrue(UserSession.isLoggedIn());
        assertEquals("7", UserSession.getUserId());
        assertEquals("ann", UserSession.getUserName());
        assertEquals("tk", UserSession.getCurrentUser().getToken());

        UserSession.setCurrentUser(UserModel.EMPTY); // logout
        UserSession.init(app);
        assertFalse(UserSession.isLoggedIn());
        // After logout the user id reads as an empty string, not null.
        assertEquals("", UserSession.getUserId());
    }
}
