/*
 * Launches through a VIEW link carrying invite and house values, then checks what
 * AppActivity.onCreate did. The helpers hold the activity, the SDK init logged first, the battery
 * receiver is registered and the link's values were saved.
 */
package org.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends AppTest {

    @Override
    protected Intent launchIntent() {
        // Replaces AppTest's plain MAIN intent; the values 8801 and 123456 come back from
        // AndroidHelper.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("wakeng://join?invite=8801&house=123456"));
    }

    @Test
    public void startHandsTheActivityOnAndSavesTheInvite() {
        assertSame(activity, AppActivity.curActivity);
        assertSame(activity, Photo.curActivity);
        assertSame(activity, SoundInfo.curActivity);
        assertSame(activity, ((WeChat) WeChat.getInstance()).getContext());
        // Init success must be the first log under the empty tag.
        assertEquals("Init success", ShadowLog.getLogsForTag("").get(0).msg);
        assertTrue(Shadows.shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
        // what the invite link saved
        assertEquals("8801", AndroidHelper.getInviteInformation());
        assertEquals("123456", AndroidHelper.getHouseInformation());
    }
}
