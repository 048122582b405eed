/*
 * Manages four audio channels. Each slot is backed either by an Android MediaPlayer that streams
 * an ogg asset, or by an entry in a shared SoundPool for the seven effects that create preloads.
 * Callers get a slot id from createMediaPlayer, then drive it through the static start, stop,
 * loop, volume and release methods. Each of these sends the request to MediaPlayer or SoundPool
 * depending on media_spoolID_. Per-slot state lives in parallel static arrays guarded by
 * media_lock_, and requests made while a player is still preparing are replayed by onPrepared.
 * create must run first; pause releases the pool and silences channels, resume reloads the pool,
 * and nothing sounds until windowFocusChanged sets soundResumed_.
 */
package jp.co.evmeto.appcore.proxy;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.co.evmeto.appcore.MainActivity;
import jp.co.evmeto.appcore.Utils;

public class MediaPlayers implements
			MediaPlayer.OnCompletionListener,
			MediaPlayer.OnPreparedListener,
			MediaPlayer.OnErrorListener {
	private static final String TAG = "app/MediaPlayers";
	/**
	 * Number of channel slots; every per-slot array is sized by it, and createMediaPlayer returns
	 * -1 once all four are claimed.
	 */
	public static final int MEDIA_CH_MAX = 4;
	
	private static MainActivity activity_;
	private static Context context_;
	private static Handler handler_;
	/**
	 * releaseMediaPlayer swaps in a new instance instead of leaving a slot empty, so slot indexes
	 * stay stable.
	 */
	private static MediaPlayer[] media_player_;
	private static String[] media_name_;
	/**
	 * Slot state: 0 free, 1 claimed (still preparing, or backed by SoundPool), 2 prepared
	 * MediaPlayer ready to start or pause.
	 */
	private static int[] media_used_;
	/**
	 * Start state of a MediaPlayer slot: 0 none requested, 1 start requested before preparation
	 * finished, 2 started.
	 */
	private static int[] media_start_;
	/**
	 * Requested volume, or -1 when none is stored; a stored value is reapplied after preparation
	 * and on each start.
	 */
	private static float[] media_volume_;
	private static boolean[] media_loop_;
	/**
	 * Set when a MediaPlayer call throws IllegalStateException or onError fires; start, stop,
	 * loop, volume and playing queries then skip the slot until releaseMediaPlayer clears it.
	 */
	private static boolean[] media_error_;
	private static Object media_lock_ = new Object();
	/**
	 * Virtual SoundPool id for effect slots and -1 for MediaPlayer slots; this value picks the
	 * branch in every per-slot operation.
	 */
	private static int[] media_spoolID_;

	/**
	 * False after create and pause, true after the next focus gain; while false, start requests
	 * are dropped and SoundPool plays nothing.
	 */
	private static boolean soundResumed_;
	
	public static void create(MainActivity activity) {
		activity_ = activity;
		context_ = activity_.getApplicationContext();
		// new Handler() binds to the calling thread's Looper and throws if that thread has none,
		// so create must run on a Looper thread.
		handler_ = new Handler();
		
		media_player_ = new MediaPlayer[MEDIA_CH_MAX];
		for(int i = 0; i < media_player_.length; i++){
			media_player_[i] = new MediaPlayer();
		}
		media_name_ = new String[MEDIA_CH_MAX];
		media_fd_ = new FileDescriptor[MEDIA_CH_MAX];
		media_used_ = new int[MEDIA_CH_MAX];
		media_start_ = new int[MEDIA_CH_MAX];
		media_volume_ = new float[MEDIA_CH_MAX];
		media_loop_ = new boolean[MEDIA_CH_MAX];
		media_error_ = new boolean[MEDIA_CH_MAX];
		media_spoolID_ = new int[MEDIA_CH_MAX];
		
		// Clearing the pool makes the first load below build a new SoundPool and id map. On a
		// first create where every asset opens, the seven effects get virtual ids 0 to 6 in this
		// order.
		sound_pool_ = null;
		sound_pool_ids_ = null;
		//SoundPool
		MediaPlayers.loadSoundPool("se_button57.ogg", 8);
		MediaPlayers.loadSoundPool("se_button65.ogg", 8);
		MediaPlayers.loadSoundPool("se_attack02.ogg", 8);
		MediaPlayers.loadSoundPool("se_cannon2.ogg", 8);
		MediaPlayers.loadSoundPool("se_gun_fire03.ogg", 8);
		MediaPlayers.loadSoundPool("se_clearing1.ogg", 8);
		MediaPlayers.loadSoundPool("se_button62.ogg", 8);
		soundResumed_ = false;
	}
	
	public static void destory() {
		// Live players are muted and paused before release; with every array nulled afterwards,
		// create must run again before any slot method is used.
		MediaPlayers.stopAllMedia();
		for(int i = 0; i < media_player_.length; i++){
			media_player_[i].release();
		}
		media_player_ = null;
		media_name_ = null;
		media_fd_ = null;
		media_used_ = null;
		media_start_ = null;
		media_volume_ = null;
		media_loop_ = null;
		media_error_ = null;
		media_spoolID_ = null;
		//SoundPool
		if(sound_pool_ != null){
			// Resetting sound_pool_max_ to 0 stops resumeSoundPool from reloading anything after
			// destory.
			sound_pool_.release();
			sound_pool_ = null;
			sound_pool_ids_ = null;
			sound_pool_max_ = 0;
		}
	}
	
	public static void pause() {
		Utils.trace(TAG, "MPs.pause");
		// The pool is released rather than paused, and channels are muted and paused; clearing
		// soundResumed_ keeps everything silent until windowFocusChanged reports focus.
		MediaPlayers.pauseSoundPool();
		MediaPlayers.stopAllMedia();
		soundResumed_ = false;
	}
	
	public static void resume() {
		Utils.trace(TAG, "Mps.resume");
		// Only the SoundPool is rebuilt here; MediaPlayer channels stay paused until window focus
		// returns.
		MediaPlayers.resumeSoundPool();
	}

	public static void windowFocusChanged(boolean hasFocus, MainActivity activity) {
		Utils.trace(TAG, "MPs.windowFocusChanged");
		// Acts once per pause cycle. The first focus gain sets the flag and starts again, from
		// position 0, every MediaPlayer slot whose loop flag is set, or requests a start if it is
		// still preparing. One-shot and SoundPool slots are not restarted.
		if(soundResumed_ == false && hasFocus) {
			soundResumed_ = true;
			for(int i = 0; i < MEDIA_CH_MAX; i++) {
				Utils.trace(TAG, "media["+i+"] "+media_player_[i]+" "+media_loop_[i]);
				if(media_player_[i] != null
						&& media_used_[i] != 0
						&& media_loop_[i] == true) {
					MediaPlayers.startMediaPlayer(i);
				}
			}
		}
	}
	
	public static void stopAllMedia() {
		Utils.trace(TAG, "stopAllMedia");
		for(int i = 0; i < MEDIA_CH_MAX; i++) {
			if(media_player_[i] != null
					&& media_used_[i] != 0){
				Utils.trace(TAG, "stopAllMedia:["+i+"] "+media_loop_[i]);
				MediaPlayers.stopMediaPlayer(i);
			}
		}
	}
	
	/**
	 * Maps .aif, .caf and .m4a names onto the .ogg asset with the same base, e.g. "bgm.m4a"
	 * becomes "bgm.ogg"; other names pass through unchanged. Only the first matching suffix
	 * counts, and String.replace rewrites every occurrence of it in the name.
	 */
	private static String androidSoundFileName(String name){
		String[] suffixes = {".aif", ".caf", ".m4a"};
		String work = name;
		for(String suffix : suffixes){
			if(name.endsWith(suffix)){
				work = name.replace(suffix, ".ogg");
				break;
			}
		}
		return work;
	}

	/**
	 * Descriptor of the asset each MediaPlayer slot was loaded from, set and cleared along with
	 * the other slot arrays.
	 */
	private static FileDescriptor[] media_fd_;

	/**
	 * Claims the first free slot and returns its index, or -1 when all slots are in use or loading
	 * throws. It is an instance method because it registers this object as the player's
	 * completion, prepared and error listener.
	 */
	public int createMediaPlayer(String media_file) {
		int result = -1;
		synchronized(media_lock_) {

			try{
				String andro_name = MediaPlayers.androidSoundFileName(media_file);
				
				int mp_id = -1;
				for(int i = 0; i < media_used_.length; i++) {
					if(media_used_[i] == 0) {
						mp_id = i;
						break;
					}
				}
				if(mp_id >= 0) {
					if(    andro_name.equals("se_button57.ogg")
						|| andro_name.equals("se_button65.ogg")
						|| andro_name.equals("se_attack02.ogg")
						|| andro_name.equals("se_cannon2.ogg")
						|| andro_name.equals("se_gun_fire03.ogg")
						|| andro_name.equals("se_clearing1.ogg")
						|| andro_name.equals("se_button62.ogg")
						){
						// preloaded sound effects are played through the SoundPool
						media_used_[mp_id] = 1;
						// Returns the virtual id that create's loadSoundPool stored for this name,
						// or -1 if that effect's asset failed to open.
						media_spoolID_[mp_id] = searchSoundPool(andro_name);
						media_volume_[mp_id] = -1;
						media_loop_[mp_id] = false;
					}
					else {
						MediaPlayer mp = media_player_[mp_id];
						// Assets come from the ogg folder under the translated name; the start
						// offset and length confine the player to that asset's bytes.
						AssetFileDescriptor afd = context_.getAssets().openFd("ogg/" + andro_name);
						FileDescriptor fd = afd.getFileDescriptor();
						// reset puts a used or fresh player into the idle state that setDataSource
						// requires.
						mp.reset();
						mp.setDataSource(fd, afd.getStartOffset(), afd.getLength());
						afd.close();
						mp.setOnCompletionListener(this);
						mp.setOnPreparedListener(this);
						mp.setOnErrorListener(this);
						media_name_[mp_id] = andro_name;
						media_fd_[mp_id] = fd;
						media_used_[mp_id] = 1;
						media_start_[mp_id] = 0;
						media_volume_[mp_id] = -1;
						media_loop_[mp_id] = false;
						media_error_[mp_id] = false;
						media_spoolID_[mp_id] = -1;
						// Preparation finishes asynchronously; until onPrepared moves the slot to
						// 2, the start, volume and loop requests are only recorded.
						mp.prepareAsync();
					}
					result = mp_id;
				}
			}catch(IllegalArgumentException e){
				Utils.trace(TAG, "createMediaPlayer fatal error. file:" + media_file);
				e.printStackTrace();
			}catch(IllegalStateException e){
				Utils.trace(TAG, "createMediaPlayer fatal error. file:" + media_file);
				e.printStackTrace();
			}catch(IOException e){
				Utils.trace(TAG, "createMediaPlayer fatal error. file:" + media_file);
				e.printStackTrace();
			}catch(Exception e){
				Utils.trace(TAG, "createMediaPlayer fatal error. file:" + media_file);
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Frees a slot for reuse. SoundPool slots only clear their fields and leave the effect loaded;
	 * MediaPlayer slots are muted, reset and released. This method ignores media_error_, so it is
	 * also how a slot in error is recovered.
	 */
	public static void releaseMediaPlayer(int mp_id) {
		Utils.trace(TAG, "mp reset :" + mp_id);
		synchronized(media_lock_) {
			if(mp_id >= 0 && media_player_[mp_id] != null && media_used_[mp_id] != 0) {
				if(media_spoolID_[mp_id] != -1) {
					media_used_[mp_id] = 0;
					media_spoolID_[mp_id] = -1;
					media_volume_[mp_id] = -1;
					media_loop_[mp_id] = false;
				}
				else {

					MediaPlayer mp = media_player_[mp_id];
					MediaPlayers.setVolumeMediaPlayer(mp_id, 0);

					Utils.trace(TAG, "reset");
					mp.reset();
					Utils.trace(TAG, "reseted");
					Utils.trace(TAG, "release");
					mp.release();
					Utils.trace(TAG, "released");
					media_player_[mp_id] = null;
					// A released MediaPlayer cannot be used again, so a new idle instance keeps
					// the slot usable; a late onPrepared from the old player then finds no slot.
					media_player_[mp_id] = new MediaPlayer();
					Utils.trace(TAG, "renew");
					media_name_[mp_id] = null;
					media_fd_[mp_id] = null;
					media_used_[mp_id] = 0;
					media_start_[mp_id] = 0;
					media_volume_[mp_id] = -1;
					media_loop_[mp_id] = false;
					media_error_[mp_id] = false;
					media_spoolID_[mp_id] = -1;
				}
			}
		}
	}

	public static void prepareMediaPlayer(int mp_id) {
	}

	/**
	 * Before focus returns, this only clears a pending request. SoundPool slots replay the effect
	 * once at full volume. A preparing slot records the request for onPrepared. A prepared slot
	 * seeks to 0 and starts, so playback always begins from the start.
	 */
	public static void startMediaPlayer(int mp_id) {
		synchronized(media_lock_) {
			if(mp_id >= 0 && media_used_[mp_id] != 0
					&& media_error_[mp_id] == false)
			{
				if(soundResumed_ == false) {
					media_start_[mp_id] = 0;
				}
				else if(media_spoolID_[mp_id] != -1) {
					MediaPlayers.playSoundPool(media_spoolID_[mp_id], 1, 0);
				}
				else if(media_used_[mp_id] == 1) {
					// still preparing: start once onPrepared is called
					if(media_start_[mp_id] == 0) {
						media_start_[mp_id] = 1;
					}
				}
				else if(media_used_[mp_id] == 2) {
					try {
						// Separate try blocks let start run even if the seek failed; either
						// failure flags the slot and skips the volume restore.
						media_player_[mp_id].seekTo(0);
					} catch(IllegalStateException e) {
						e.printStackTrace();
						media_error_[mp_id] = true;
					}
					try {
						media_player_[mp_id].start();
					} catch(IllegalStateException e) {
						e.printStackTrace();
						media_error_[mp_id] = true;
					}
					if(media_error_[mp_id] == false) {
						media_start_[mp_id] = 2;
						// stopMediaPlayer mutes the player, so the stored volume, or full volume when
						// none is stored, is restored here.
						if(media_volume_[mp_id] >= 0) {
							media_player_[mp_id].setVolume(media_volume_[mp_id], media_volume_[mp_id]);
						}
						else {
							media_player_[mp_id].setVolume(1, 1);
						}
					}
				}
			}
		}
	}

	/**
	 * Stops a SoundPool slot's current stream, cancels a pending start on a preparing slot, or
	 * mutes and pauses a prepared player.
	 */
	public static void stopMediaPlayer(int mp_id) {
		Utils.trace(TAG, "mp stop :" + mp_id);
		synchronized(media_lock_) {
			if(mp_id >= 0 && media_used_[mp_id] != 0
					&& media_error_[mp_id] == false)
			{
				if(media_spoolID_[mp_id] != -1) {
					MediaPlayers.stopSoundPool(media_spoolID_[mp_id]);
				}
				else {
					if(media_used_[mp_id] == 1) {
						media_start_[mp_id] = 0;
					}
					else if(media_used_[mp_id] == 2) {
						MediaPlayer mp = media_player_[mp_id];
						// Muting first silences the player even if isPlaying or pause then throws.
						mp.setVolume(0, 0);
						try {
							if(mp.isPlaying()) {
								mp.pause();
							}
						} catch(IllegalStateException e) {
							e.printStackTrace();
							media_error_[mp_id] = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Same effect as stopMediaPlayer; a later start still seeks to 0, so no position is resumed.
	 */
	public static void pauseMediaPlayer(int mp_id) {
		MediaPlayers.stopMediaPlayer(mp_id);
	}

	/**
	 * A preparing slot counts as playing while its start is pending. SoundPool slots ask
	 * isPlayingSoundPool, which returns false.
	 */
	public static boolean isPlayingMediaPlayer(int mp_id) {
		boolean play_now = false;
		synchronized(media_lock_) {
			if(mp_id >= 0 && media_used_[mp_id] != 0
					&& media_error_[mp_id] == false)
			{
				if(media_spoolID_[mp_id] != -1) {
					play_now = MediaPlayers.isPlayingSoundPool(media_spoolID_[mp_id]);
				}
				else {
					if(media_used_[mp_id] == 1) {
						if(media_start_[mp_id] == 1) {
							play_now = true;
						}
					}
					else if(media_used_[mp_id] == 2) {
						MediaPlayer mp = media_player_[mp_id];
						try {
							play_now = mp.isPlaying();
						} catch(IllegalStateException e) {
							e.printStackTrace();
							media_error_[mp_id] = true;
						}
					}
				}
			}
		}
		return play_now;
	}
	
	public static void setLoopMediaPlayer(int mp_id, boolean isLoop) {
		synchronized(media_lock_) {
			if(mp_id >= 0 && media_used_[mp_id] != 0
					&& media_error_[mp_id] == false)
			{
				// SoundPool takes a loop count: -1 repeats forever and 0 plays once. The count
				// only reaches a stream already playing, and media_loop_ is left unchanged, so
				// windowFocusChanged never restarts these slots.
				if(media_spoolID_[mp_id] != -1) {
					int loop = 0;
					if(isLoop == true){
						loop = -1;
					}
					MediaPlayers.setLoopSoundPool(media_spoolID_[mp_id], loop);
				}
				else {
					if(media_used_[mp_id] == 1) {
						// Stored only; onPrepared applies it once the player is ready.
						media_loop_[mp_id] = isLoop;
					}
					else if(media_used_[mp_id] == 2) {
						MediaPlayer mp = media_player_[mp_id];
						mp.setLooping(isLoop);
						media_loop_[mp_id] = isLoop;
					}
				}
			}
		}
	}
	
	/**
	 * The same value is applied to left and right. A preparing slot stores it for onPrepared; a
	 * SoundPool slot changes only its current stream.
	 */
	public static void setVolumeMediaPlayer(int mp_id, float volume) {
		synchronized(media_lock_) {
			if(mp_id >= 0 && media_used_[mp_id] != 0
					&& media_error_[mp_id] == false)
			{
				if(media_spoolID_[mp_id] != -1) {
					MediaPlayers.setVolumeSoundPool(media_spoolID_[mp_id], volume);
				}
				else {
					if(media_used_[mp_id] == 1) {
						media_volume_[mp_id] = volume;
					}
					else if(media_used_[mp_id] == 2) {
						MediaPlayer mp = media_player_[mp_id];
						mp.setVolume(volume, volume);
						media_volume_[mp_id] = volume;
					}
				}
			}
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	/**
	 * Finds the slot by player identity and moves it from 1 to 2 under the lock. Outside the lock
	 * it then applies the recorded volume, start request and loop flag, in that order, through the
	 * public methods, which take the lock themselves.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		int found_mp_id;
		synchronized(media_lock_) {
			for(found_mp_id = 0; found_mp_id < media_player_.length; found_mp_id++) {
				if(media_player_[found_mp_id] == mp) {
					break;
				}
			}
			if(found_mp_id < media_player_.length) {
				if(media_used_[found_mp_id] == 1) {
					media_used_[found_mp_id] = 2;
				}
				else {
					Utils.trace(TAG, "onPrepared: _used_ state illegal :" + found_mp_id + ":" + media_used_[found_mp_id]);
				}
			}
			else {
				Utils.trace(TAG, "onPrepared:not found id");
			}
		}
		if(found_mp_id < media_player_.length) {
			if(media_used_[found_mp_id] == 2) {
				if(media_volume_[found_mp_id] >= 0) {
					MediaPlayers.setVolumeMediaPlayer(found_mp_id, media_volume_[found_mp_id]);
				}
				if(media_start_[found_mp_id] == 1) {
					MediaPlayers.startMediaPlayer(found_mp_id);
				}
				if(media_loop_[found_mp_id]) {
					MediaPlayers.setLoopMediaPlayer(found_mp_id, true);
				}
			}
		}
	}
	
	/**
	 * Flags the slot so later calls skip it; returning false lets the framework go on to report
	 * completion, which onCompletion ignores.
	 */
	@Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
		int found_mp_id;
		synchronized(media_lock_) {
			for(found_mp_id = 0; found_mp_id < media_player_.length; found_mp_id++) {
				if(media_player_[found_mp_id] == mp) {
					break;
				}
			}
			if(found_mp_id < media_player_.length) {
				
				media_error_[found_mp_id] = true;
				if(what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
					Utils.trace(TAG, "onError:MEDIA_ERROR_SERVER_DIED :" + found_mp_id + ":" + what);
				}
				else {
					Utils.trace(TAG, "onError:MEDIA_ERROR_UNKNOWN :" + found_mp_id + ":" + what);
				}
			}
			else {
				Utils.trace(TAG, "onError:not found id :" + what);
			}
		}
		return false;
	}
    
    /**
     * Links the stable virtual id given to callers with SoundPool's sound id and the most recent
     * stream id. sound_id is INVALID while the pool is released, and stream_id 0 means no stream
     * is tracked.
     */
    private static class SoundPoolID {
		public static final int INVALID = -1;
		public String name;
    	public int virtual_id;
    	public int sound_id;
    	public int stream_id;
    }

	private static SoundPool sound_pool_ = null;
	/**
	 * Keyed by virtual id; kept across pauseSoundPool, so virtual ids held in media_spoolID_ stay
	 * valid through pause and resume.
	 */
	private static HashMap<Integer, SoundPoolID> sound_pool_ids_ = null;
	private static int sound_pool_max_ = 0;
	/**
	 * Never reset, so each new effect name gets a fresh virtual id.
	 */
	private static int sound_pool_virtual_id_counter_ = 0;
	private static Object pool_lock_ = new Object();
	
	/**
	 * Searches by name and also forgets the entry's stream id, so the next play will not stop a
	 * stream started earlier; returns -1 when no entry has that name.
	 */
	public static int searchSoundPool(String filename){
		int virtual_id = -1;
		SoundPoolID sound_pool_id = null;
		for( Map.Entry<Integer, SoundPoolID> i : sound_pool_ids_.entrySet() ) {
			if(filename.equals(i.getValue().name)){
				sound_pool_id = i.getValue();
				sound_pool_id.stream_id = 0;
				break;
			}
		}
		if(sound_pool_id != null){
			virtual_id = sound_pool_id.virtual_id;
		}
		return virtual_id;
	}
	
	/**
	 * Loads an asset into the shared pool, creating the pool (10 streams, music stream) on first
	 * use and recording soundCount for later reloads. A name already in the map keeps its virtual
	 * id and only gets the new sound id; resumeSoundPool relies on this to rebind entries. Returns
	 * -1 if the asset cannot be opened.
	 */
	public static int loadSoundPool(String file_name, int soundCount){
		if(sound_pool_ == null){
			sound_pool_ = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
			sound_pool_max_ = soundCount;
			if(sound_pool_ids_ == null){
				sound_pool_ids_ = new HashMap<>(soundCount, 1.0f);
			}
		}
		AssetFileDescriptor afd;
		try{
			String andro_name = MediaPlayers.androidSoundFileName(file_name);
			afd = context_.getAssets().openFd("ogg/" + andro_name);
		}
		catch( IOException e ){
			e.printStackTrace();
			return -1;
		}
		
		// SoundPool.load works asynchronously; the sound id is recorded at once, though the sample
		// may not be playable yet.
		int soundID = sound_pool_.load(afd, 1);
		try { afd.close(); } catch (IOException e) {}
		Utils.trace(TAG, "loadSoundPool:"+file_name+",id="+soundID);

		SoundPoolID sound_pool_id = null;
		for( Map.Entry<Integer, SoundPoolID> i : sound_pool_ids_.entrySet() ) {
			if(file_name.equals(i.getValue().name)){
				sound_pool_id = i.getValue();
				sound_pool_id.sound_id = soundID;
				sound_pool_id.stream_id = 0;
				break;
			}
		}
		if(sound_pool_id == null){
			sound_pool_id = new SoundPoolID();
			sound_pool_id.name = file_name;
			sound_pool_id.virtual_id = sound_pool_virtual_id_counter_;
			sound_pool_id.sound_id = soundID;
			sound_pool_id.stream_id = 0;
			sound_pool_virtual_id_counter_++;
			sound_pool_ids_.put(sound_pool_id.virtual_id, sound_pool_id);
		}
		
		return sound_pool_id.virtual_id;

	}

	/**
	 * Each entry tracks one stream: the previous one is stopped before a new one starts. While
	 * soundResumed_ is false, the old stream still stops but nothing new plays. Entries marked
	 * INVALID between pause and resume are skipped.
	 */
	public static void playSoundPool(int spoolID, float volume, int loop){
		synchronized(pool_lock_) {

			if(sound_pool_ids_ != null){
				SoundPoolID sound_pool_id = sound_pool_ids_.get(spoolID);
				if(sound_pool_id != null
						&& sound_pool_id.sound_id != SoundPoolID.INVALID){
					float rate = 1;
					int priority = 1;
					if(sound_pool_id.stream_id != 0){
						sound_pool_.stop(sound_pool_id.stream_id);
					}
					if(soundResumed_){
						sound_pool_id.stream_id = sound_pool_.play(sound_pool_id.sound_id, volume, volume, priority, loop, rate);
					}
				}
			}
		}
	}
	
	public static void stopSoundPool(int spoolID){
		synchronized(pool_lock_) {

			if(sound_pool_ids_ != null){
				SoundPoolID sound_pool_id = sound_pool_ids_.get(spoolID);
				if(sound_pool_id != null
						&& sound_pool_id.sound_id != SoundPoolID.INVALID){
					if(sound_pool_id.stream_id != 0){
						sound_pool_.stop(sound_pool_id.stream_id);
					}
				}
			}
		}
	}
	
	public static void setVolumeSoundPool(int spoolID, float volume){
		synchronized(pool_lock_) {

			if(sound_pool_ids_ != null){
				SoundPoolID sound_pool_id = sound_pool_ids_.get(spoolID);
				if(sound_pool_id != null
						&& sound_pool_id.sound_id != SoundPoolID.INVALID
						&& sound_pool_id.stream_id != 0){
					sound_pool_.setVolume(sound_pool_id.stream_id, volume, volume);
				}
			}
		}
	}

	public static void setLoopSoundPool(int spoolID, int loop){
		synchronized(pool_lock_) {

			if(sound_pool_ids_ != null){
				SoundPoolID sound_pool_id = sound_pool_ids_.get(spoolID);
				if(sound_pool_id != null
						&& sound_pool_id.sound_id != SoundPoolID.INVALID
						&& sound_pool_id.stream_id != 0){
					sound_pool_.setLoop(sound_pool_id.stream_id, loop);
				}
			}
		}
	}

	public static void unloadSoundPool(int spoolID){
		synchronized(pool_lock_) {

			if(sound_pool_ids_ != null){
				SoundPoolID sound_pool_id = sound_pool_ids_.get(spoolID);
				// The entry is removed even when its sound is INVALID, so a later resume does not
				// reload it.
				sound_pool_ids_.remove(Integer.valueOf(spoolID));
				if(sound_pool_id != null
						&& sound_pool_id.sound_id != SoundPoolID.INVALID){
					sound_pool_.unload(sound_pool_id.sound_id);
				}
			}
		}
	}
	
	public static boolean isPlayingSoundPool(int spoolID){
		return false;
	}

	/**
	 * Marking every entry INVALID before the release turns play, stop, volume and loop into no-ops
	 * until resumeSoundPool reloads them; the map and sound_pool_max_ are kept for that reload.
	 */
	private static void pauseSoundPool(){
		Utils.trace(TAG, "pauseSoundPool()");
		synchronized(pool_lock_) {
			if(sound_pool_ != null){
				for( Map.Entry<Integer, SoundPoolID> i : sound_pool_ids_.entrySet() ) {
					SoundPoolID sound_pool_id = i.getValue();
					sound_pool_id.sound_id = SoundPoolID.INVALID;
				}
				sound_pool_.release();
				sound_pool_ = null;
			}
		}
	}

	/**
	 * Runs only after a release while entries exist. The first reload recreates the pool, and each
	 * entry keeps its virtual id because loads are matched by name. An entry whose asset fails to
	 * open stays INVALID.
	 */
	private static void resumeSoundPool(){
		Utils.trace(TAG, "resumeSoundPool()");
		if(sound_pool_ == null 
				&& sound_pool_max_ > 0
				&& sound_pool_ids_ != null){
			for( Map.Entry<Integer, SoundPoolID> i : sound_pool_ids_.entrySet() ) {
				SoundPoolID sound_pool_id = i.getValue();
				loadSoundPool(sound_pool_id.name, sound_pool_max_);
			}
		}
	}

}
