/*
 * Turns catalog JSON text into a JSONSongs tree. Each parse builds a Gson with one factory that
 * gives the three catalog types their own adapters, each adapter receiving that same Gson. Every
 * other type falls through to Gson's built-in handling.
 */
package obnotix.android.shared.minipiano.songs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import obnotix.android.shared.minipiano.songs.dialog.json.JSONSong;
import obnotix.android.shared.minipiano.songs.dialog.json.JSONSongCategory;
import obnotix.android.shared.minipiano.songs.dialog.json.JSONSongs;
import obnotix.android.shared.minipiano.songs.dialog.json.SongAdapter;
import obnotix.android.shared.minipiano.songs.dialog.json.SongCategoryAdapter;
import obnotix.android.shared.minipiano.songs.dialog.json.SongsAdapter;

/**
 * Parses the song catalog JSON with the catalog's own Gson adapters.
 */
public final class SongCatalogParser {

    public static final Companion companion = new Companion();

    public static final class Companion {

        /**
         * Types are matched by exact raw class, so a subclass of a catalog type would not get its
         * adapter. Returning null tells Gson this factory does not handle the type, and Gson then
         * asks the next factory.
         */
        private static final TypeAdapterFactory ADAPTERS = new TypeAdapterFactory() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
                Class<? super T> raw = type.getRawType();
                if (raw == JSONSongs.class) return (TypeAdapter<T>) new SongsAdapter(gson);
                if (raw == JSONSongCategory.class) return (TypeAdapter<T>) new SongCategoryAdapter(gson);
                if (raw == JSONSong.class) return (TypeAdapter<T>) new SongAdapter(gson);
                return null;
            }
        };

        private Companion() {}

        public static JSONSongs parse(String json) {
            // A fresh Gson and factory chain are built on every call, and nothing is cached
            // between parses.
            Gson gson = new GsonBuilder().registerTypeAdapterFactory(ADAPTERS).create();
            return gson.fromJson(json, JSONSongs.class);
        }
    }
}
