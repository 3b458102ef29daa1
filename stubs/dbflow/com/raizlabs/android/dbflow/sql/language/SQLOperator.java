// Stand-in for DBFlow 4 (not served by Maven Central): a condition or assignment that writes its SQL and appends its bound values.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {
    void appendConditionToQuery(StringBuilder query, List<Object> args);
}
