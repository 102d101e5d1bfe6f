/*
 * Shared contract that lets Issue and IssueStatusV2 objects be ordered by creation date.
 */
package com.obvetra.model.issue;

import java.util.Date;

public interface Sortable {

	Date getCreatedDate();
}
