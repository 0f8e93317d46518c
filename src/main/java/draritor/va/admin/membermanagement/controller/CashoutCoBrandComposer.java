/*
 * Drives a cash-out from the logged-in user's co-brand account to an external bank account.
 * doAfterCompose looks up the services, loads the user's organization and co-brand, and fills the
 * destination-bank list with a placeholder followed by every bank. It then shows the co-brand
 * account, name and balance. onClick$btnCashout validates the form fields one at a time and stops
 * at the first failure. It then computes the fee from the active CSHWD fee rule and checks the
 * organization balance and its min-amount, max-amount and min-balance rules. Only when all checks
 * pass does it open the confirmation dialog with the computed values and this composer as "comp".
 * clear resets the form and redisplays the co-brand information.
 */
package draritor.va.admin.membermanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.Bank;
import draritor.va.core.entity.CoBrand;
import draritor.va.core.entity.FeeRule;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationBank;
import draritor.va.core.entity.OrganizationRule;
import draritor.va.core.entity.TransactionType;
import draritor.va.core.entity.User;
import draritor.va.core.entity.role.MasterRule;
import draritor.va.core.service.BankService;
import draritor.va.core.service.CoBrandService;
import draritor.va.core.service.FeeRuleService;
import draritor.va.core.service.MasterRuleService;
import draritor.va.core.service.OrganizationRuleService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.TransactionTypeService;
import draritor.va.core.service.exception.BusinessException;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/*
 * CashoutCoBrandComposer
 */
public class CashoutCoBrandComposer	extends CommonComposer	{
	private static final long serialVersionUID = 1L;
	/**
	 * userLogin, organization and coBrand are set once in doAfterCompose and reused by
	 * systemInformation and onClick$btnCashout.
	 */
	User userLogin;
	Organization organization;
	CoBrand coBrand;
	private Bank bank;
	private OrganizationService organizationService;
	private CoBrandService coBrandService;
	private OrganizationRuleService organizationRuleService;
	private TransactionTypeService transactionTypeService;
	private BankService bankService;
	private FeeRuleService feeRuleService;
	private MasterRuleService masterRuleService;
	
	private Label lblBalance;
	private Label lblBankBalance;
	private Label lblBankName;
	private Label lblAccountName;
	private Label lblCoVA;
	private Listbox lbDstBankName;	
	private Textbox txtDstAccountNumber;
	private Textbox txtDstAccountName;
	private Textbox txtNote;
	private Textbox txtAmount;
	private static final Logger logger = Logger.getLogger(CashoutCoBrandComposer.class);
	private Window winCashoutCoBrand;
	
	
	
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		bankService = (BankService) SpringUtil.getBean("bankService");
		coBrandService = (CoBrandService) SpringUtil.getBean("coBrandService");
		feeRuleService = (FeeRuleService) SpringUtil.getBean("feeRuleService");
		organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
		organizationRuleService = (OrganizationRuleService) SpringUtil.getBean("organizationRuleService");
		masterRuleService = (MasterRuleService) SpringUtil.getBean("masterRuleService");
		transactionTypeService= (TransactionTypeService) SpringUtil.getBean("transactionTypeService");
		
		// Only ClassCastException is caught here; any other exception from these lookups
		// propagates out of doAfterCompose.
		try {
			userLogin =  ContextHelper.getUser();
			organization = organizationService.getOrganizationById(userLogin.getOrganization().getOrganizationId());
			System.out.println("org id = " +organization.getOrganizationId());
			System.out.println("cobrand id = " +userLogin.getCoBrand().getCobrandId());
			// The co-brand is fetched by both the organization id and the user's own co-brand id.
			coBrand = coBrandService.getCoBrandByIdAndOrgId(organization.getOrganizationId(), userLogin.getCoBrand().getCobrandId());
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		List<Bank> bankName = bankService.getAllBanks();
		Listitem pleaseSelect = new Listitem();
    	// A null value marks the placeholder. onClick$btnCashout tests for null to detect "please
    	// select", and clear restores this item through index 0.
    	pleaseSelect.setValue(null);
    	pleaseSelect.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
    	pleaseSelect.setParent(lbDstBankName);
    	pleaseSelect.setSelected(true);
		
		for (Bank bank : bankName) {
	    	Listitem listitem = new Listitem();
	    	listitem.setValue(bank);
	    	listitem.setLabel(bank.getBankName());
	    	listitem.setParent(lbDstBankName);
		}
		systemInformation();
	}
	
	private void systemInformation() throws BusinessException{
		// This reads from the coBrand loaded at compose time. clear calls it again without
		// reloading coBrand, so the balance label keeps the compose-time value.
		lblCoVA.setValue(coBrand.getAccount());
		lblAccountName.setValue(coBrand.getName());
		lblBalance.setValue(FormatterUtil.bigDecimalFormat(coBrand.getBalanceSummary()));
	}
	
	public Textbox getTxtNote(){
		return txtNote;
	}
	
	public Textbox getTxtAmount(){
		return txtAmount;
	}
	
	public Bank getCOBank(){
		return bank;
	}
	
	public Listbox getLbDstBankName(){
		return lbDstBankName;
	}
	
	public Textbox getTxtDstAccountNumber() {
		return txtDstAccountNumber;
	}

	public Textbox getTxtDstAccountName() {
		return txtDstAccountName;
	}
	
	public void onClick$btnCashout() throws Exception
	{
		try{
		if(lbDstBankName.getSelectedItem().getValue() == null)	//if "Please Select" selected
		{
			Messagebox.show(CommonFns.getLabel("va.coregistration.manage.co.account.label.fill.bank.name")	//Fill bank name.
				, CommonFns.getLabel("va.common.error"),Messagebox.OK, Messagebox.EXCLAMATION);
		}else if(txtDstAccountNumber.getValue().isEmpty())
		{
			Messagebox.show(CommonFns.getLabel("va.coregistration.manage.co.account.label.fill.account.number")	//Fill account number.
					, CommonFns.getLabel("va.common.error"),Messagebox.OK, Messagebox.EXCLAMATION);
		}else if(!isNumber(txtDstAccountNumber.getValue()))
		{
			Messagebox.show(CommonFns.getLabel("va.coregistration.manage.co.account.label.fill.with.number")	//Fill with number.
					, CommonFns.getLabel("va.common.error"),Messagebox.OK, Messagebox.EXCLAMATION);
		}else if(txtDstAccountName.getValue().isEmpty())
		{
			Messagebox.show(CommonFns.getLabel("va.coregistration.manage.co.account.label.fill.account.name")	//Fill account name.
					, CommonFns.getLabel("va.common.error"),Messagebox.OK, Messagebox.EXCLAMATION);
		}else if(txtAmount.getValue().isEmpty())
		{
			Messagebox.show(CommonFns.getLabel("va.cashout.label.fill.amount")	//Fill Amount.
					, CommonFns.getLabel("va.common.error"),Messagebox.OK, Messagebox.EXCLAMATION);
		}else if(!isNumber(txtAmount.getValue()))
		{
			// The same check applies to the amount, so decimals such as "10.5" are rejected while
			// "0" passes.
			Messagebox.show(CommonFns.getLabel("va.cashout.label.fill.amount.with.number")	//Fill with number.
					, CommonFns.getLabel("va.common.error"),Messagebox.OK, Messagebox.EXCLAMATION);
		}else if(txtNote.getValue().isEmpty())
		{
			Messagebox.show(CommonFns.getLabel("va.cashout.label.fill.note")	//Fill note.
					, CommonFns.getLabel("va.common.error"),Messagebox.OK, Messagebox.EXCLAMATION);
		}else{
				Set<OrganizationBank> orgBanks = organization.getOrganizationBank();
				OrganizationBank orgBankSrc = new OrganizationBank();
				
				// If several banks have fund type CURRENT_ACCOUNT, the last one the set yields
				// wins. If none do, the empty OrganizationBank created above supplies the
				// currency.
				for(OrganizationBank orgBank : orgBanks) {
					if(orgBank.getFundType().equals("CURRENT_ACCOUNT")) {
						orgBankSrc = orgBank;
					}
				}
				
				String currencyDestination = orgBankSrc.getCurrency();
				// Source and destination currencies both come from the same bank, so no conversion
				// takes place.
				String currencySource = orgBankSrc.getCurrency();
				int chargedTo = 0;
				BigDecimal fee = BigDecimal.ZERO;
				BigDecimal enteredAmount = new BigDecimal(txtAmount.getValue());
				
				// The fee rule is looked up by the user's organization, the CSHWD transaction
				// type, the currency and status ACT.
				FeeRule feeCharges = feeRuleService.getFeeRuleByOrganizationIdTransTypeCurrencyStatus(userLogin.getOrganization().getOrganizationId(), "CSHWD", 
						currencyDestination, "ACT");
				
				String feeChargesCode ="";
				
				if(feeCharges != null) {
					
					feeChargesCode = feeCharges.getFeeRuleCode();
					
					if("PERCENTAGE".equals(feeCharges.getValueType()) && feeCharges.getPercentage() != null) {
						// Percentage fee example: amount 200000 at 1.5 gives 200000 × 1.5 / 100 =
						// 3000. Dividing by 100 always terminates, so the unrounded divide cannot
						// throw. A fixed-rate fee ignores the amount. With no rule, an unknown
						// type or a null value, the fee stays zero.
						fee =enteredAmount.multiply(feeCharges.getPercentage()).divide(BigDecimal.valueOf(100));
					} else if("FIXED_RATE".equals(feeCharges.getValueType()) && feeCharges.getRate() != null) {
						fee = feeCharges.getRate();
					} 
				}
				
				// Total debited is the amount plus the fee, for example 200000 + 3000 = 203000.
				BigDecimal amount = enteredAmount.add(fee);
				
				// The converted values equal the entered ones because both sides share one
				// currency.
				BigDecimal convertedEnteredAmount = enteredAmount;
				BigDecimal convertedFee = fee;
				// If a rule code is missing from the master rules, its empty MasterRule stays in
				// place and that object's id is used in the organization-rule lookup below.
				MasterRule minAmount = new MasterRule();
				MasterRule maxAmount = new MasterRule();
				MasterRule minBalance = new MasterRule();
				TransactionType trxType = transactionTypeService.getTransactionTypeByTransactionTypeCode("CSHWD");
				
			    List<MasterRule> masterRules = masterRuleService.getAllMasterRule();
			    
			    for (MasterRule masterRule : masterRules) {
					if (masterRule.getRuleCode().equals("MIN_AMOUNT")) {
						minAmount = masterRule;
					} else if (masterRule.getRuleCode().equals("MAX_AMOUNT")) {
						maxAmount = masterRule;
					} else if (masterRule.getRuleCode().equals("MIN_BAL")) {
						minBalance = masterRule;
					}
				}
			    
				BigDecimal convertedAmount = convertedEnteredAmount.add(convertedFee);
				
				OrganizationRule minimumAmount = organizationRuleService.findByOrganizationTrxTypeMasterRule(organization.getOrganizationId(), trxType.getTransTypeId(), minAmount.getMasterRuleId());
				OrganizationRule maximumAmount = organizationRuleService.findByOrganizationTrxTypeMasterRule(organization.getOrganizationId(), trxType.getTransTypeId(), maxAmount.getMasterRuleId());
				OrganizationRule minimumVABalance = organizationRuleService.findByOrganizationTrxTypeMasterRule(organization.getOrganizationId(), trxType.getTransTypeId(), minBalance.getMasterRuleId());
				
				// Checks run in order and only the first failure is shown. Balance and minimum
				// remaining balance use the amount plus the fee, while min and max use the entered
				// amount alone. For example, balance 1000000 minus 203000 leaves 797000, which
				// fails a minimum balance of 800000. All of these checks use the organization
				// balance, not the co-brand balance shown on screen.
				if(organization.getOrganizationBalance().getBalanceSummary().compareTo(convertedAmount) < 0) {
					showError(CommonFns.getLabel("va.member.fundtransfermode.error.balance.not.enough"));
				} else if(minimumAmount != null && minimumAmount.getMinimum() != null && minimumAmount.getMinimum().compareTo(enteredAmount) > 0) {
					showError(CommonFns.getLabel("va.member.fundtransfermode.error.min.fund.transfer", new String[]{FormatterUtil.bigDecimalFormat(minimumAmount.getMinimum())}));
				} else if(maximumAmount != null && maximumAmount.getMaximum() != null && maximumAmount.getMaximum().compareTo(enteredAmount) < 0) {
					showError(CommonFns.getLabel("va.member.fundtransfermode.error.max.fund.transfer", new String[]{FormatterUtil.bigDecimalFormat(maximumAmount.getMaximum())}));
				} else if(minimumVABalance != null && minimumVABalance.getMinimum() != null && minimumVABalance.getMinimum().compareTo(organization.getOrganizationBalance().getBalanceSummary().subtract(convertedAmount)) > 0) {
					showError(CommonFns.getLabel("va.member.fundtransfermode.error.accrule.minbalance", new String[] {FormatterUtil.doubleFormat(minimumVABalance.getMinimum().doubleValue())}));
				} else {
					Map<String,Object> arg = new HashMap<String, Object>();
					
					arg.put("fee", fee);
					arg.put("amount", amount);
					arg.put("convertedEnteredAmount", convertedEnteredAmount);
					arg.put("convertedFee", convertedFee);
					// The fee rate is always sent as 1, and chargedTo as 0.
					arg.put("feeChargesRate", BigDecimal.ONE);
					arg.put("feeChargesCode", feeChargesCode);
					arg.put("chargedTo", chargedTo);
					arg.put("currency", currencyDestination);
					arg.put("enteredAmount", enteredAmount);
					arg.put("convertedAmount", convertedAmount);
					arg.put("comp", this);
					arg.put("dstacc", txtDstAccountName.getValue());
					arg.put("type", "admin");
					((Window) Executions.createComponents("~./va/membermanagement/cashoutCoBrandConfirm.zul", null, arg)).doModal();
				} 
			}
		}
		catch(WrongValueException e) {
			// A WrongValueException is only printed and shows the user no message.
			e.printStackTrace();
		} catch (BusinessException e) {
			e.printStackTrace();
			showError(e.getMessage());
		}
	}
	
	public boolean isNumber(String input) 
	{
	    try {
	        // Any parse failure, including null or an empty string, returns false, and so does a
	        // negative number.
	        return Long.parseLong(input) >= 0;
	    }
	    catch (Exception e) { return false; }
	}

	
	/**
	 * Resets every input and reselects the placeholder bank item at index 0.
	 */
	public void clear(){
		txtDstAccountName.setValue("");
		txtDstAccountNumber.setValue("");
		txtAmount.setValue("");
		txtNote.setValue("");
		lbDstBankName.setSelectedIndex(0);
		
		try {
			systemInformation();
		} catch (BusinessException e) {
			e.printStackTrace();
		}
	}
	
	
	public Map<String, Object> getArgs() throws Exception {
		// This map carries only this composer under "comp".
		Map<String,Object> args = new HashMap<String, Object>();
		
		args.put("comp", this);
        
        return args;
	}
	
	private void showError(String message) {

        // Every error uses the same title and a single OK button with an exclamation icon.
        Messagebox.show(message, CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
    }

}
