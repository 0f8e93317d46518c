package draritor.va.admin.membermanagement.report;

import draritor.va.core.common.util.ReportUtils;
import draritor.va.core.entity.KycRequest;
import draritor.va.core.entity.Member;

import java.util.Map;

/**
 * Downloads the KYC report of a member's request.
 */
public class TransactionReportKycUtils {

	/**
	 * Fills the compiled template at templatePath (class path) with the parameters and the member's
	 * data source, and downloads it in the format ("pdf", "csv" or "excel").
	 */
	public void downloadReportLines(Map<String, Object> params, String format, Member member, String templatePath,
			KycRequest data) {
		new ReportUtils().downloadReportDetail("kyc-" + member.getLoginId(), getClass().getResourceAsStream(templatePath),
				new JasperDatasourceService().getDataSourceLines(member, data), params, format);
	}
}
