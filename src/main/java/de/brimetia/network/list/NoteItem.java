/*
 * One checklist note of a task. A checked time of -1 means unchecked; any other value is the time
 * the note was checked.
 */
package de.brimetia.network.list;

public class NoteItem {

    private long mNoteId;
    private String mTitle;

    private int mOrderPosition;

    private long mCheckedTime;
    private long mEditedTime;

    public NoteItem(long noteId, String title, int orderPosition, long editedTime, long checkedTime) {
        mNoteId = noteId;
        mTitle = title;
        mOrderPosition = orderPosition;
        mEditedTime = editedTime;
        mCheckedTime = checkedTime;
    }

    public long getNoteId() {
        return mNoteId;
    }

    public void setTitle(String title) {
        // Setting the title also stamps the edit time with the current clock.
        mTitle = title;

        // update edit time
        updateEditTime();
    }

    public String getTitle() {
        return mTitle;
    }

    public int getOrderPosition() {
        return mOrderPosition;
    }

    public void setChecked(boolean isChecked) {
        // Unchecking resets the time to -1, and checking again records a new time.
        if (isChecked) {
            mCheckedTime = System.currentTimeMillis();
        } else {
            mCheckedTime = -1;
        }
    }

    // INTERNALLY ONLY
    private void updateEditTime() {
        mEditedTime = System.currentTimeMillis();
    }

    public boolean isChecked() {
        // Any value other than -1, including 0, counts as checked.
        return (mCheckedTime != -1);
    }

    public long getCheckedTime() {
        return mCheckedTime;
    }

    public long getEditedTime() {
        return mEditedTime;
    }

}
