/*
 * Confirmation dialog for a co-brand cash-out. It reads the parent CashoutCoBrandComposer and the
 * computed amounts from its creation args, shows them, and on Confirm sends them to the
 * transaction service. State is shared with the parent: the bank, account number and note come
 * from the parent's form controls. After success the dialog writes a reloaded organization back
 * into the parent and clears the parent's form. Cancel only closes the dialog.
 */
package draritor.va.admin.membermanagement.controller;

import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.Bank;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.TransactionService;
import draritor.va.core.service.exception.BusinessException;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Label;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Window;

/*
 * CashoutCoBrandConfirmComposer: shows the amounts of a co-brand cash-out and performs it on Confirm.
 */
public class CashoutCoBrandConfirmComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(CashoutCoBrandConfirmComposer.class);

	private Window winCashoutCoBrandConfirm;
	private Label lblDstBank;
	private Label lblDstAccountNumber;
	private Label lblDstAccountName;
	private Label lblCurrency;
	private Label lblEnteredAmount;
	private Label lblFee;
	private Label lblAmount;
	private Label lblNote;

	/**
	 * The parent form. Its organization, coBrand and userLogin fields are read, and organization
	 * is overwritten after a successful cash-out.
	 */
	private CashoutCoBrandComposer comp;
	private Bank dstBank;
	/**
	 * This amount is the one sent to cashoutCoBrand; enteredAmount and fee are only displayed.
	 */
	private BigDecimal amount;

	@Override
	public void doAfterCompose(Component window) throws Exception {
		super.doAfterCompose(window);
		comp = (CashoutCoBrandComposer) arg.get("comp");
		amount = (BigDecimal) arg.get("amount");
		// Requires an item to be selected in the parent's bank list; with none selected,
		// getSelectedItem returns null and this line throws.
		dstBank = comp.getLbDstBankName().getSelectedItem().getValue();
		lblDstBank.setValue(dstBank.getBankName());
		lblDstAccountNumber.setValue(comp.getTxtDstAccountNumber().getValue());
		// The account name comes from the args, not from a parent control.
		lblDstAccountName.setValue((String) arg.get("dstacc"));
		lblCurrency.setValue((String) arg.get("currency"));
		lblEnteredAmount.setValue(FormatterUtil.bigDecimalFormat((BigDecimal) arg.get("enteredAmount")));
		lblFee.setValue(FormatterUtil.bigDecimalFormat((BigDecimal) arg.get("fee")));
		lblAmount.setValue(FormatterUtil.bigDecimalFormat(amount));
		lblNote.setValue(comp.getTxtNote().getValue());
	}

	/**
	 * Performs the cash-out, reloads the organization so the next checks see the new balance, and
	 * clears the form.
	 */
	public void onClick$btnConfirm() {
		// The account number, name and note are read back from the labels, so the service gets
		// exactly what the user saw.
		try {
			((TransactionService) SpringUtil.getBean("transactionService")).cashoutCoBrand(comp.organization.getOrganizationId(),
					comp.coBrand, dstBank, lblDstAccountNumber.getValue(), lblDstAccountName.getValue(), amount,
					lblNote.getValue(), comp.userLogin.getName());
			// Reloaded only on success; on a BusinessException the parent keeps its old
			// organization object.
			comp.organization = ((OrganizationService) SpringUtil.getBean("organizationService"))
					.getOrganizationById(comp.organization.getOrganizationId());
			// The parent form is cleared before this dialog closes, so the user returns to an
			// empty form.
			comp.clear();
			winCashoutCoBrandConfirm.detach();
			Messagebox.show("The cash-out has been done.", CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);
		} catch (BusinessException e) {
			logger.error(e.getMessage(), e);
			Messagebox.show(e.getMessage(), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
		}
	}

	public void onClick$btnCancel() {
		winCashoutCoBrandConfirm.detach();
	}
}
