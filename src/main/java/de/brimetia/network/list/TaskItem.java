/*
 * A task entry built on BaseItem that adds priority, status and a list of notes attached after
 * construction.
 */
package de.brimetia.network.list;

import java.util.List;

public class TaskItem extends BaseItem {

    private int priority, status;

    private List<NoteItem> mNoteItems;

    public TaskItem(long id, String title,
                    long timeStamp,
                    int color,
                    String subject,
                    String description,
                    int priority, int status) {
        super(id, title, color,
                description, subject,
                timeStamp);

        this.priority = priority;
        this.status = status;
    }

    public void setNoteItems(List<NoteItem> noteItemList) {
        // The list starts null, so hasNoteItems needs this to be called first.
        mNoteItems = noteItemList;
    }

    public List<NoteItem> getNoteItems() {
        return mNoteItems;
    }

    public boolean hasNoteItems() {
        // An empty list gives false.
        return mNoteItems.size() > 0;
    }

    public int getPriority() {
        return priority;
    }

    public int getStatus() {
        return status;
    }
}
