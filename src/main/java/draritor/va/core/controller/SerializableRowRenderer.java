package draritor.va.core.controller;

import java.io.Serializable;

import org.zkoss.zul.RowRenderer;

/**
 * Grid row renderer that can be kept in a serializable composer.
 */
public interface SerializableRowRenderer extends RowRenderer<Object>, Serializable {
}
