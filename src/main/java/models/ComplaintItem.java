/*
 * An immutable value holder for a listing row. id keys the follow-up screens, while no is the
 * number shown; the listing test checks this with "2" and "WMS-2".
 */
package models;

/**
 * One complaint row of ComplaintList.
 */
public class ComplaintItem {
    private final String id, no, intStatus, statusDescription, regDate;

    public ComplaintItem(String id, String no, String intStatus, String statusDescription, String regDate) {
        this.id = id;
        this.no = no;
        this.intStatus = intStatus;
        this.statusDescription = statusDescription;
        this.regDate = regDate;
    }

    /**
     * Kept as the raw string; it is not parsed into a number.
     */
    public String getIntStatus() { return intStatus; }

    public String getStatusDescription() { return statusDescription; }

    public String getRegDate() { return regDate; }

    public String getComplaintId() { return id; }

    public String getComplaintNo() { return no; }
}
