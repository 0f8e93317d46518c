/*
 * Sets the labels and tooltips of an image window's rotate and zoom buttons after composition, and
 * detaches the window when closeButton is clicked.
 */
package draritor.va.admin.membermanagement.controller;

import draritor.va.core.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Button;
import org.zkoss.zul.Window;

public class ModalPictureComposer extends CommonComposer {
	private static final long serialVersionUID = 3816743138574633386L;
	
	private Window imgWin;
	private Button rotate;
	private Button zoomIn;
	private Button zoomOut;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		try {
			// Any failure here, including in the parent's setup, is printed and not rethrown, so
			// composition carries on.
			super.doAfterCompose(comp);
			
			rotate.setTooltiptext("Rotate Image");
			rotate.setLabel("Rotate");
			zoomIn.setTooltiptext("Zoom In Image");
			zoomIn.setLabel("+");
			zoomOut.setTooltiptext("Zoom Out Image");
			zoomOut.setLabel("-");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void onClick$closeButton(){
		imgWin.detach();	
	}
	
}
