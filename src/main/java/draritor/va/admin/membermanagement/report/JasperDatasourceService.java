/*
 * Turns report entities into JRBeanCollectionDataSource objects for JasperReports, one
 * TransactionHeaderReportModel bean per source row, except the monthly member list, which is
 * wrapped as is. The constructor fetches all transaction types through the Spring-managed service
 * and keeps a code-to-name map. Each converter uses that map to replace a row's type code with its
 * display name. Status codes are turned into words by a chain of string comparisons.
 */
package draritor.va.admin.membermanagement.report;

import draritor.va.core.bean.ReportMonthlyMemberBean;
import draritor.va.core.bean.TransactionHeaderReportModel;
import draritor.va.core.bean.TransactionLineFee;
import draritor.va.core.entity.KycRequest;
import draritor.va.core.entity.Member;
import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.entity.TransactionLine;
import draritor.va.core.entity.TransactionType;
import draritor.va.core.service.TransactionTypeService;
import draritor.va.core.service.exception.BusinessException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.zkoss.zkplus.spring.SpringUtil;

public class JasperDatasourceService {

    private TransactionTypeService transactionTypeService;
    /**
     * Code-to-name map; if the service throws BusinessException, the message is printed and the
     * map stays empty, so every later type lookup returns null.
     */
    private Map<String, String> trxTypes;

    public JasperDatasourceService()
    {
        transactionTypeService = (TransactionTypeService) SpringUtil.getBean("transactionTypeService");
        trxTypes = new HashMap<String, String>();

        try
        {
            List<TransactionType> trans = transactionTypeService.getAllTransactionType();

            for(TransactionType tType : trans)
            {
                trxTypes.put(tType.getTransTypeCode(), tType.getTransTypeName());
            }
        }
        catch(BusinessException e)
        {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Convert list of data into <code>JRDataSource</code>
     */
    public JRDataSource getDataSources(List<TransactionHeader> resource) {
        List<TransactionHeaderReportModel> dtos = new ArrayList<TransactionHeaderReportModel>();

        for (TransactionHeader data : resource) {
            TransactionHeaderReportModel model = new TransactionHeaderReportModel();
            model.setAmount(data.getAccountedAmount());
            model.setDescription(data.getDescription());
            model.setDestination(data.getDstAccountNumber());
            model.setSource(data.getSrcAccountNumber());
            model.setTrxDate(new SimpleDateFormat("dd/MM/yyyy").format(data.getTransactionTimeStamp()));
            model.setVaDest(data.getDstAccountNumber());
            model.setVaSource(data.getSrcAccountNumber());
            
            model.setTrxType(trxTypes.get(data.getTransactionTypeCode()));
           
            dtos.add(model);
        }
        return new JRBeanCollectionDataSource(dtos);
    }
    
    /**
     * Builds a one-row data source from the member: its name goes in description, its email in
     * refNumber and its account number in vaDest. From the KYC request, only the id card file is
     * printed to standard output.
     */
    public JRDataSource getDataSourceLines(Member member, KycRequest data) {
    	

       
    	TransactionHeaderReportModel model = new TransactionHeaderReportModel();
     
    	List<TransactionHeaderReportModel> dtos = new ArrayList<TransactionHeaderReportModel>();
            model.setDescription(member.getName());
            model.setRefNumber(member.getEmail());
    
            model.setVaDest(member.getAccountNumber());
            
            System.out.println("----------------------------------");
            System.out.println(data.getFileIdCard());
            
           
            dtos.add(model);
       
        return new JRBeanCollectionDataSource(dtos);
    }
    
    /**
     * Same bean shape as getDataSources, but for fee lines. amount is the fee amount, refNumber
     * the transaction number and trxBalance the balance after the transaction. destination takes
     * the line's own account number, while vaDest keeps the destination account number.
     */
    public JRDataSource getDataSourceLinesFee(List<TransactionLineFee> resource) {
        List<TransactionHeaderReportModel> dtos = new ArrayList<TransactionHeaderReportModel>();

        for (TransactionLineFee data : resource) {
            TransactionHeaderReportModel model = new TransactionHeaderReportModel();
            model.setAmount(data.getFeeAmount());
            model.setDescription(data.getDescription());
            model.setRefNumber(data.getTransactionNumber());
            model.setVaDest(data.getDstAccountNumber());
            model.setVaSource(data.getSrcAccountNumber());
            setStatusTrxFee(data, model);
            model.setTrxBalance(data.getBalanceAfterTrx());
            model.setTrxDate(new SimpleDateFormat("dd/MM/yyyy").format(data.getTransactionTimeStamp()));
            
            model.setTrxType(trxTypes.get(data.getTransactionTypeCode()));
            model.setDestination(data.getAccountNumber());
            model.setSource(data.getSrcAccountNumber());
            dtos.add(model);
        }
        return new JRBeanCollectionDataSource(dtos);
    }
    
    
    /**
     * The monthly member beans are wrapped directly, with no conversion into report models.
     */
    public JRDataSource getDataSourceLinesMonthlyMember(List<ReportMonthlyMemberBean> resource) {
	
        return new JRBeanCollectionDataSource(resource);
    }
    
    /**
     * Maps the status of the line's transaction header to a word, e.g. APP becomes Approved; for
     * any other header status, the line's own status is used instead. The header status must be
     * non-null, since equals is called on it.
     */
    private void setStatusTrx(TransactionLine data, TransactionHeaderReportModel model )
    {
        
         if(data.getTransactionHeader().getStatus().equals("APP"))
        {
            model.setStatus("Approved");
        }
        else if(data.getTransactionHeader().getStatus().equals("PND"))
        {
            model.setStatus("Pending");
        }
        else if(data.getTransactionHeader().getStatus().equals("SUB"))
        {
            model.setStatus("Submited");
        }
        else if(data.getTransactionHeader().getStatus().equals("REJ"))
        {
            model.setStatus("Rejected");
        }
        else if(data.getTransactionHeader().getStatus().equals("CAN"))
        {
            model.setStatus("Cancelled");
        }
        else if(data.getTransactionHeader().getStatus().equals("EXP"))
        {
            model.setStatus("Expired");
        }
        else if(data.getTransactionHeader().getStatus().equals("RFN"))
        {
            model.setStatus("Refund");
        }
         else{
               model.setStatus(data.getStatus());
        }
    }
      /**
       * Applies the same mapping to the fee line's own status; a code other than the seven listed
       * passes through unchanged. A null status throws NullPointerException at the first
       * comparison.
       */
      private void setStatusTrxFee(TransactionLineFee data, TransactionHeaderReportModel model )
    {
        if(data.getStatus().equals("APP"))
        {
            model.setStatus("Approved");
        }
        else if(data.getStatus().equals("PND"))
        {
            model.setStatus("Pending");
        }
        else if(data.getStatus().equals("SUB"))
        {
            model.setStatus("Submited");
        }
        else if(data.getStatus().equals("REJ"))
        {
            model.setStatus("Rejected");
        }
        else if(data.getStatus().equals("CAN"))
        {
            model.setStatus("Cancelled");
        }
        else if(data.getStatus().equals("EXP"))
        {
            model.setStatus("Expired");
        }
        else if(data.getStatus().equals("RFN"))
        {
            model.setStatus("Refund");
        }
         else{
               model.setStatus(data.getStatus());
        }
    }
}
