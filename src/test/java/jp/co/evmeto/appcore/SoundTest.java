package jp.co.evmeto.appcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.List;

import jp.co.evmeto.appcore.proxy.JavaUtil;
import jp.co.evmeto.appcore.proxy.MediaPlayers;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The sound channels: a MediaPlayer channel for an asset under ogg/, the seven effects through the
 * SoundPool, and what pause and focus do to a channel.
 */
public class SoundTest extends AppTest {

	/**
	 * The host's part: Robolectric's MediaPlayer knows only ogg/bgm.ogg (a second long). An asset
	 * is told apart by its offset in the apk, so a player given any other asset fails to load.
	 */
	@Before
	public void registerBgm() throws Exception {
		long bgm = activity.getAssets().openFd("ogg/bgm.ogg").getStartOffset();
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset@" + bgm), new MediaInfo(1000, 0));
	}

	/** The channel's player, from MediaPlayers' table. */
	private static MediaPlayer player(int id) {
		return ReflectionHelpers.<MediaPlayer[]>getStaticField(MediaPlayers.class, "media_player_")[id];
	}

	@Test
	public void channelPlaysLoopsStopsAndReleases() throws Exception {
		int id = JavaUtil.createMediaPlayer("bgm.m4a");
		assertEquals(0, id);
		MediaPlayer mp = player(id);
		JavaUtil.setVolumeMediaPlayer(id, 0.5f);
		JavaUtil.setLoopMediaPlayer(id, true);
		JavaUtil.startMediaPlayer(id);
		assertTrue(JavaUtil.isPlayingMediaPlayer(id));
		Launch.idle();
		assertEquals(State.STARTED, shadowOf(mp).getState());
		assertTrue(mp.isLooping());
		assertEquals(0.5f, shadowOf(mp).getLeftVolume(), 0);
		assertTrue(JavaUtil.isPlayingMediaPlayer(id));

		JavaUtil.stopMediaPlayer(id);
		assertFalse(JavaUtil.isPlayingMediaPlayer(id));
		JavaUtil.releaseMediaPlayer(id);
		assertEquals(State.END, shadowOf(mp).getState());
		assertEquals(0, JavaUtil.createMediaPlayer("bgm.ogg"));
		Launch.idle();
	}

	@Test
	public void fifthChannelIsRefused() throws Exception {
		for (int i = 0; i < MediaPlayers.MEDIA_CH_MAX; i++) {
			assertEquals(i, JavaUtil.createMediaPlayer("bgm.ogg"));
		}
		Launch.idle();
		assertEquals(-1, JavaUtil.createMediaPlayer("bgm.ogg"));
	}

	@Test
	public void effectPlaysThroughTheSoundPool() throws Exception {
		int id = JavaUtil.createMediaPlayer("se_cannon2.ogg");
		JavaUtil.startMediaPlayer(id);
		assertEquals(State.IDLE, shadowOf(player(id)).getState());
		// ShadowSoundPool keeps its plays private; an effect loaded from an asset file descriptor
		// has no path it could be looked up by.
		SoundPool pool = ReflectionHelpers.getStaticField(MediaPlayers.class, "sound_pool_");
		List<Playback> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
		assertEquals(1, played.size());
		assertEquals(1f, played.get(0).leftVolume, 0);
		assertEquals(0, played.get(0).loop);
	}

	@Test
	public void pauseStopsAndFocusRestartsOnlyLoopingChannels() throws Exception {
		int loop = JavaUtil.createMediaPlayer("bgm.ogg");
		int once = JavaUtil.createMediaPlayer("bgm.ogg");
		Launch.idle();
		JavaUtil.setLoopMediaPlayer(loop, true);
		JavaUtil.setVolumeMediaPlayer(loop, 0.5f);
		JavaUtil.startMediaPlayer(loop);
		JavaUtil.startMediaPlayer(once);
		assertTrue(JavaUtil.isPlayingMediaPlayer(once));

		Launch.controller.pause();
		assertFalse(JavaUtil.isPlayingMediaPlayer(loop));
		assertFalse(JavaUtil.isPlayingMediaPlayer(once));
		Launch.controller.resume();
		assertFalse(JavaUtil.isPlayingMediaPlayer(loop));
		Launch.controller.windowFocusChanged(true);
		assertTrue(JavaUtil.isPlayingMediaPlayer(loop));
		assertFalse(JavaUtil.isPlayingMediaPlayer(once));
		assertEquals(0.5f, shadowOf(player(loop)).getLeftVolume(), 0);
		JavaUtil.startMediaPlayer(once); // no volume was set: full volume again
		assertEquals(1f, shadowOf(player(once)).getLeftVolume(), 0);
	}
}
