package models;

/**
 * One response to a complaint, as GetComplaintReponses lists it.
 */
public class ReleaseItem {
    private final String complaintId, contents, responseBy, status, date;

    public ReleaseItem(String complaintId, String contents, String responseBy, String status, String date) {
        this.complaintId = complaintId;
        this.contents = contents;
        this.responseBy = responseBy;
        this.status = status;
        this.date = date;
    }

    public String a() { return complaintId; }

    public String b() { return contents; }

    public String c() { return responseBy; }

    public String d() { return date; }

    public String e() { return status; }

    public String getDisplayText() { return contents; }
}
