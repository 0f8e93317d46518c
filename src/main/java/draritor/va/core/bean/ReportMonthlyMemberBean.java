package draritor.va.core.bean;

import java.io.Serializable;

/**
 * Row bean of the monthly member report.
 */
public class ReportMonthlyMemberBean implements Serializable {

	private static final long serialVersionUID = 1L;
}
