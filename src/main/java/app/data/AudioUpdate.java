/*
 * Parses text holding a JSON array of objects into one AudioUpdate per element, reading each field
 * from its key through readNullableString. Missing keys and values spelled null become Java null.
 * Audio's constructor copies id, fileName, artist, size, duration, updatedAt, lyrics, guide, hash,
 * createdBy and sourceUrl from an instance; the other fields are kept only here.
 */
package app.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioUpdate {

    public String id;
    public String updatedAt;
    public String createdAt;
    public String size;
    public String fileName;
    public String songName;
    public String artist;
    public String lyrics;
    public String guide;
    public String duration;
    public String createdBy;
    public String sourceUrl;
    public String lyricsPreview;
    public String distinctLyrics;
    public String genre;
    public String description;
    public String language;
    public String hash;

    /**
     * A null object leaves every field null. Each key is read on its own, so one missing key nulls
     * only that field.
     */
    public AudioUpdate(JSONObject content) {
        if (content == null) {
            return;
        }
        this.id = readNullableString("id", content);
        this.updatedAt = readNullableString("updatedAt", content);
        this.createdAt = readNullableString("createdAt", content);
        this.size = readNullableString("size", content);
        this.fileName = readNullableString("fileName", content);
        this.songName = readNullableString("songName", content);
        this.artist = readNullableString("artist", content);
        this.lyrics = readNullableString("lyrics", content);
        this.guide = readNullableString("guide", content);
        this.duration = readNullableString("duration", content);
        this.createdBy = readNullableString("createdBy", content);
        this.sourceUrl = readNullableString("sourceUrl", content);
        this.lyricsPreview = readNullableString("lyricsPreview", content);
        this.distinctLyrics = readNullableString("distinctLyrics", content);
        this.genre = readNullableString("genre", content);
        this.description = readNullableString("description", content);
        this.hash = readNullableString("hash", content);
        this.language = readNullableString("language", content);
    }

    /**
     * Invalid JSON is logged and ends the loop early; the list then holds the elements parsed
     * before the error, or is empty. An element that is not an object throws ClassCastException,
     * which is not caught here.
     */
    public static List<AudioUpdate> parseList(String response) {
        List<AudioUpdate> audios = new ArrayList<>();
        try {
            JSONArray all = new JSONArray(response);
            int length = all.length();
            // Logs the element count at error level before parsing.
            Log.e("length", length + "");
            for (int i = 0; i < length; i++) {
                JSONObject audio = (JSONObject) all.get(i);
                audios.add(new AudioUpdate(audio));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return audios;
    }

    /**
     * JSONObject.getString turns non-string values into their text, so a number 42 is read as
     * "42". JSON null also comes back as the text "null", which is mapped to Java null along with
     * any string that trims to "null" in any case, such as " NULL ". A missing key throws
     * JSONException, which is logged, and null is returned.
     */
    public final String readNullableString(String key, JSONObject json) {
        try {
            String val = json.getString(key);
            if ("null".equalsIgnoreCase(val.trim())) {
                return null;
            } else {
                return val;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String toString() {
        // The guide field is printed under the label "highlight".
        return "AudioUpdate{" +
                "id='" + this.id + '\'' +
                ", updatedAt='" + this.updatedAt + '\'' +
                ", createdAt='" + this.createdAt + '\'' +
                ", size='" + this.size + '\'' +
                ", fileName='" + this.fileName + '\'' +
                ", songName='" + this.songName + '\'' +
                ", artist='" + this.artist + '\'' +
                ", lyrics='" + this.lyrics + '\'' +
                ", highlight='" + this.guide + '\'' +
                ", duration='" + this.duration + '\'' +
                ", createdBy='" + this.createdBy + '\'' +
                ", sourceUrl='" + this.sourceUrl + '\'' +
                ", lyricsPreview='" + this.lyricsPreview + '\'' +
                ", distinctLyrics='" + this.distinctLyrics + '\'' +
                ", genre='" + this.genre + '\'' +
                ", description='" + this.description + '\'' +
                ", language='" + this.language + '\'' +
                ", hash='" + this.hash + '\'' +
                '}';
    }

    public String getArtist() {
        return this.artist;
    }

    public String getCreatedBy() {
        return this.createdBy;
    }

    public String getDuration() {
        return this.duration;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getGuide() {
        return this.guide;
    }

    public String getHash() {
        return this.hash;
    }

    public String getId() {
        return this.id;
    }

    public String getLyrics() {
        return this.lyrics;
    }

    public String getSize() {
        return this.size;
    }

    public String getSongName() {
        return this.songName;
    }

    public String getSourceUrl() {
        return this.sourceUrl;
    }

    public String getUpdatedAt() {
        return this.updatedAt;
    }
}
