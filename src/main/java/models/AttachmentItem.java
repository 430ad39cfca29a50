/*
 * An immutable value holder for one attachment; each field is set once in the constructor.
 */
package models;

/**
 * One file attached to a complaint, as GetComplaintDownloads lists it.
 */
public class AttachmentItem {
    private final String name, description, link, uploadDate, uploadedBy, createDate;

    public AttachmentItem(String name, String description, String link, String uploadDate, String uploadedBy, String createDate) {
        this.name = name;
        this.description = description;
        this.link = link;
        this.uploadDate = uploadDate;
        this.uploadedBy = uploadedBy;
        this.createDate = createDate;
    }

    public String getDescription() { return description; }

    public String getCreateDate() { return createDate; }

    /**
     * link is the address a viewer opens to fetch the file, as the attachments test does when it
     * follows the title click.
     */
    public String getLink() { return link; }

    public String getName() { return name; }
}
