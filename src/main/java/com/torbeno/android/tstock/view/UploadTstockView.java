package com.torbeno.android.tstock.view;

/**
 * A take-stock header waiting for upload, as a row of the upload checklist.
 */
public class UploadTstockView {

	private long serialID;
	private int companyID;
	private int pdaID;
	private int wareID;
	private String warehouseName;
	private String warehouseNO;

	public long getSerialID() {
		return serialID;
	}

	public void setSerialID(long serialID) {
		this.serialID = serialID;
	}

	public int getCompanyID() {
		return companyID;
	}

	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}

	public int getPdaID() {
		return pdaID;
	}

	public void setPdaID(int pdaID) {
		this.pdaID = pdaID;
	}

	public int getWareID() {
		return wareID;
	}

	public void setWareID(int wareID) {
		this.wareID = wareID;
	}

	public String getWarehouseName() {
		return warehouseName;
	}

	public void setWarehouseName(String warehouseName) {
		this.warehouseName = warehouseName;
	}

	public String getWarehouseNO() {
		return warehouseNO;
	}

	public void setWarehouseNO(String warehouseNO) {
		this.warehouseNO = warehouseNO;
	}

	/** The row text: warehouse number and name, as the collect screen labels a take. */
	@Override
	public String toString() {
		return (warehouseNO == null ? "" : warehouseNO) + " " + (warehouseName == null ? "" : warehouseName);
	}
}
