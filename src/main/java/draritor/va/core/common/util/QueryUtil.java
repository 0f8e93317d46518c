package draritor.va.core.common.util;

import java.util.List;

import javax.persistence.TypedQuery;

public class QueryUtil {

	/**
	 * The rows of the query from offset on, at most limit of them; a limit of -1 means all rows.
	 */
	public static <T> List<T> page(TypedQuery<T> query, int offset, int limit) {
		if (limit != -1) {
			query.setFirstResult(offset);
			query.setMaxResults(limit);
		}
		return query.getResultList();
	}
}
