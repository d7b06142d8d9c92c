package com.obtarel.top.chaabi_alger.chaabialger;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.IOException;

/**
 * This Service manages the loading, expansion, and optional saving of a Playlist.
 *
 * Startup Intent is action="com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.action.LOAD"
 * mExtras String "com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME": filename of a PlaylistCache.
 *
 * "com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.broadcast.PLAYLIST_LOADED" is broadcast after a successful load.
 * "com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" otherwise.
 *
 *
 *
 * Startup Intent is action="com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.action.EXPAND"
 * to expand the incomplete version of the last loaded Playlist.
 *
 * Extra data:
 *
 * String
 * 		"com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME" to set the filename where the expanded Playlist should be
 * 		saved. A non-null, non-empty filename may still, however, not result in the Playlist being saved, as that is controlled by the
 * 		the boolean extra value of "com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.SAVE_AFTER_EXPANDING".
 *
 * Boolean
 * 		"com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.SAVE_AFTER_EXPANDING" if false, ignores any filename provided with the
 * 		"com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME" extra and prevents saving of the expanded Playlist.
 *
 * Integer
 * 		The following each indicate the resource ID of a string-array resource (see Resources#getStringArray):
 *
 * 			"com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILES_RES_ID"
 * 			"com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.TITLES_RES_ID"
 * 			"com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.DESCRIPTIONS_RES_ID"
 * 			"com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.TRACK_TYPES_RES_ID"
 *
 *
 *
 * Startup Intent is action="com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.action.SAVE"
 * to save a Playlist to a file:
 *
 * "com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.broadcast.PLAYLIST_SAVED" is broadcast after a successful save.
 * "com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.broadcast.ERROR" otherwise.
 *
 * Extras:
 *
 * String
 * 		"com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME"
 *
 */
public class Audio154604_PlaylistManager extends IntentService {

	/**
	 * These fields are volatile because onHandleIntent writes them on the worker thread, while
	 * onStartCommand and onDestroy read them or cancel through them on the main thread.
	 */
	private volatile PlaylistCache loader;
	private volatile PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;

	/**
	 * Static, so a loaded or expanded Playlist outlives this service instance; EXPAND and SAVE
	 * work on whatever the last LOAD or EXPAND left here.
	 */
	private static Playlist lastPlaylist;

	static Playlist getPlaylist() {
		return lastPlaylist;
	}


	public Audio154604_PlaylistManager() {
		super("Audio154604_PlaylistManager");
	}


	/**
	 * Loads PlaylistCache from a file into a Playlist.
	 *
	 * @param filename The cache file.
	 * @param maxAgeMillisec Maximum age of the cache; 0 or less accepts any age.
	 * @return The Playlist object, or null
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisec)
	{
		Playlist playlist = null;

		// Load playlist metadata and all tracks into memory.
		loader = new PlaylistCache();

		if (loader != null) {
			try {
				// The time is taken before loading so that the load's own duration does not count
				// toward the cache age.
				long timeNow = System.currentTimeMillis();
				loader.load(this, filename);

				//
				// Return null now if loading was cancelled or failed.
				//
				if (loader.isCancelled() || loader.isFailed()) {
					// if cancelled, let it stay that way
					return null;
				}

				long ageMillisec = timeNow - loader.timestamp;

				// A negative age means the cache timestamp is in the future, which is also treated
				// as stale. With the default maxAge of 86400000 (24 h), a cache written 25 h ago
				// gives an age of 90000000, so it is stale.
				if (maxAgeMillisec > 0 && (ageMillisec < 0 || ageMillisec > maxAgeMillisec)) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}

				playlist = loader.toPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			}
			catch (java.io.FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (java.io.IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}  // end of loadPlaylist


	/**
	 * Reads the status from shared preferences rather than the field, so other components can
	 * query it without a service instance.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(
				"com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager",
				Context.MODE_PRIVATE);

		if (sharedPrefs != null && sharedPrefs.contains("STATUS")) {
			// valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
			// constant name.
			status = PlaylistStatus.valueOf(
					sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name())
			);
		}

		return status;
	}

	static void setPlaylist(Playlist playlist) {
		lastPlaylist = playlist;
	}


	/**
	 * Null playlist, null filename or empty filename fail at once with ERROR_SAVING. An
	 * IOException falls through to the same error path after the try block.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		loader = new PlaylistCache(playlist);

		if (loader == null) {
			return;
		}

		try {
			loader.save(this, filename);

			setStatus(PlaylistStatus.SAVED);

			// Notify any listeners
			final Intent intent = new Intent();
			intent.setAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(intent);
			// This return skips the error status and broadcast below.
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}


	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences sharedPrefs = this.getSharedPreferences(
				"com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager",
				Context.MODE_PRIVATE
		);

		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();

			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit() writes synchronously, so readStatus sees the new value as soon as this
				// returns. It blocks, but callers run on the worker thread.
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status with the error, so callers must call setStatus before this.
	 */
	private void broadcastError(String filename, String playlistID) {
		final Intent intent = new Intent();
		intent.setAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistID != null) {
			intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}
		sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return
				status == PlaylistStatus.LOADING
				||
				status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return
				status == PlaylistStatus.SAVING
				||
				status == PlaylistStatus.EXPANDING;
	}


	@Override public void onCreate() {
		super.onCreate();
	}

	@Override public void onDestroy() {
		// A loader that is saving is left running, so shutdown does not cancel a save partway
		// through.
		if (status != PlaylistStatus.SAVING && null != loader && (loader.isPending() || loader.isRunning())) {
			loader.state = JobState.CANCELLED;
		}
		if (null != expander && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}


	@Override protected void onHandleIntent(Intent intent) {
		if (intent == null) return;

		final String action = intent.getAction();

		if ("com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.action.LOAD".equals(action)) {
			setStatus(PlaylistStatus.LOADING);

			final String filename     = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME");
			// Defaults to a day; 0 or less accepts a cache of any age.
			final long maxAgeInMillis = intent.getLongExtra(
					"com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS
			);

			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			} else {
				Playlist playlist = this.loadPlaylist(filename, maxAgeInMillis);

				// Checked before the null result, because a cancelled load also returns null and
				// must report CANCELLED_LOADING, not PLAYLIST_NOT_LOADED.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist != null) {
					if (playlist != null) {
						// Notify any listeners
						final Intent iPlaylistLoaded = new Intent();
						iPlaylistLoaded.setAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.broadcast.PLAYLIST_LOADED");
						iPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);

						//
						// Set playlist for use by others.
						//
						lastPlaylist = playlist;

						iPlaylistLoaded.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", filename);

						this.sendBroadcast(iPlaylistLoaded);
					}
				} else {
					// Notify any listeners
					final Intent iPlaylistNotLoaded = new Intent();
					iPlaylistNotLoaded.setAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					iPlaylistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);

					// The status tells receivers why nothing loaded, for example STALE, NOT_FOUND
					// or ERROR_LOADING.
					iPlaylistNotLoaded.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.STATUS", status.name());
					iPlaylistNotLoaded.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", filename);

					this.sendBroadcast(iPlaylistNotLoaded);
				}

			}

		}

		// Expand currently loaded Playlist using resources IDs extracted from Intent data:
		else if ("com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.action.EXPAND".equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			Playlist incompletePlaylist = lastPlaylist;

			// If no Playlist is loaded, we cannot expand one.
			if (incompletePlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			} else {
				// Captured now because lastPlaylist is replaced by the expanded Playlist before
				// the end-status broadcasts.
				String incompletePlaylistID = incompletePlaylist.getId();

				// Each resource-ID extra defaults to 0, which is not a valid resource ID, so
				// getStringArray below throws Resources.NotFoundException unless all four are
				// supplied.
				final int filesResId            =
				intent.getIntExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILES_RES_ID", 0);
				final int titlesResId           =
				intent.getIntExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int descriptionsResId     =
				intent.getIntExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int trackTypesResId       =
				intent.getIntExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				final String filename           =
				intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME");
				// Only an empty filename is excluded here. A null filename with the flag set still
				// reaches savePlaylist, which rejects it with ERROR_SAVING.
				final boolean bSaveAfterExpanding =
				!"".equals(filename) &&
				intent.getBooleanExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

				Playlist expandedPlaylist = null;

				// Expansion was cancelled before it started
				if (cancelled) {
					// Notify any listeners
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, incompletePlaylist.getId());
					return;
				} else {
					//
					// Check that there is an incomplete Playlist to be expanded
					//
					if (incompletePlaylist != null) {
						//
						// Get the Resources from which to get the resource Id data
						//
						final Resources resources = getResources();
						if (resources != null) {
							//
							// Make and configure a PlaylistExpander object
							//
							expander = new PlaylistExpander(
									incompletePlaylist.getId(),  // playlist ID
									incompletePlaylist.getName() // playlist name
							);

							if (expander != null) {
								//
								// Get resources to pass for expansion
								//
								final String files[]    = resources.getStringArray(filesResId);
								final String titles[]   = resources.getStringArray(titlesResId);
								final String descr[]    = resources.getStringArray(descriptionsResId);
								final String trackTypes[] = resources.getStringArray(trackTypesResId);

								//
								// Finally, build the playlist
								//
								expandedPlaylist = expander
								.withTracks(incompletePlaylist.getTracks())
								.with(incompletePlaylist.getLoadMode())
								.with(incompletePlaylist.getPlayOrder())
								.with(incompletePlaylist.getRepeatMode())
								.addTracks(files, titles, descr, trackTypes)
								.expand();
							}
						}
					}
				}

				//
				// Set end status whether cancelled or not
				//
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);

					// Notify event listeners
					broadcastError(null, incompletePlaylistID);
				}

				//
				// Set to a valid status if the expanded Playlist
				//
				else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);

					if (expandedPlaylist != null) {
						// Notify any listeners
						final Intent iPlaylistExpanded = new Intent();
						iPlaylistExpanded.setAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						iPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);

						// Replaced before the broadcast so that receivers read the expanded
						// Playlist through getPlaylist().
						lastPlaylist = expandedPlaylist;
						iPlaylistExpanded.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());

						this.sendBroadcast(iPlaylistExpanded);
					}
					//
					// Save the Playlist if requested
					//
					if (bSaveAfterExpanding) {
						// Runs only after a successful expansion; savePlaylist sets its own
						// SAVING, SAVED or ERROR_SAVING status and sends its own broadcast.
						this.savePlaylist(expandedPlaylist, filename);
					}
				}

				// Set error status
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, incompletePlaylistID);
				}
			} // end of if (incompletePlaylist == null)
		}

		// Save currently loaded Playlist:
		else if ("com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.action.SAVE".equals(action)) {
			setStatus(PlaylistStatus.SAVING);

			this.savePlaylist(
					lastPlaylist,
					intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME")
			);
		}

		// Cancel current action:
		else if ("com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.action.CANCEL".equals(action)) {
			// cancellation is handled in onStartCommand
		}

	}  // end of onHandleIntent


	/**
	 * This runs on the main thread as soon as an Intent arrives. onHandleIntent only sees Intents
	 * one at a time, after the current one finishes, so CANCEL has to act here to reach work
	 * already in progress.
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {return super.onStartCommand(null, flags, startId);}

		// a CANCEL action stops running work and the service
		String strAction = intent.getAction();
		if ("com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.action.CANCEL".equals(strAction)) {
			// This flag is never cleared in this class, so later LOAD and EXPAND Intents handled
			// by the same instance also report as cancelled.
			cancelled = true;

			// Stop cache loading; a save is not cancellable
			if (status != PlaylistStatus.SAVING && loader != null) {
				loader.state = JobState.CANCELLED;
			}

			// Stop track expansion
			if (expander != null) {
				expander.cancel();
			}

			// Stops the service once the queued Intents are done; onDestroy then cancels any
			// loader or expander still pending or running.
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);

	}  // end of onStartCommand

}
