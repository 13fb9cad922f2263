/*
 * Supplies the grading scales the app can offer. Two parallel arrays of Android string resource
 * ids hold a title and a sample for each scale, and one factory method per scale builds a fresh
 * list of Category entries, each pairing a grade label with an integer. getGradesForSystem
 * dispatches on the same index that positions the arrays, so index 3 selects both the a_to_f title
 * and gradesLetters. getSystemCount takes its value from titleResIds, so a caller looping from 0
 * up to that count reaches every case of the switch. Every list shown starts at 100, ends at 0 and
 * falls strictly in between, and no state is kept between calls.
 */
package de.brimetia.network.util;

import de.brimetia.network.R;
import de.brimetia.network.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members, so it is used without an instance. Adding a scale takes three
 * matching edits: a title id, a sample id at the same position, and a case in getGradesForSystem
 * with that position's number. If any of the three is missing, the index lookup drifts out of
 * line.
 */
public class GradingSystems {

    // Title and sample strings per grading system, indexed like getGradesForSystem
    public final static int[] titleResIds = {
            R.string.adapter_grading_system_1to6_title,
            R.string.adapter_grading_system_6to1_title,
            R.string.adapter_grading_system_0to15_title,
            R.string.adapter_grading_system_a_to_f_title,
            R.string.adapter_grading_system_0to10_STEP1_title,
            R.string.adapter_grading_system_0to10_STEP05_title,
            R.string.adapter_grading_system_0to10_STEP01_title,
            R.string.adapter_grading_system_0to20_title,
            R.string.adapter_grading_system_percentage_title
    };

    /**
     * Must keep the same length and order as titleResIds, because getSystemCount reads only
     * titleResIds. If this array were shorter, reading it at an index below getSystemCount() would
     * throw ArrayIndexOutOfBoundsException for the last scales.
     */
    public final static int[] sampleResIds = {
            R.string.adapter_grading_system_1to6_sample,
            R.string.adapter_grading_system_6to1_sample,
            R.string.adapter_grading_system_0to15_sample,
            R.string.adapter_grading_system_a_to_f_sample,
            R.string.adapter_grading_system_0to10_STEP1_sample,
            R.string.adapter_grading_system_0to10_STEP05_sample,
            R.string.adapter_grading_system_0to10_STEP01_sample,
            R.string.adapter_grading_system_0to20_sample,
            R.string.adapter_grading_system_percentage_sample
    };

    /**
     * Returns 9 with the arrays as shown, one more than the highest case in getGradesForSystem, so
     * it works as an exclusive upper bound for scale indexes.
     */
    public static int getSystemCount() {
        // Only titleResIds is measured; a length mismatch with sampleResIds goes unnoticed here.
        return titleResIds.length;
    }

    /**
     * Maps a scale index to a newly built grade list. For example, index 5 lines up with the
     * STEP05 title and returns gradesTenHalves, 21 entries from "10" down to "0".
     */
    public static List<Category> getGradesForSystem(int systemIndex) {
        switch (systemIndex) {
            case 0:
                // Case 0 lines up with titleResIds[0], the 1to6 title, and every case number below
                // likewise equals a position in both resource arrays.
                return gradesOneToSix();
            case 1:
                return gradesSixToOne();
            case 2:
                return gradesFifteenPoint();
            case 3:
                return gradesLetters();
            case 4:
                return gradesTenWhole();
            case 5:
                return gradesTenHalves();
            case 6:
                return gradesTenTenths();
            case 7:
                return gradesTwentyPoint();
            case 8:
                return gradesPercentage();
            // Any index outside 0 to 8, such as -1 or getSystemCount() itself, yields an empty
            // list instead of throwing, so callers must cope with a list that has no entries.
            default:
                return new ArrayList<>();
        }
    }

    /**
     * Sixteen labels run from "1+" to "6". Their integers match gradesFifteenPoint position by
     * position: each is that scale's label times 100/15, rounded to the nearest whole number. So
     * "1-", third in line, gets 87 from 13 × 100/15 = 86.67.
     */
    public static List<Category> gradesOneToSix() {
        // A new list with new entries is built on every call, so a caller may reorder or change it
        // without touching what later calls return.
        List<Category> grades = new ArrayList<>();
        grades.add(new Category("1+", 100));
        grades.add(new Category("1", 93));
        grades.add(new Category("1-", 87));
        grades.add(new Category("2+", 80));
        grades.add(new Category("2", 73));
        grades.add(new Category("2-", 67));
        grades.add(new Category("3+", 60));
        grades.add(new Category("3", 53));
        grades.add(new Category("3-", 47));
        grades.add(new Category("4+", 40));
        grades.add(new Category("4", 33));
        grades.add(new Category("4-", 27));
        grades.add(new Category("5+", 20));
        grades.add(new Category("5", 13));
        grades.add(new Category("5-", 7));
        // The last entry pairs the lowest label with 0, closing the range that opened at 100 with
        // "1+".
        grades.add(new Category("6", 0));
        return grades;
    }

    /**
     * Fifteen labels run from "6" down to "1", in quarter steps from 6 to 4 and half steps from 4
     * to 1. The integers follow no fixed formula, so the gaps vary: 15 between "6" and "5.75", but
     * only 2 between "3.5" and "3".
     */
    public static List<Category> gradesSixToOne() {
        List<Category> grades = new ArrayList<>();
        // "6" opens with 100, as the top label does in every other scale, whatever the labels
        // themselves are.
        grades.add(new Category("6", 100));
        grades.add(new Category("5.75", 85));
        grades.add(new Category("5.5", 79));
        grades.add(new Category("5.25", 70));
        grades.add(new Category("5", 57));
        grades.add(new Category("4.75", 49));
        grades.add(new Category("4.5", 43));
        grades.add(new Category("4.25", 36));
        grades.add(new Category("4", 21));
        grades.add(new Category("3.5", 17));
        grades.add(new Category("3", 15));
        grades.add(new Category("2.5", 10));
        grades.add(new Category("2", 7));
        grades.add(new Category("1.5", 4));
        grades.add(new Category("1", 0));
        return grades;
    }

    /**
     * Labels run from 15 to 0, each paired with label × 100/15 rounded; for example, "7" gives
     * 46.67 and becomes 47, and "1" gives 6.67 and becomes 7.
     */
    public static List<Category> gradesFifteenPoint() {
        List<Category> grades = new ArrayList<>();
        // "15" pairs with 100 because 15 × 100/15 is exactly 100, the only label besides "0" that
        // needs no rounding.
        grades.add(new Category("15", 100));
        grades.add(new Category("14", 93));
        grades.add(new Category("13", 87));
        grades.add(new Category("12", 80));
        grades.add(new Category("11", 73));
        grades.add(new Category("10", 67));
        grades.add(new Category("9", 60));
        grades.add(new Category("8", 53));
        grades.add(new Category("7", 47));
        grades.add(new Category("6", 40));
        grades.add(new Category("5", 33));
        grades.add(new Category("4", 27));
        grades.add(new Category("3", 20));
        grades.add(new Category("2", 13));
        grades.add(new Category("1", 7));
        grades.add(new Category("0", 0));
        return grades;
    }

    /**
     * Builds 101 entries whose integer equals the number in the label, from "100%" with 100 down
     * to "0%" with 0, each written out one by one.
     */
    public static List<Category> gradesPercentage() {
        List<Category> grades = new ArrayList<>();
        grades.add(new Category("100%", 100));
        grades.add(new Category("99%", 99));
        grades.add(new Category("98%", 98));
        grades.add(new Category("97%", 97));
        grades.add(new Category("96%", 96));
        grades.add(new Category("95%", 95));
        grades.add(new Category("94%", 94));
        grades.add(new Category("93%", 93));
        grades.add(new Category("92%", 92));
        grades.add(new Category("91%", 91));
        grades.add(new Category("90%", 90));
        grades.add(new Category("89%", 89));
        grades.add(new Category("88%", 88));
        grades.add(new Category("87%", 87));
        grades.add(new Category("86%", 86));
        grades.add(new Category("85%", 85));
        grades.add(new Category("84%", 84));
        grades.add(new Category("83%", 83));
        grades.add(new Category("82%", 82));
        grades.add(new Category("81%", 81));
        grades.add(new Category("80%", 80));
        grades.add(new Category("79%", 79));
        grades.add(new Category("78%", 78));
        grades.add(new Category("77%", 77));
        grades.add(new Category("76%", 76));
        grades.add(new Category("75%", 75));
        grades.add(new Category("74%", 74));
        grades.add(new Category("73%", 73));
        grades.add(new Category("72%", 72));
        grades.add(new Category("71%", 71));
        grades.add(new Category("70%", 70));
        grades.add(new Category("69%", 69));
        grades.add(new Category("68%", 68));
        grades.add(new Category("67%", 67));
        grades.add(new Category("66%", 66));
        grades.add(new Category("65%", 65));
        grades.add(new Category("64%", 64));
        grades.add(new Category("63%", 63));
        grades.add(new Category("62%", 62));
        grades.add(new Category("61%", 61));
        grades.add(new Category("60%", 60));
        grades.add(new Category("59%", 59));
        grades.add(new Category("58%", 58));
        grades.add(new Category("57%", 57));
        grades.add(new Category("56%", 56));
        grades.add(new Category("55%", 55));
        grades.add(new Category("54%", 54));
        grades.add(new Category("53%", 53));
        grades.add(new Category("52%", 52));
        grades.add(new Category("51%", 51));
        grades.add(new Category("50%", 50));
        grades.add(new Category("49%", 49));
        grades.add(new Category("48%", 48));
        grades.add(new Category("47%", 47));
        grades.add(new Category("46%", 46));
        grades.add(new Category("45%", 45));
        grades.add(new Category("44%", 44));
        grades.add(new Category("43%", 43));
        grades.add(new Category("42%", 42));
        grades.add(new Category("41%", 41));
        grades.add(new Category("40%", 40));
        grades.add(new Category("39%", 39));
        grades.add(new Category("38%", 38));
        grades.add(new Category("37%", 37));
        grades.add(new Category("36%", 36));
        grades.add(new Category("35%", 35));
        grades.add(new Category("34%", 34));
        grades.add(new Category("33%", 33));
        grades.add(new Category("32%", 32));
        grades.add(new Category("31%", 31));
        grades.add(new Category("30%", 30));
        grades.add(new Category("29%", 29));
        grades.add(new Category("28%", 28));
        grades.add(new Category("27%", 27));
        grades.add(new Category("26%", 26));
        grades.add(new Category("25%", 25));
        grades.add(new Category("24%", 24));
        grades.add(new Category("23%", 23));
        grades.add(new Category("22%", 22));
        grades.add(new Category("21%", 21));
        grades.add(new Category("20%", 20));
        grades.add(new Category("19%", 19));
        grades.add(new Category("18%", 18));
        grades.add(new Category("17%", 17));
        grades.add(new Category("16%", 16));
        grades.add(new Category("15%", 15));
        grades.add(new Category("14%", 14));
        grades.add(new Category("13%", 13));
        grades.add(new Category("12%", 12));
        grades.add(new Category("11%", 11));
        grades.add(new Category("10%", 10));
        grades.add(new Category("9%", 9));
        grades.add(new Category("8%", 8));
        grades.add(new Category("7%", 7));
        grades.add(new Category("6%", 6));
        grades.add(new Category("5%", 5));
        grades.add(new Category("4%", 4));
        grades.add(new Category("3%", 3));
        grades.add(new Category("2%", 2));
        grades.add(new Category("1%", 1));
        // "0%" closes the list, which is why it holds 101 entries rather than 100.
        grades.add(new Category("0%", 0));
        return grades;
    }

    /**
     * Builds 101 entries in steps of 0.1 from "10" to "0", each integer being the label times 10,
     * so "7.3" carries 73. Labels for whole numbers drop the ".0", as in "9" rather than "9.0".
     */
    public static List<Category> gradesTenTenths() {
        List<Category> grades = new ArrayList<>();
        // The top label is "10" with 100, the same pair that opens gradesTenHalves and
        // gradesTenWhole.
        grades.add(new Category("10", 100));
        grades.add(new Category("9.9", 99));
        grades.add(new Category("9.8", 98));
        grades.add(new Category("9.7", 97));
        grades.add(new Category("9.6", 96));
        grades.add(new Category("9.5", 95));
        grades.add(new Category("9.4", 94));
        grades.add(new Category("9.3", 93));
        grades.add(new Category("9.2", 92));
        grades.add(new Category("9.1", 91));
        grades.add(new Category("9", 90));
        grades.add(new Category("8.9", 89));
        grades.add(new Category("8.8", 88));
        grades.add(new Category("8.7", 87));
        grades.add(new Category("8.6", 86));
        grades.add(new Category("8.5", 85));
        grades.add(new Category("8.4", 84));
        grades.add(new Category("8.3", 83));
        grades.add(new Category("8.2", 82));
        grades.add(new Category("8.1", 81));
        grades.add(new Category("8", 80));
        grades.add(new Category("7.9", 79));
        grades.add(new Category("7.8", 78));
        grades.add(new Category("7.7", 77));
        grades.add(new Category("7.6", 76));
        grades.add(new Category("7.5", 75));
        grades.add(new Category("7.4", 74));
        grades.add(new Category("7.3", 73));
        grades.add(new Category("7.2", 72));
        grades.add(new Category("7.1", 71));
        grades.add(new Category("7", 70));
        grades.add(new Category("6.9", 69));
        grades.add(new Category("6.8", 68));
        grades.add(new Category("6.7", 67));
        grades.add(new Category("6.6", 66));
        grades.add(new Category("6.5", 65));
        grades.add(new Category("6.4", 64));
        grades.add(new Category("6.3", 63));
        grades.add(new Category("6.2", 62));
        grades.add(new Category("6.1", 61));
        grades.add(new Category("6", 60));
        grades.add(new Category("5.9", 59));
        grades.add(new Category("5.8", 58));
        grades.add(new Category("5.7", 57));
        grades.add(new Category("5.6", 56));
        grades.add(new Category("5.5", 55));
        grades.add(new Category("5.4", 54));
        grades.add(new Category("5.3", 53));
        grades.add(new Category("5.2", 52));
        grades.add(new Category("5.1", 51));
        grades.add(new Category("5", 50));
        grades.add(new Category("4.9", 49));
        grades.add(new Category("4.8", 48));
        grades.add(new Category("4.7", 47));
        grades.add(new Category("4.6", 46));
        grades.add(new Category("4.5", 45));
        grades.add(new Category("4.4", 44));
        grades.add(new Category("4.3", 43));
        grades.add(new Category("4.2", 42));
        grades.add(new Category("4.1", 41));
        grades.add(new Category("4", 40));
        grades.add(new Category("3.9", 39));
        grades.add(new Category("3.8", 38));
        grades.add(new Category("3.7", 37));
        grades.add(new Category("3.6", 36));
        grades.add(new Category("3.5", 35));
        grades.add(new Category("3.4", 34));
        grades.add(new Category("3.3", 33));
        grades.add(new Category("3.2", 32));
        grades.add(new Category("3.1", 31));
        grades.add(new Category("3", 30));
        grades.add(new Category("2.9", 29));
        grades.add(new Category("2.8", 28));
        grades.add(new Category("2.7", 27));
        grades.add(new Category("2.6", 26));
        grades.add(new Category("2.5", 25));
        grades.add(new Category("2.4", 24));
        grades.add(new Category("2.3", 23));
        grades.add(new Category("2.2", 22));
        grades.add(new Category("2.1", 21));
        grades.add(new Category("2", 20));
        grades.add(new Category("1.9", 19));
        grades.add(new Category("1.8", 18));
        grades.add(new Category("1.7", 17));
        grades.add(new Category("1.6", 16));
        grades.add(new Category("1.5", 15));
        grades.add(new Category("1.4", 14));
        grades.add(new Category("1.3", 13));
        grades.add(new Category("1.2", 12));
        grades.add(new Category("1.1", 11));
        grades.add(new Category("1", 10));
        grades.add(new Category("0.9", 9));
        grades.add(new Category("0.8", 8));
        grades.add(new Category("0.7", 7));
        grades.add(new Category("0.6", 6));
        grades.add(new Category("0.5", 5));
        grades.add(new Category("0.4", 4));
        grades.add(new Category("0.3", 3));
        grades.add(new Category("0.2", 2));
        grades.add(new Category("0.1", 1));
        // The last entry is "0" with 0, matching the bottom of every other scale.
        grades.add(new Category("0", 0));
        return grades;
    }
    /**
     * Half-point labels run from "10" to "0", 21 entries in all, each integer being the label
     * times 10, as in "6.5" with 65.
     */
    public static List<Category> gradesTenHalves() {
        List<Category> grades = new ArrayList<>();
        grades.add(new Category("10", 100));
        grades.add(new Category("9.5", 95));
        grades.add(new Category("9", 90));
        grades.add(new Category("8.5", 85));
        grades.add(new Category("8", 80));
        grades.add(new Category("7.5", 75));
        grades.add(new Category("7", 70));
        grades.add(new Category("6.5", 65));
        grades.add(new Category("6", 60));
        grades.add(new Category("5.5", 55));
        grades.add(new Category("5", 50));
        grades.add(new Category("4.5", 45));
        grades.add(new Category("4", 40));
        grades.add(new Category("3.5", 35));
        grades.add(new Category("3", 30));
        grades.add(new Category("2.5", 25));
        grades.add(new Category("2", 20));
        grades.add(new Category("1.5", 15));
        grades.add(new Category("1", 10));
        grades.add(new Category("0.5", 5));
        grades.add(new Category("0", 0));
        return grades;
    }
    /**
     * Eleven whole-number labels carry integers ten times the label, as in "4" with 40. The same
     * pairs also appear inside gradesTenHalves and gradesTenTenths, so the three scales agree
     * wherever their labels match.
     */
    public static List<Category> gradesTenWhole() {
        List<Category> grades = new ArrayList<>();
        grades.add(new Category("10", 100));
        grades.add(new Category("9", 90));
        grades.add(new Category("8", 80));
        grades.add(new Category("7", 70));
        grades.add(new Category("6", 60));
        grades.add(new Category("5", 50));
        grades.add(new Category("4", 40));
        grades.add(new Category("3", 30));
        grades.add(new Category("2", 20));
        grades.add(new Category("1", 10));
        grades.add(new Category("0", 0));
        return grades;
    }
    /**
     * Twelve letter labels run from "A+" down to "F", with no "D-" and no "E". The integers fall
     * by uneven steps: from 100 to 85 for "A", and from 21 for "D" straight to 0 for "F".
     */
    public static List<Category> gradesLetters() {
        List<Category> grades = new ArrayList<>();
        // "A+" with 100 and "A" with 85 repeat the opening gap of gradesSixToOne. The later values
        // 79, 70, 57, 49, 43, 36 and 21 also occur in that list, while 64 and 28 are found only
        // here.
        grades.add(new Category("A+", 100));
        grades.add(new Category("A", 85));
        grades.add(new Category("A-", 79));
        grades.add(new Category("B+", 70));
        grades.add(new Category("B", 64));
        grades.add(new Category("B-", 57));
        grades.add(new Category("C+", 49));
        grades.add(new Category("C", 43));
        grades.add(new Category("C-", 36));
        grades.add(new Category("D+", 28));
        grades.add(new Category("D", 21));
        grades.add(new Category("F", 0));
        return grades;
    }
    /**
     * Labels run from 20 to 0, each paired with the label times 5, so "13" gets 65; 21 entries in
     * all.
     */
    public static List<Category> gradesTwentyPoint() {
        List<Category> grades = new ArrayList<>();
        grades.add(new Category("20", 100));
        grades.add(new Category("19", 95));
        grades.add(new Category("18", 90));
        grades.add(new Category("17", 85));
        grades.add(new Category("16", 80));
        grades.add(new Category("15", 75));
        grades.add(new Category("14", 70));
        grades.add(new Category("13", 65));
        grades.add(new Category("12", 60));
        grades.add(new Category("11", 55));
        grades.add(new Category("10", 50));
        grades.add(new Category("9", 45));
        grades.add(new Category("8", 40));
        grades.add(new Category("7", 35));
        grades.add(new Category("6", 30));
        grades.add(new Category("5", 25));
        grades.add(new Category("4", 20));
        grades.add(new Category("3", 15));
        grades.add(new Category("2", 10));
        // "1" gets 5 as 1 × 5, one step above the closing "0" with 0.
        grades.add(new Category("1", 5));
        grades.add(new Category("0", 0));
        return grades;
    }


}
