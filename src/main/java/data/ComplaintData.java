/*
 * Keeps the complaint being drafted in static fields, so every step and screen shares one copy for
 * the life of the process. Every field starts as "" rather than null.
 */
package data;

/**
 * What the steps of the new-complaint form collect, read by the last step when it registers the
 * complaint. complainantNic and agencyReferenceNo are asked for by no step and go out empty.
 */
public class ComplaintData {
    public static String cityCode = "";
    public static String complainantName = "", fatherName = "", cell = "", email = "", address = "", cityId = "";
    public static String complainantNic = "", agencyReferenceNo = "";
    public static String subject = "", details = "", points = "", officeId = "", subOfficeId = "";
    /**
     * Room for up to five attachments, each a file name paired with its data string.
     */
    public static String attachment1Name = "", attachment1Data = "";
    public static String attachment2Name = "", attachment2Data = "";
    public static String attachment3Name = "", attachment3Data = "";
    public static String attachment4Name = "", attachment4Data = "";
    public static String attachment5Name = "", attachment5Data = "";
}
