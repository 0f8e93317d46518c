/*
 * Report export helper. The caller supplies an open compiled-template stream, a data source and
 * parameters. The method fills the report once, branches on format to render the bytes in memory,
 * and hands them to ZK's Filedownload. Try-with-resources closes the template stream on every
 * path, so callers must not reuse it.
 */
package draritor.va.core.common.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRCsvExporterParameter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;

import org.apache.log4j.Logger;
import org.zkoss.util.media.AMedia;
import org.zkoss.zul.Filedownload;

/**
 * Fills a compiled Jasper report and sends it to the browser as a PDF, CSV or Excel download.
 */
public class ReportUtils {

	private static final Logger logger = Logger.getLogger(ReportUtils.class);

	/**
	 * Fills the compiled template with the parameters and data source, and downloads it as
	 * fileName.pdf, .csv or .xls by format ("pdf", "csv", "excel", any case). Failures are logged and
	 * thrown on.
	 */
	@SuppressWarnings("deprecation")
	public void downloadReportDetail(String fileName, InputStream compiledTemplate, JRDataSource ds,
			Map<String, Object> params, String format) {
		// Takes ownership of the caller's stream, so it is closed even when filling fails or the
		// format is unknown.
		try (InputStream template = compiledTemplate) {
			// Filling runs before the format is checked, so an unknown format still pays for a
			// full fill.
			JasperPrint jrPrint = JasperFillManager.fillReport(template, params, ds);
			// Used by the PDF and Excel branches; CSV writes into a StringBuffer instead.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			AMedia amedia;
			if ("pdf".equalsIgnoreCase(format)) {
				JasperExportManager.exportReportToPdfStream(jrPrint, baos);
				amedia = new AMedia(fileName + ".pdf", "pdf", "application/pdf", baos.toByteArray());
			} else if ("csv".equalsIgnoreCase(format)) {
				JRCsvExporter exporter = new JRCsvExporter();
				StringBuffer str = new StringBuffer();
				exporter.setParameter(JRCsvExporterParameter.JASPER_PRINT, jrPrint);
				exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER, str);
				// Fields are separated by semicolons, not commas.
				exporter.setParameter(JRCsvExporterParameter.FIELD_DELIMITER, ";");
				exporter.setParameter(JRCsvExporterParameter.IGNORE_PAGE_MARGINS, true);
				exporter.exportReport();
				// String.getBytes() with no argument encodes with the platform default charset.
				amedia = new AMedia(fileName + ".csv", "csv", "text/csv", str.toString().getBytes());
			} else if ("excel".equalsIgnoreCase(format)) {
				JRXlsExporter exporter = new JRXlsExporter();
				exporter.setParameter(JRXlsExporterParameter.JASPER_PRINT, jrPrint);
				// Lets numeric cells be written as numbers rather than text.
				exporter.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE, Boolean.TRUE);
				exporter.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
				// Removes blank rows left by the page layout, so the sheet holds data rows only.
				exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
				exporter.setParameter(JRXlsExporterParameter.OUTPUT_STREAM, baos);
				exporter.exportReport();
				amedia = new AMedia(fileName + ".xls", "xls", "application/vnd.ms-excel", baos.toByteArray());
			} else {
				// An unrecognised format, null included since equalsIgnoreCase(null) is false, is
				// only logged: no download and no exception.
				logger.error("Unknown report format " + format);
				return;
			}
			Filedownload.save(amedia);
		} catch (Exception e) {
			// Any failure in fill, export or download, checked Jasper exceptions included, is
			// logged and rethrown unchecked.
			logger.error("Report " + fileName + " failed", e);
			throw new IllegalStateException("Report " + fileName + " failed", e);
		}
	}
}
