// Stand-in for the sticky-headers library (com.brandongogetap:stickyheaders): the adapter's data.
package com.brandongogetap.stickyheaders.exposed;

import java.util.List;

public interface StickyHeaderHandler {
    List<?> getAdapterData();
}
