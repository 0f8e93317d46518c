package draritor.va.core.base;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a search together with the total number of matching rows.
 */
public class BaseSearchByParam<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<T> list;
	private long count;

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}
}
