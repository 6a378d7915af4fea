/*
 * Groups legal links under a title; only the link list has a setter, so the links can be replaced
 * after the object is built but the title cannot.
 */
package via.rider.frontend.entity.support.account;

import java.util.List;

/** A titled group of legal links. */
public class AccountInfo {
    private String title;
    private List<SupportLink> links;

    public String getTitle() {
        return title;
    }

    public List<SupportLink> getLinks() {
        return links;
    }

    public void setLinks(List<SupportLink> links) {
        this.links = links;
    }
}
