/*
 * Launches the activity and checks that creating it points UnityPlayer and both helpers at that
 * same activity and builds the sign-in client, which the other tests rely on.
 */
package com.ralmetix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    @Test
    public void launchSetsUpTheHelpersOnTheActivity() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(activity, GoogleHelper._activity);
        assertNotNull(GoogleHelper._googleSignInClient);
        assertSame(activity, ObbHelper._activity);
    }
}
