/*
 * One timetable period: the start and end from LessonPeriodItem, plus a date and the subject
 * entries held in that slot.
 */
package de.brimetia.network.list;

import java.util.ArrayList;
import java.util.List;

public class PeriodItem extends LessonPeriodItem {

    private List<SubjectItem> mSubjectItems;
    private long mDate;

    public PeriodItem(int start, int end) {
        super(start, end);

        mSubjectItems = new ArrayList<>();
    }

    public void setDate(String date) {
        // Long.parseLong throws NumberFormatException on text that is not a number, and mDate is
        // then left unchanged.
        mDate = Long.parseLong(date);
    }

    public void setDate(long date) {
        mDate = date;
    }

    public void addSubjectItem(SubjectItem subjectItem) {
        mSubjectItems.add(subjectItem);
    }

    public void setSubjectItems(List<SubjectItem> subjectItemList) {
        // Keeps the caller's list itself, so later changes to that list show up here.
        mSubjectItems = subjectItemList;
    }

    public long getDate() {
        return mDate;
    }

    public List<SubjectItem> getSubjectItems() {
        return mSubjectItems;
    }

}
