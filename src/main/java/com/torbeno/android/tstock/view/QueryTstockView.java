package com.torbeno.android.tstock.view;

import java.io.Serializable;

/**
 * Serializable row model for the take-stock query list. warehouseNO and warehouseName stay null
 * when no warehouse record matches the wareID.
 */
public class QueryTstockView implements Serializable {
	
	/**
	 * Keep this value fixed so that instances serialized earlier can still be read back.
	 */
	private static final long serialVersionUID = 8124651737779518762L;

	/**
	 * 存貨檔號碼
	 */
	private long serialID;

	/**
	 * 所屬廠商編號
	 */
	private int companyID;
	
	/**
	 * PDA代碼
	 */
	private int pdaID;
	
	/**
	 * 倉別代號
	 */
	private int wareID;
	
	/**
	 * 使用者號碼
	 */
	private String userNo;
	
	/**
	 * 是否上傳
	 */
	private String uploadFlag;
	
	/**
	 * 原因
	 */
	private String note;
	
	/**
	 * 倉別編號
	 */
	private String warehouseNO;
	
	/**
	 * 倉別名稱
	 */
	private String warehouseName;
	
	/**
	 * Row selection state. getView copies it to every cell's activated state. It starts false, and
	 * gatherData never sets it.
	 */
	private boolean isActivated;

	/**
	 * 存貨檔號碼
	 * @return the serialID
	 */
	public long getSerialID() {
		return serialID;
	}

	/**
	 * 存貨檔號碼
	 * @param serialID the serialID to set
	 */
	public void setSerialID(long serialID) {
		this.serialID = serialID;
	}

	/**
	 * 所屬廠商編號
	 * @return the companyID
	 */
	public int getCompanyID() {
		return companyID;
	}

	/**
	 * 所屬廠商編號
	 * @param companyID the companyID to set
	 */
	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}

	/**
	 * PDA代碼
	 * @return the pdaID
	 */
	public int getPdaID() {
		return pdaID;
	}

	/**
	 * PDA代碼
	 * @param pdaID the pdaID to set
	 */
	public void setPdaID(int pdaID) {
		this.pdaID = pdaID;
	}

	/**
	 * 倉別代號
	 * @return the wareID
	 */
	public int getWareID() {
		return wareID;
	}

	/**
	 * 倉別代號
	 * @param wareID the wareID to set
	 */
	public void setWareID(int wareID) {
		this.wareID = wareID;
	}

	/**
	 * 使用者號碼
	 * @return the userNo
	 */
	public String getUserNo() {
		return userNo;
	}

	/**
	 * 使用者號碼
	 * @param userNo the userNo to set
	 */
	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	/**
	 * 是否上傳
	 * @return the uploadFlag
	 */
	public String getUploadFlag() {
		return uploadFlag;
	}

	/**
	 * 是否上傳
	 * @param uploadFlag the uploadFlag to set
	 */
	public void setUploadFlag(String uploadFlag) {
		this.uploadFlag = uploadFlag;
	}

	/**
	 * 原因
	 * @return the note
	 */
	public String getNote() {
		return note;
	}

	/**
	 * 原因
	 * @param note the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * 倉別編號
	 * @return the warehouseNO
	 */
	public String getWarehouseNO() {
		return warehouseNO;
	}

	/**
	 * 倉別編號
	 * @param warehouseNO the warehouseNO to set
	 */
	public void setWarehouseNO(String warehouseNO) {
		this.warehouseNO = warehouseNO;
	}

	/**
	 * 倉別名稱
	 * @return the warehouseName
	 */
	public String getWarehouseName() {
		return warehouseName;
	}

	/**
	 * 倉別名稱
	 * @param warehouseName the warehouseName to set
	 */
	public void setWarehouseName(String warehouseName) {
		this.warehouseName = warehouseName;
	}

	public boolean isActivated() {
		return isActivated;
	}

	public void setActivated(boolean isActivated) {
		this.isActivated = isActivated;
	}

}
