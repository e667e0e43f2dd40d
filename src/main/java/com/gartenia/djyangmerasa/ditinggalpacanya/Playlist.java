/*
 * Holds a playlist and builds or persists it. PlaylistExpander turns parallel arrays into
 * AudioItems and build copies them into a new Playlist; PlaylistStore writes a Playlist as one
 * JSON object in a private app file and reads it back. Both track a StoreState: PENDING until run,
 * RUNNING during it, then DONE, CANCELLED or, for the store only, FAILED; each checks the volatile
 * state inside its loop, so a cancel from another thread stops it part way.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A playlist and its tracks. folder is the base location that relative track files resolve
 * against; types, titles and descriptions are carried over by an expansion and saved with it.
 */
public class Playlist {
	String id;
	String name;
	String folder;
	String[] types;
	String[] titles;
	String[] descriptions;
	final List<AudioItem> items = new ArrayList<>();

	public Playlist(String id, String name, String folder) {
		this.id = id;
		this.name = name;
		this.folder = folder;
	}

	/**
	 * Saves a playlist to, or loads one from, a JSON file in the app's files dir. state is set
	 * from other threads to cancel a load, hence volatile.
	 */
	static class PlaylistStore {
		enum StoreState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

		volatile StoreState state = StoreState.PENDING;
		/** When the playlist was saved, in milliseconds since the epoch. */
		long timestamp;
		/**
		 * Null after the no-argument constructor until a load succeeds.
		 */
		private Playlist playlist;

		PlaylistStore() {
		}

		PlaylistStore(Playlist playlist) {
			this.playlist = playlist;
		}

		boolean isPending() { return state == StoreState.PENDING; }

		boolean isRunning() { return state == StoreState.RUNNING; }

		boolean isCancelled() { return state == StoreState.CANCELLED; }

		boolean isFailed() { return state == StoreState.FAILED; }

		/** Throws FileNotFoundException when there is no such file. */
		void load(Context context, String filename) throws IOException {
			state = StoreState.RUNNING;
			StringBuilder text = new StringBuilder();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename), StandardCharsets.UTF_8))) {
				String line;
				// Cancelling stops the read between lines; lines are joined without their breaks,
				// which JSON does not need between tokens.
				while ((line = reader.readLine()) != null && state != StoreState.CANCELLED) {
					text.append(line);
				}
				// A cancelled load leaves timestamp, playlist and the CANCELLED state as they
				// were.
				if (state == StoreState.CANCELLED) {
					return;
				}
				JSONObject json = new JSONObject(text.toString());
				// timestamp, id and items must be present or JSONException is thrown; name,
				// folder, the three arrays and each item's title, description and type come back
				// null when absent.
				timestamp = json.getLong("timestamp");
				playlist = new Playlist(json.getString("id"), json.optString("name", null), json.optString("folder", null));
				playlist.types = toStrings(json.optJSONArray("types"));
				playlist.titles = toStrings(json.optJSONArray("titles"));
				playlist.descriptions = toStrings(json.optJSONArray("descriptions"));
				JSONArray items = json.getJSONArray("items");
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					playlist.items.add(new AudioItem(item.optString("title", null), item.getString("url"),
							item.optString("description", null), item.optString("type", null)));
				}
				state = StoreState.DONE;
			} catch (JSONException e) {
				// JSON errors are wrapped so callers handle one exception type; a missing file
				// arrives as an IOException too, and both leave the state FAILED.
				state = StoreState.FAILED;
				throw new IOException(e);
			} catch (IOException e) {
				state = StoreState.FAILED;
				throw e;
			}
		}

		void save(Context context, String filename) throws IOException {
			state = StoreState.RUNNING;
			try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
				timestamp = System.currentTimeMillis();
				JSONObject json = new JSONObject();
				json.put("timestamp", timestamp);
				json.put("id", playlist.id);
				// Putting null removes the key, so null fields are left out and load reads them
				// back as null.
				json.put("name", playlist.name);
				json.put("folder", playlist.folder);
				json.put("types", toJson(playlist.types));
				json.put("titles", toJson(playlist.titles));
				json.put("descriptions", toJson(playlist.descriptions));
				JSONArray items = new JSONArray();
				for (AudioItem item : playlist.items) {
					items.put(new JSONObject().put("title", item.title).put("url", item.url)
							.put("description", item.description).put("type", item.type));
				}
				json.put("items", items);
				// The JSON is built whole in memory and written as UTF-8 in one call.
				out.write(json.toString().getBytes(StandardCharsets.UTF_8));
				state = StoreState.DONE;
			} catch (JSONException e) {
				state = StoreState.FAILED;
				throw new IOException(e);
			} catch (IOException e) {
				state = StoreState.FAILED;
				throw e;
			}
		}

		/** The playlist last loaded or saved. */
		Playlist toPlaylist(Context context) {
			// The context is not used; after a cancelled or failed load this is whatever playlist
			// was held before.
			return playlist;
		}

		private static JSONArray toJson(String[] strings) {
			return strings == null ? null : new JSONArray(Arrays.asList(strings));
		}

		private static String[] toStrings(JSONArray array) throws JSONException {
			if (array == null) {
				return null;
			}
			String[] strings = new String[array.length()];
			for (int i = 0; i < strings.length; i++) {
				strings[i] = array.getString(i);
			}
			return strings;
		}
	}

	/**
	 * Builds a playlist's tracks from four arrays taken in step: files, titles, descriptions and
	 * track types. A relative file resolves against folder. cancel may come from another thread.
	 */
	static class PlaylistExpander {
		/**
		 * Set by the caller before expand and build: folder is read by expand, the three arrays
		 * only by build; inside expand, its titles and descriptions parameters shadow these
		 * fields.
		 */
		String folder;
		String[] types;
		String[] titles;
		String[] descriptions;

		private final String id;
		private final String name;
		private final List<AudioItem> items = new ArrayList<>();
		private volatile PlaylistStore.StoreState state = PlaylistStore.StoreState.PENDING;

		PlaylistExpander(String id, String name) {
			this.id = id;
			this.name = name;
		}

		boolean isPending() { return state == PlaylistStore.StoreState.PENDING; }

		boolean isRunning() { return state == PlaylistStore.StoreState.RUNNING; }

		boolean isCancelled() { return state == PlaylistStore.StoreState.CANCELLED; }

		void cancel() {
			// A cancel before expand makes expand return at once with no items.
			state = PlaylistStore.StoreState.CANCELLED;
		}

		/**
		 * Walks files by index; titles, descriptions and trackTypes must be at least as long, each
		 * index giving one AudioItem.
		 */
		PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
			if (state == PlaylistStore.StoreState.CANCELLED) {
				return this;
			}
			state = PlaylistStore.StoreState.RUNNING;
			for (int i = 0; i < files.length && state != PlaylistStore.StoreState.CANCELLED; i++) {
				// URI resolution: folder "/music/" with file "a.mp3" gives "/music/a.mp3", but
				// folder "/music" gives "/a.mp3"; a file with its own scheme is kept as it is.
				String url = folder == null ? files[i] : URI.create(folder).resolve(files[i]).toString();
				items.add(new AudioItem(titles[i], url, descriptions[i], trackTypes[i]));
			}
			// A cancel mid-loop keeps the items added so far and the CANCELLED state.
			if (state != PlaylistStore.StoreState.CANCELLED) {
				state = PlaylistStore.StoreState.DONE;
			}
			return this;
		}

		/**
		 * Works in any state; items are copied into the new playlist, while the three arrays are
		 * shared rather than copied.
		 */
		Playlist build() {
			Playlist playlist = new Playlist(id, name, folder);
			playlist.types = types;
			playlist.titles = titles;
			playlist.descriptions = descriptions;
			playlist.items.addAll(items);
			return playlist;
		}
	}
}
