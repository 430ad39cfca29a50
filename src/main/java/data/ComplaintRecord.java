package data;

/**
 * A complaint being filled in; its values live in ComplaintData's static fields.
 */
public class ComplaintRecord {
}
