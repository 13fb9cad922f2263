/*
 * Holds the notes of one date and answers positional lookups.
 */
package de.brimetia.network.model;

import java.util.List;

public class NoteList {
    private List<Note> notes;
    private long date;

    public NoteList(long date, List<Note> notes) {
        this.notes = notes;
        this.date = date;
    }

    public List<Note> getNotes() {
        return notes;
    }

    public Note getNote(int position) {
        return notes.get(position);
    }

    /**
     * Returns false for a null or empty list, whereas getNote needs a non-null list.
     */
    public boolean hasNotes() {
        return notes != null && notes.size() > 0;
    }
}
