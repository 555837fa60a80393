/*
 * Holds one track's audio, track, artist and duration strings plus a playing flag. It converts to
 * and from an org.json object using those four keys. The playing flag is left out of the JSON and
 * starts as false.
 */
package com.rentazo.carnavaldebarranquilla;

import org.json.JSONException;
import org.json.JSONObject;

public class Track {
    public String audio;
    public String track;
    public String artist;
    public String duration;
    public  Boolean isPlaying = false;

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(Boolean playing) {
        isPlaying = playing;
    }

    /**
     * Under org.json, putting a null value removes the key, so a track with an unset field
     * produces an object that parse rejects.
     */
    public JSONObject getJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("audio", this.getAudio());
        jsonObject.put("artist", this.getArtist());
        jsonObject.put("track", this.getTrack());
        jsonObject.put("duration", this.getDuration());
        return jsonObject;
    }

    public Track() {
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * getString throws JSONException when any of the four keys is missing, so no partly filled
     * track is returned.
     */
    public static Track parse(JSONObject track) throws JSONException {
        Track t = new Track();
        t.setTrack(track.getString("track"));
        t.setAudio(track.getString("audio"));
        t.setArtist(track.getString("artist"));
        t.setDuration(track.getString("duration"));
        return t;
    }
}
