/*
 * An immutable value holder; the constructor's eight strings are kept as given, with no parsing of
 * the dates or status.
 */
package models;

/**
 * One activity in a complaint's history, as ComplaintActivities lists it.
 */
public class ComplaintHistoryItem {
    private final String activityDate, description, due, completion, closeStatus, status, complaintNo, receiving;

    /**
     * All eight parameters are Strings, so arguments passed in the wrong order still compile and
     * go unnoticed.
     */
    public ComplaintHistoryItem(String activityDate, String description, String due, String completion,
                                String closeStatus, String status, String complaintNo, String receiving) {
        this.activityDate = activityDate;
        this.description = description;
        this.due = due;
        this.completion = completion;
        this.closeStatus = closeStatus;
        this.status = status;
        this.complaintNo = complaintNo;
        this.receiving = receiving;
    }

    public String getDescription() { return description; }

    public String getStatus() { return status; }

    public String getActivityDate() { return activityDate; }
}
