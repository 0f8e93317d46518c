package draritor.va.core.controller;

import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;

/**
 * Base of the search screens: the result grid and its container are wired from the page, and
 * modelList holds the rows shown.
 */
@SuppressWarnings("rawtypes")
public class CommonSearchComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	protected Grid gridSearchResult;
	protected Div divSearchResult;
	protected ListModelList modelList;
}
