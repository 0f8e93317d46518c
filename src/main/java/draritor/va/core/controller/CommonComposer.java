package draritor.va.core.controller;

import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.util.GenericForwardComposer;

/**
 * Base of the screen composers: fields are wired by component id, handlers by onClick$id, and the
 * creation args are in arg.
 */
public class CommonComposer extends GenericForwardComposer<Component> {

	private static final long serialVersionUID = 1L;

	/**
	 * Replaces the current screen by the page at url, created with args in the same parent.
	 */
	protected void navigateTo(String url, Map<String, Object> args, Component currentComponent) {
		Component parent = currentComponent.getParent();
		currentComponent.detach();
		Executions.createComponents(url, parent, args);
	}
}
