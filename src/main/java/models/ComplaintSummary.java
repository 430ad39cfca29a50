/*
 * An immutable pair of a cell number and its complaint total, set once in the constructor.
 */
package models;

/**
 * The dashboard's count of complaints for one cell number.
 */
public class ComplaintSummary {
    private final String cell;
    private final int total;

    public ComplaintSummary(String cell, int total) {
        this.cell = cell;
        this.total = total;
    }
}
