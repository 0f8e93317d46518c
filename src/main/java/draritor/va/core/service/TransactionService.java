package draritor.va.core.service;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import draritor.va.core.entity.Bank;
import draritor.va.core.entity.CashoutUnitRequest;
import draritor.va.core.entity.CoBrand;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.entity.Unit;
import draritor.va.core.service.exception.BusinessException;

/**
 * Balance movements of the cash-outs.
 */
@Service("transactionService")
@Transactional(rollbackFor = BusinessException.class)
public class TransactionService {

	/** Transaction type code of a cash-out. */
	public static final String CASHOUT_TYPE = "CSHWD";

	@PersistenceContext
	private EntityManager entityManager;

	@Autowired
	private ActivityService activityService;

	/**
	 * Pays out an approved unit cash-out: the amount leaves the organization balance and its main
	 * bank balance, a cash-out transaction is recorded and the request is marked DONE / APPROVED.
	 */
	public void deductCashoutUnitByApprove(Unit unit, CashoutUnitRequest cashout, Long userId) throws BusinessException {
		Long organizationId = cashout.getOrganizationUnit().getOrganization().getOrganizationId();
		BigDecimal amount = cashout.getAmount();
		int balances = debitBalance(organizationId, amount);
		int banks = entityManager.createQuery("UPDATE OrganizationBank b SET b.balance = b.balance - :amount"
				+ " WHERE b.organization.organizationId = :organizationId AND b.mainBank = TRUE")
				.setParameter("amount", amount).setParameter("organizationId", organizationId).executeUpdate();
		if (balances != 1 || banks != 1) {
			throw new BusinessException("Organization " + organizationId + " has no balance or no single main bank");
		}
		Date now = new Date();
		recordCashout(CASHOUT_TYPE + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + cashout.getCashoutUnitRequestId(),
				organizationId, unit.getAccountNumber(), cashout.getDestinationBankAccount(), amount,
				"Cashout unit " + unit.getName() + " to " + cashout.getDstBank().getBankName() + " "
						+ cashout.getDestinationBankAccount() + " " + cashout.getDestinationCustName(), now);
		cashout.setStep("DONE");
		cashout.setStatus("APPROVED");
		cashout.setLastUpdateBy(userId);
		cashout.setLastUpdateDate(now);
		entityManager.merge(cashout);
	}

	/**
	 * Gives the amount held by a rejected request back to its unit's balance and saves the request as
	 * the caller set it. True when the unit balance was updated.
	 */
	public boolean reverseBalanceCashout(CashoutUnitRequest cashout, Long userId) {
		int updated = entityManager.createQuery("UPDATE OrganizationUnit u SET u.balanceSummary = u.balanceSummary + :amount"
				+ " WHERE u.organizationUnitId = :organizationUnitId")
				.setParameter("amount", cashout.getAmount())
				.setParameter("organizationUnitId", cashout.getOrganizationUnit().getOrganizationUnitId()).executeUpdate();
		cashout.setLastUpdateBy(userId);
		entityManager.merge(cashout);
		return updated == 1;
	}

	/**
	 * Pays out a co-brand cash-out: amount (the entered amount plus the fee) leaves the organization
	 * balance, a cash-out transaction from the co-brand account to the destination account is recorded
	 * with the note, and so is the admin's activity.
	 */
	public void cashoutCoBrand(Long organizationId, CoBrand coBrand, Bank dstBank, String dstAccountNumber,
			String dstAccountName, BigDecimal amount, String note, String adminName) throws BusinessException {
		if (debitBalance(organizationId, amount) != 1) {
			throw new BusinessException("Organization " + organizationId + " has no balance");
		}
		Date now = new Date();
		recordCashout(CASHOUT_TYPE + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(now), organizationId,
				coBrand.getAccount(), dstAccountNumber, amount, note, now);
		activityService.createActivity(adminName, coBrand.getName(), "Cashout CoBrand", "Admin user " + adminName
				+ " cash-out from " + coBrand.getAccount() + " to " + dstBank.getBankName() + " " + dstAccountNumber + " "
				+ dstAccountName, amount.toPlainString(), "SETTLED", "");
	}

	/** Takes the amount off the organization balance; the number of balances updated. */
	private int debitBalance(Long organizationId, BigDecimal amount) {
		return entityManager.createQuery("UPDATE OrganizationBalance b SET b.balanceSummary = b.balanceSummary - :amount"
				+ " WHERE b.organization.organizationId = :organizationId")
				.setParameter("amount", amount).setParameter("organizationId", organizationId).executeUpdate();
	}

	/** Records an approved cash-out transaction of the organization. */
	private void recordCashout(String number, Long organizationId, String srcAccount, String dstAccount,
			BigDecimal amount, String description, Date time) {
		TransactionHeader header = new TransactionHeader();
		header.setTransactionNumber(number);
		header.setTransactionTypeCode(CASHOUT_TYPE);
		header.setOrganizationId(organizationId);
		header.setSrcAccountNumber(srcAccount);
		header.setDstAccountNumber(dstAccount);
		header.setAccountedAmount(amount);
		header.setDescription(description);
		header.setStatus("APP");
		header.setTransactionTimeStamp(time);
		entityManager.persist(header);
	}
}
