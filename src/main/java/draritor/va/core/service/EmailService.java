package draritor.va.core.service;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import draritor.va.core.common.util.QueryUtil;
import draritor.va.core.bean.EmailContent;
import draritor.va.core.entity.EmailDTO;
import draritor.va.core.entity.EmailTemplate;
import draritor.va.core.entity.Organization;
import draritor.va.core.service.exception.BusinessException;

/**
 * Mail templates of the organizations and sending through the SMTP server of the settings.
 * Templates name their values as {otpValue}, {accountName}, {pinTemp}, {name} and {reason}.
 */
@Service("emailService")
@Transactional(readOnly = true)
public class EmailService {

	@PersistenceContext
	private EntityManager em;

	@Value("${mail.smtp.host}")
	private String smtpHost;

	@Value("${mail.smtp.port}")
	private String smtpPort;

	@Value("${mail.from}")
	private String mailFrom;

	/** The template of this type for the organization, or null. */
	public EmailTemplate findEmailContentByTypeAndOrgId(String type, Long organizationId) {
		return QueryUtil.first(em.createQuery(
				"select t from EmailTemplate t where t.type = :type and t.organizationId = :organizationId",
				EmailTemplate.class).setParameter("type", type).setParameter("organizationId", organizationId)
				);
	}

	/** The body of the template of this type for the organization. */
	public String emailContent(String type, Long organizationId) throws BusinessException {
		EmailTemplate template = findEmailContentByTypeAndOrgId(type, organizationId);
		if (template == null || template.getContents() == null) {
			throw new BusinessException("No email template " + type + " for organization " + organizationId);
		}
		return template.getContents();
	}

	/** Fills the placeholders that have a value; the others stay as they are. */
	public String setMessageWithParam(String template, EmailContent content) {
		String message = template;
		message = fill(message, "otpValue", content.getOtpValue());
		message = fill(message, "accountName", content.getAccountName());
		message = fill(message, "pinTemp", content.getPinTemp());
		message = fill(message, "name", content.getName());
		return fill(message, "reason", content.getReason());
	}

	/**
	 * Sends the mail from the organization's address (the configured sender when it has none), as
	 * HTML when the body holds tags, otherwise as plain text.
	 */
	public void sendEmailSample(Organization organization, EmailDTO mail) throws MessagingException {
		Properties properties = new Properties();
		properties.put("mail.smtp.host", smtpHost);
		properties.put("mail.smtp.port", smtpPort);
		Session session = Session.getInstance(properties);
		String from = organization != null && organization.getEmail() != null && !organization.getEmail().isEmpty()
				? organization.getEmail() : mailFrom;
		String body = mail.getEmailBody() == null ? "" : mail.getEmailBody();
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(from));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mail.getEmailTo()));
		message.setSubject(mail.getEmailSubject(), "UTF-8");
		message.setContent(body, (body.matches("(?s).*<[a-zA-Z][^>]*>.*") ? "text/html" : "text/plain") + "; charset=UTF-8");
		Transport.send(message);
	}

	private static String fill(String message, String key, String value) {
		return value == null ? message : message.replace("{" + key + "}", value);
	}
}
