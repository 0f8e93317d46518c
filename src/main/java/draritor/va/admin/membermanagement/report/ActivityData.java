/*
 * Fills a JasperReports report with transaction header rows and sends the result to the browser as
 * a PDF, CSV or Excel download through ZK. downloadReport calls prepareExportData, which loads the
 * report from the classpath by name and fills it with beans built by JasperDatasourceService. It
 * then picks an exporter by the type string. Failures in either step are wrapped in an
 * IllegalStateException that carries the report name.
 */
package draritor.va.admin.membermanagement.report;

import draritor.va.core.entity.TransactionHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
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

public class ActivityData {

    private static final Logger logger = Logger.getLogger(ActivityData.class);

    /**
     * To get data for report
     *
     * @param resource data
     * @param param additional data for reports
     * @param fileName name of the report
     */
    public JasperPrint prepareExportData(List<TransactionHeader> resource, Map<String, Object> param, String fileName) {
        InputStream jrxmlInput = null;
        // A new JasperDatasourceService is created for each fill, so the transaction type names
        // are fetched again every time.
        JasperDatasourceService dataSourceService = new JasperDatasourceService();
        JasperPrint jprint = null;
        try {
            // The name is resolved as a classpath resource relative to this class's package unless
            // it starts with a slash; the stream is closed in the finally block whether the fill
            // succeeds or fails.
            jrxmlInput = getClass().getResourceAsStream(fileName);
            jprint = JasperFillManager.fillReport(jrxmlInput, param, dataSourceService.getDataSources(resource));
        } catch (JRException e) {
        	// On a fill error the trace is printed and the error goes on to the caller.
        	e.printStackTrace();
        	throw new IllegalStateException("Report " + fileName + " could not be filled", e);
        } finally {
            if (jrxmlInput != null) {
                try {
                	jrxmlInput.close();
                } catch (IOException e) {
                	e.printStackTrace();
                }
            }
        }
        return jprint;
    }

    /**
     * Download Report
     *
     * @param resource Data
     * @param param additional data
     * @param type Extension file type (pdf, csv, excel)
     * @param fileName name of report
     */
    public void downloadReport(List<TransactionHeader> resource, Map<String, Object> param, String type, String fileName) {
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream bis= null; 
        AMedia amedia = null;
        try {
         
            JasperPrint jrPrint = prepareExportData(resource, param, fileName);
            
            // The type is matched ignoring case, and only pdf, csv and excel build a media object.
            // The file name offered to the user is report plus the format's extension, not
            // fileName.
            if(type.equalsIgnoreCase("pdf")){
                baos = new ByteArrayOutputStream();
                JasperExportManager.exportReportToPdfStream(jrPrint, baos);
                amedia = new AMedia("report.pdf", "pdf", "application/pdf", baos.toByteArray());
                logger.debug("Download PDF report");
                
            }else if(type.equalsIgnoreCase("csv")){
                  // CSV output is collected in a StringBuffer with semicolons between fields and
                  // page margins ignored. It is then turned into bytes with the platform default
                  // charset and wrapped as a stream for the media.
                  JRCsvExporter exporter = new JRCsvExporter();
                  exporter.setParameter(JRCsvExporterParameter.JASPER_PRINT, jrPrint);
                  StringBuffer str = new StringBuffer();
                  exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER, str);
                  exporter.setParameter(JRCsvExporterParameter.FIELD_DELIMITER, ";");
                  exporter.setParameter(JRCsvExporterParameter.IGNORE_PAGE_MARGINS, true);
                  exporter.exportReport();
                  bis = new ByteArrayInputStream(str.toString().getBytes());
                  amedia = new  AMedia("report.csv", "csv", "text/csv",bis);
                  logger.debug("Download CSV report");
            }else if(type.equalsIgnoreCase("excel")){
                baos = new ByteArrayOutputStream();
                JRXlsExporter exporter = new JRXlsExporter();

                exporter.setParameter(JRXlsExporterParameter.JASPER_PRINT, jrPrint);
                // Cell type detection writes numbers and dates as typed cells instead of text; the
                // white page background is turned off and empty space between rows is removed.
                exporter.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
                exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
                exporter.setParameter(JRXlsExporterParameter.OUTPUT_STREAM, baos);
                exporter.exportReport();
                amedia = new AMedia("report.xls", "xls", "application/vnd.ms-excel", baos.toByteArray());
                logger.debug("Download Excel report");
            }
            // Filedownload.save sends the media to the browser as a file download.
            Filedownload.save(amedia);
            
        } catch (Exception e) {
        	e.printStackTrace();
        	throw new IllegalStateException("Report " + fileName + " could not be downloaded", e);
        } finally {
            // Both byte streams are closed here; an IOException while closing is only printed and
            // does not affect the download.
            try {
                if (baos != null) {
                    baos.close();
                    
                }
                
                if(bis != null){
                	
                	bis.close();
                }            } catch (IOException e) {
            	e.printStackTrace();
            }
        }
    }
}
