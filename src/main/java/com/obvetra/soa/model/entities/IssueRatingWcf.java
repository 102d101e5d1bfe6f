package com.obvetra.soa.model.entities;

/**
 * Wire form of a rating that keeps "Created" as an unparsed string.
 */
public class IssueRatingWcf extends IssueRating{
    // "Created" is the field that IssueRating maps; a second one would make Gson refuse the class.

    public String getCreatedString() {
        return created;
    }

    public final void setCreatedString(String Created) {
        created = Created;
    }
}
