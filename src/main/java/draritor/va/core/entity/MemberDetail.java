/*
 * Maps a member_detail row holding identity, address, tax and KYC data plus seven image byte
 * arrays. Job and EstimatedMonthlyIncome are joined eagerly, so loading a detail, and therefore
 * any Member, reads those lookup rows too. Text data is read-only from Java; only the image arrays
 * have setters, so images can be replaced while the rest stays untouched. The first three images
 * have both getter and setter, the four selfie angles only setters.
 */
package draritor.va.core.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Personal and KYC data of a member, with the KYC images.
 */
@Entity
@Table(name = "member_detail")
public class MemberDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "member_detail_id")
	private Long memberDetailId;

	@Column(name = "date_of_birth")
	private Date dateOfBirth;

	private String gender;

	@Column(name = "place_of_birth")
	private String placeOfBirth;

	@Column(name = "id_type")
	private String idType;

	@Column(name = "id_number")
	private String idNumber;

	private String address;

	@Column(name = "permanent_address")
	private String permanentAddress;

	/**
	 * Two address sets are kept: country, province, city, barangay, district, village and
	 * postalCode, and a second set prefixed kyc. Each is returned as stored, with no cross-check
	 * between them.
	 */
	private String country;

	private String province;

	private String city;

	private String barangay;

	private String district;

	private String village;

	@Column(name = "postal_code")
	private String postalCode;

	@Column(name = "kyc_barangay")
	private String kycBarangay;

	@Column(name = "kyc_city")
	private String kycCity;

	@Column(name = "kyc_province")
	private String kycProvince;

	@Column(name = "kyc_postal_code")
	private String kycPostalCode;

	private String nationality;

	/**
	 * EAGER, so the job row comes with each detail; null when job_id is empty.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "job_id")
	private Job job;

	/**
	 * Also EAGER; null when estimated_monthly_income_id is empty.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "estimated_monthly_income_id")
	private EstimatedMonthlyIncome estimatedMonthlyIncome;

	@Column(name = "source_of_funds")
	private String sourceOfFunds;

	/**
	 * A boxed Boolean that is null when the column is null; using it in a condition without a null
	 * check throws NullPointerException.
	 */
	@Column(name = "is_pep")
	private Boolean isPep;

	@Column(name = "tax_type")
	private String taxType;

	@Column(name = "tax_number")
	private String taxNumber;

	/**
	 * Image arrays are handed out and taken in by reference, not copied, so changing an array
	 * after a set or get changes what JPA will flush.
	 */
	@Column(name = "file_id_card")
	private byte[] fileIdCard;

	@Column(name = "file_selfie_id_card")
	private byte[] fileSelfieIdCard;

	@Column(name = "file_signature_id_card")
	private byte[] fileSignatureIdCard;

	@Column(name = "file_selfie_up")
	private byte[] fileSelfieUp;

	@Column(name = "file_selfie_down")
	private byte[] fileSelfieDown;

	@Column(name = "file_selfie_right")
	private byte[] fileSelfieRight;

	@Column(name = "file_selfie_left")
	private byte[] fileSelfieLeft;

	public Date getDateOfBirth() {
		return dateOfBirth;
	}

	public String getGender() {
		return gender;
	}

	public String getPlaceOfBirth() {
		return placeOfBirth;
	}

	public String getIdType() {
		return idType;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public String getAddress() {
		return address;
	}

	public String getPermanentAddress() {
		return permanentAddress;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getBarangay() {
		return barangay;
	}

	public String getDistrict() {
		return district;
	}

	public String getVillage() {
		return village;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getKycBarangay() {
		return kycBarangay;
	}

	public String getKycCity() {
		return kycCity;
	}

	public String getKycProvince() {
		return kycProvince;
	}

	public String getKycPostalCode() {
		return kycPostalCode;
	}

	public String getNationality() {
		return nationality;
	}

	public Job getJob() {
		return job;
	}

	public EstimatedMonthlyIncome getEstimatedMonthlyIncome() {
		return estimatedMonthlyIncome;
	}

	public String getSourceOfFunds() {
		return sourceOfFunds;
	}

	public Boolean getIsPep() {
		return isPep;
	}

	public String getTaxType() {
		return taxType;
	}

	public String getTaxNumber() {
		return taxNumber;
	}

	public byte[] getFileIdCard() {
		return fileIdCard;
	}

	public void setFileIdCard(byte[] fileIdCard) {
		this.fileIdCard = fileIdCard;
	}

	public byte[] getFileSelfieIdCard() {
		return fileSelfieIdCard;
	}

	public void setFileSelfieIdCard(byte[] fileSelfieIdCard) {
		this.fileSelfieIdCard = fileSelfieIdCard;
	}

	public byte[] getFileSignatureIdCard() {
		return fileSignatureIdCard;
	}

	public void setFileSignatureIdCard(byte[] fileSignatureIdCard) {
		this.fileSignatureIdCard = fileSignatureIdCard;
	}

	/**
	 * These selfie setters have no matching getter in this class, so Java code reading a
	 * MemberDetail cannot see these images.
	 */
	public void setFileSelfieUp(byte[] fileSelfieUp) {
		this.fileSelfieUp = fileSelfieUp;
	}

	public void setFileSelfieDown(byte[] fileSelfieDown) {
		this.fileSelfieDown = fileSelfieDown;
	}

	public void setFileSelfieRight(byte[] fileSelfieRight) {
		this.fileSelfieRight = fileSelfieRight;
	}

	public void setFileSelfieLeft(byte[] fileSelfieLeft) {
		this.fileSelfieLeft = fileSelfieLeft;
	}
}
