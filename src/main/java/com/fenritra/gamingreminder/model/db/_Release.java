/*
 * Extends Release with per-user tracking data: when the entry was added, a note, several int
 * fields, an original date, a day of month and a map of alarms. The copy constructor and
 * setRelease copy the same nine Release properties through the inherited setters. A stored entry
 * can therefore be built from a Release, or later refreshed from one, while the fields declared
 * here stay as they are.
 */
package com.fenritra.gamingreminder.model.db;

import com.fenritra.gamingreminder.model.Note;
import com.fenritra.gamingreminder.model.Release;

import java.util.HashMap;

public class _Release extends Release {

    /**
     * Leaves every inherited property at its default, with the alarms map holding its three
     * initial entries.
     */
    public _Release(){}

    public _Release(Release release) {
        this.setRegion(release.getRegion());
        this.setDate(release.getDate());
        this.setHuman(release.getHuman());
        this.setId(release.getId());
        this.setM(release.getM());
        this.setY(release.getY());
        this.setPlatforms(release.getPlatforms());
        this.setUpdatedAt(release.getUpdatedAt());
        this.setGame(release.getGame());
    }

    /**
     * Overwrites only the inherited properties. addedOn, note, alarms and the other fields
     * declared here keep their values, so refreshing from a newer Release does not reset them.
     */
    public void setRelease(Release release) {
        this.setRegion(release.getRegion());
        this.setDate(release.getDate());
        this.setHuman(release.getHuman());
        this.setId(release.getId());
        this.setM(release.getM());
        this.setY(release.getY());
        this.setPlatforms(release.getPlatforms());
        this.setUpdatedAt(release.getUpdatedAt());
        this.setGame(release.getGame());
    }

    /**
     * Starts with three fixed label keys, each mapped to 0, using double-brace initialisation,
     * which creates an anonymous HashMap subclass. setAlarms replaces the whole map rather than
     * merging into it.
     */
    private HashMap<String, Integer> alarms = new HashMap<String, Integer>() {{
        put("On release date", 0);
        put("A day before release", 0);
        put("A week before release", 0);
    }};

    private long addedOn;

    private Note note;

    private int noteAdded;

    private int notification;

    private int autoUpdate;

    private long originalDate;

    private int dayOfMonth;

    public long getAddedOn() {
        return addedOn;
    }

    public void setAddedOn(long addedOn) {
        this.addedOn = addedOn;
    }

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public int getNoteAdded() {
        return noteAdded;
    }

    public void setNoteAdded(int noteAdded) {
        this.noteAdded = noteAdded;
    }

    public int getNotification() {
        return notification;
    }

    public void setNotification(int notification) {
        this.notification = notification;
    }

    public int getAutoUpdate() {
        return autoUpdate;
    }

    public void setAutoUpdate(int autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    public long getOriginalDate() {
        return originalDate;
    }

    public void setOriginalDate(long originalDate) {
        this.originalDate = originalDate;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public HashMap<String, Integer> getAlarms() {
        return alarms;
    }

    public void setAlarms(HashMap<String, Integer> alarms) {
        this.alarms = alarms;
    }

}
