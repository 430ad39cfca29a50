/*
 * An immutable value holder: each field is set once by the constructor and read back unchanged by
 * its getter.
 */
package models;

/**
 * One response to a complaint, as GetComplaintReponses lists it.
 */
public class ReleaseItem {
    private final String complaintId, contents, responseBy, status, date;

    /**
     * Five String parameters in a fixed order, so a swap compiles without notice.
     */
    public ReleaseItem(String complaintId, String contents, String responseBy, String status, String date) {
        this.complaintId = complaintId;
        this.contents = contents;
        this.responseBy = responseBy;
        this.status = status;
        this.date = date;
    }

    public String getComplaintId() { return complaintId; }

    public String getContents() { return contents; }

    public String getResponseBy() { return responseBy; }

    public String getDate() { return date; }

    public String getStatus() { return status; }
}
