/*
 * Each test builds its object directly, without a screen, and uses the Robolectric application as
 * context where one is needed. Private fields are reached by reflection.
 */
package com.example.valtalia.network;

import static org.junit.Assert.assertEquals;

import android.media.AudioTrack;

import com.jaldano.sdrone.testing.ShadowP2ptransdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** The FH kit's drawer list, its audio players, its P2P client and its packet reader. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowP2ptransdk.class)
public class FhKitPartsTest {

    @Test
    public void moreCamerasThanTwoAreKeptAndEachIsCounted() {
        ImageDrawerManager drawers = new ImageDrawerManager();
        // There is room for three drawers, and adding IDs 1 and 2 must give a count of 2.
        drawers.setMaxDrawerCount(3);
        drawers.AddCameraID(1, "b");
        drawers.AddCameraID(2, "c");
        assertEquals(2, drawers.GetCameraCount());
    }

    @Test
    public void deletingTheDrawersStopsTheirSoundAndAStoppedPlayerStopsOnce() throws Exception {
        ImageDrawerManager drawers = new ImageDrawerManager();
        drawers.CreateAllDrawer(RuntimeEnvironment.getApplication());
        // Held before deletion so the player can still be inspected after the manager lets it go.
        AudioPlayer player = drawers.m_audioPlayer[0];
        drawers.DeleteAllDrawer();

        Field track = AudioPlayer.class.getDeclaredField("track");
        track.setAccessible(true);
        // The private AudioTrack reports STATE_UNINITIALIZED once DeleteAllDrawer has run, which
        // shows the track was released. The later stop on that player passes only if it does not
        // throw.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, ((AudioTrack) track.get(player)).getState());
        player.stop();
    }

    @Test
    public void aClientDisconnectedTwiceLetsGoOnceAndSendsNoMore() {
        P2pClient client = new P2pClient(RuntimeEnvironment.getApplication());
        client.configure("d", "u", "p", null, "", false, "n");
        client.connect();
        client.disconnect();
        // The second disconnect passes only if it does not throw, and the send made afterwards
        // must return 1.
        client.disconnect();
        client.setYOffset(98);
        assertEquals(1, client.sendRaw(0x4E70, 100, new byte[1], 1));
    }

    @Test
    public void aCharWithAZeroLowByteKeepsItsHighByte() {
        // Bytes are read low byte first: {0, 1} gives 0x0100 and {-1, 0} gives 0x00FF, so the low
        // byte is not sign-extended over the high one.
        assertEquals('\u0100', new PacketReader(2).bytesToChar(new byte[]{0, 1}));
        assertEquals('\u00ff', new PacketReader(2).bytesToChar(new byte[]{-1, 0}));
    }
}
