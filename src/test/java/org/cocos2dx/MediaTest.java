/*
 * Covers the location, head-photo and voice features end to end on the started activity. Map saves
 * the last known GPS fix and answers it. Photo's pick starts a gallery intent whose result
 * AppActivity copies and uploads. SoundInfo plays net sounds and records, uploads and deletes
 * voice files. Uploads are checked as files under two temp directories, which are emptied before
 * each test.
 */
package org.cocos2dx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class MediaTest extends AppTest {

    /**
     * Image uploads land in the zone0 folder and recordings in zone1, as the assertions below
     * show.
     */
    private static final File ZONE0 = new File(System.getProperty("java.io.tmpdir"), "qiniu-zone0");
    private static final File ZONE1 = new File(System.getProperty("java.io.tmpdir"), "qiniu-zone1");

    @Before
    public void emptyBuckets() {
        UploadApk.delete(ZONE0);
        UploadApk.delete(ZONE1);
    }

    @Test
    public void locationIsSavedAndAnswered() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission but no last known fix, nothing is stored and no script is sent.
        Map.getLocationInfo("cocos");
        assertTrue(activity.getSharedPreferences("map", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(scripts().isEmpty());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.5);
        here.setLongitude(114.25);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Latitude is saved as x and longitude as y, and the answer joins them with ###.
        Map.getLocationInfo("cocos");
        SharedPreferences map = activity.getSharedPreferences("map", Context.MODE_PRIVATE);
        assertEquals("30.5", map.getString("x", null));
        assertEquals("114.25", map.getString("y", null));
        assertEvent("baiDuLocationResult", "30.5###114.25");
    }

    private void pickImage(File picked) {
        // Pops the pick intent getLocalImag started and returns the file as the gallery result,
        // which reaches AppActivity.onActivityResult.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    @Test
    public void headPhotoIsPickedCopiedAndUploaded() throws Exception {
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // A name###token argument starts the pick and returns sss; the name part becomes the
        // uploaded file's name.
        assertEquals("sss", Photo.getLocalImag("head_1001.png###up-token"));
        File picked = new File(activity.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), image);
        pickImage(picked);
        assertEvent("updateImag", "head_1001.png");
        // The source is copied, not moved; the bucket copy must match byte for byte, and the cache
        // copy is removed after the upload.
        assertTrue(picked.exists());
        assertArrayEquals(image, Files.readAllBytes(new File(ZONE0, "head_1001.png").toPath()));
        assertFalse(new File(Constants.BASE_IMAGE_CACHE, "head_1001.png").exists());
    }

    @Test
    public void headPhotoFailures() throws Exception {
        // An empty argument answers false.
        assertEquals("false", Photo.getLocalImag(""));
        Photo.getLocalImag("head_1002.png###up-token");
        // A missing file makes the copy fail, so the game gets updateImag with false.
        pickImage(new File(activity.getCacheDir(), "gone.png"));
        assertEvent("updateImag", "false");
    }

    @Test
    public void netSoundAnswersWhenPlayed() throws Exception {
        // MediaInfo(300, 0) gives a 300 ms clip with no preparation delay, so one second of idling
        // plays it out and yields one playNetSoundOver.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://wk.example/v1.mp3"),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        SoundInfo.playNetSound("https://wk.example/v1.mp3");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, scripts().size());
        assertEvent("playNetSoundOver", "1");

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://wk.example/v2.mp3"),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        SoundInfo.playNetSound("https://wk.example/v2.mp3");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // v1 starts while the 5000 ms v2 is still playing; after ten more seconds only one more
        // script has arrived, from two further playNetSound calls.
        SoundInfo.playNetSound("https://wk.example/v1.mp3");
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(2, scripts().size());
    }

    @Test
    public void recordedVoiceIsUploaded() throws Exception {
        SoundInfo.playRecorderBegin();
        // Beginning a recording creates exactly one file under dywk on external storage.
        File[] recordings = new File(Environment.getExternalStorageDirectory(), "dywk").listFiles();
        assertEquals(1, recordings.length);
        SoundInfo.playRecorderEnd();
        SoundInfo.uploadRecorder("https://voice.example/wk", "v_1001.mp3", "up-token");
        // The answer joins the base URL and file name with a slash; the file reaches zone1 and the
        // local recording is deleted.
        assertEvent("playSoundUrl", "https://voice.example/wk/v_1001.mp3");
        assertTrue(new File(ZONE1, "v_1001.mp3").exists());
        assertFalse(recordings[0].exists());

        SoundInfo.playRecorderBegin();
        SoundInfo.playRecorderCancel();
        SoundInfo.uploadRecorder("https://voice.example/wk", "v_1002.mp3", "");
        // After a cancel and with an empty token, the upload's error response text is sent in
        // place of a URL.
        assertEvent("playSoundUrl", "{ResponseInfo: status:401, error:no token}");
    }
}
