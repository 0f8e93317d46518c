package draritor.va.core.controller;

import org.zkoss.zk.ui.util.GenericForwardComposer;

public class CommonComposer extends GenericForwardComposer {
}
