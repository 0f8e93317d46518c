/*
 * Holds biller data of one ledger line as a plain Serializable value, not a JPA entity, so nothing
 * here maps to a table. It has only getters. Gson fills the private fields by reflection, so each
 * JSON key must match a field name exactly unless the Gson instance uses another naming policy.
 * Keys absent from the JSON leave their field null.
 */
package draritor.va.core.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Biller data of a ledger line, read by Gson from BookLedgerView.dataSwitching.
 */
public class DataSwitching implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every field from here to periode is a String, so values come back exactly as the JSON gave
	 * them and no numeric parsing happens here.
	 */
	private String ref;

	private String noPelanggan;

	private String noMeter;

	private String nama;

	private String tarifDaya;

	private String jumlahKwh;

	private String token;

	private String pesan;

	private String blth;

	private String standMeter;

	private String jumlahTunggakan;

	private String noVaKepalaKeluarga;

	private String noVa;

	private String jumlahAnggotaKeluarga;

	private String periode;

	/**
	 * Money fields from here down are BigDecimal; Gson parses JSON numbers or numeric strings into
	 * them, and a non-numeric value makes parsing of the whole object fail.
	 */
	private BigDecimal totalBayar;

	private BigDecimal biayaMaterai;

	private BigDecimal biayaPpn;

	private BigDecimal biayaPpj;

	private BigDecimal biayaAngsuran;

	private BigDecimal biayaToken;

	private BigDecimal biayaAdmin;

	private BigDecimal totalTagihan;

	public String getRef() {
		return ref;
	}

	public String getNoPelanggan() {
		return noPelanggan;
	}

	public String getNoMeter() {
		return noMeter;
	}

	public String getNama() {
		return nama;
	}

	public String getTarifDaya() {
		return tarifDaya;
	}

	public String getJumlahKwh() {
		return jumlahKwh;
	}

	public String getToken() {
		return token;
	}

	public String getPesan() {
		return pesan;
	}

	public String getBlth() {
		return blth;
	}

	public String getStandMeter() {
		return standMeter;
	}

	public String getJumlahTunggakan() {
		return jumlahTunggakan;
	}

	public String getNoVaKepalaKeluarga() {
		return noVaKepalaKeluarga;
	}

	public String getNoVa() {
		return noVa;
	}

	public String getJumlahAnggotaKeluarga() {
		return jumlahAnggotaKeluarga;
	}

	public String getPeriode() {
		return periode;
	}

	public BigDecimal getTotalBayar() {
		return totalBayar;
	}

	public BigDecimal getBiayaMaterai() {
		return biayaMaterai;
	}

	public BigDecimal getBiayaPpn() {
		return biayaPpn;
	}

	public BigDecimal getBiayaPpj() {
		return biayaPpj;
	}

	public BigDecimal getBiayaAngsuran() {
		return biayaAngsuran;
	}

	public BigDecimal getBiayaToken() {
		return biayaToken;
	}

	public BigDecimal getBiayaAdmin() {
		return biayaAdmin;
	}

	public BigDecimal getTotalTagihan() {
		return totalTagihan;
	}
}
