package draritor.va.admin.membermanagement.report;

public class TransactionReportKycUtils {
}
