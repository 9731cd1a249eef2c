/*
 * Checks that the manifest routes the Firebase messaging event to exactly one service,
 * MyFirebaseInstanceService, and that handing it a data-only message and then running queued work
 * raises nothing.
 */
package com.fenritra.gamingreminder.alarm;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.fenritra.gamingreminder.TestData;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    @Before
    public void setUp() throws Exception {
        TestData.reset();
    }

    /** The manifest hands push messages to MyFirebaseInstanceService, which takes one without failing. */
    @Test
    public void pushMessageReachesTheService() {
        // Restricting the intent to this package limits the query to services declared by this
        // app's manifest.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(TestData.context().getPackageName());
        List<ResolveInfo> services = TestData.context().getPackageManager().queryIntentServices(event, 0);
        assertEquals(1, services.size());
        assertEquals(MyFirebaseInstanceService.class.getName(), services.get(0).serviceInfo.name);

        Bundle data = new Bundle();
        data.putString("title", "Release day");
        // The message carries only a "title" data entry and no notification payload; the test
        // passes as long as nothing throws.
        Robolectric.setupService(MyFirebaseInstanceService.class).onMessageReceived(new RemoteMessage(data));
        // Idling runs any work the service queued, so failures there also fail the test.
        TestData.idle();
    }
}
