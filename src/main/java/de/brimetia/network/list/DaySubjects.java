package de.brimetia.network.list;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class DaySubjects {

    // Add to list all period list-items of one day
    // or add period list-items without specific date (the date will be ignored and set to -1)
    public static DaySubjects singleDayInstance(long date, List<PeriodItem> periodItemList) {
        return new DaySubjects(date, periodItemList);
    }
    public static DaySubjects summaryInstance(List<PeriodItem> periodItemList) {
        return new DaySubjects(-1, periodItemList);
    }
    public static DaySubjects summaryInstance() {
        return new DaySubjects(-1, new ArrayList<PeriodItem>());
    }

    private final long mDate;
    private List<PeriodItem> mPeriodItems;

    // a date of -1 marks a summary without a concrete date
    private DaySubjects(long date, List<PeriodItem> periodItemList) {
        mPeriodItems = periodItemList;
        mDate = date;
    }

    // adds each of the given periodItems (see addPeriodItem)
    public void addPeriodItems(List<PeriodItem> periodItemList) {
        for (PeriodItem period : periodItemList) {
            addPeriodItem(period);
        }
    }

    // a dated instance only accepts periods of its own date,
    // a summary (date -1) accepts periods of any date
    public void addPeriodItem(PeriodItem periodItem) {
        if ((mDate != -1) && (mDate != periodItem.getDate())) {
            throw new IllegalArgumentException("Added element date: " + periodItem.getDate() + " does not equal DaySubject date: " + mDate);
        }
        mPeriodItems.add(periodItem);
    }

    public long getDate() {
        return mDate;
    }

    public List<PeriodItem> getPeriodItems() {
        return mPeriodItems;
    }

    public List<SubjectItem> getSubjectItems() {
        List<SubjectItem> subjectItems = new ArrayList<>();
        for (PeriodItem period : mPeriodItems) {
            subjectItems.addAll(period.getSubjectItems());
        }
        return subjectItems;
    }

    private int[] getPeriodAndSubjectIndex(int relativePosition) {
        int[] outIn = new int[]{0, 0}; // 0 -> period position, 1 -> subject position
        // a period without subjects holds no position
        while (outIn[0] < mPeriodItems.size() && mPeriodItems.get(outIn[0]).getSubjectItems().isEmpty()) outIn[0]++;

        for (int i = 0; i < relativePosition; i++) {
            if (mPeriodItems.get(outIn[0]).getSubjectItems().size() > outIn[1] + 1) {
                // NEXT subject
                outIn[1]++;
            } else {
                // NEXT period
                do {
                    outIn[0]++;
                } while (outIn[0] < mPeriodItems.size() && mPeriodItems.get(outIn[0]).getSubjectItems().isEmpty());
                outIn[1] = 0;
            }
        }

        return outIn;
    }

    // e.g.: 45 period items with 20 subject items per period -> 900
    public int getTotalSubjectItemCount() {
        int totalCount = 0;
        for (PeriodItem period : mPeriodItems) {
            totalCount += period.getSubjectItems().size();
        }
        return totalCount;
    }

    // relativePosition as in: subjects of all periods flattened into one list
    @Nullable
    public SubjectItem getRelativeSubjectItem(int relativePosition) {
        if (relativePosition < 0 || relativePosition >= getTotalSubjectItemCount()) {
            return null;
        }

        int[] outIn = getPeriodAndSubjectIndex(relativePosition);
        return mPeriodItems.get(outIn[0]).getSubjectItems().get(outIn[1]);
    }

    // returns the period that holds the subject at the flattened relativePosition
    @Nullable
    public PeriodItem getRelativePeriodItem(int relativePosition) {
        if (relativePosition < 0 || relativePosition >= getTotalSubjectItemCount()) {
            return null;
        }

        int[] outIn = getPeriodAndSubjectIndex(relativePosition);
        return mPeriodItems.get(outIn[0]);
    }

}
