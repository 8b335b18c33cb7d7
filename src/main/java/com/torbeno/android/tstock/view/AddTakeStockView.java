package com.torbeno.android.tstock.view;

/**
 * Holds one warehouse row for the add-take-stock list. isActivated is display state only, has no
 * Warehouse counterpart, and starts as false.
 */
public class AddTakeStockView {
	
	private long serialID;
	private int companyID;
	private int warehouseID;
	private String warehouseNO;
	private String warehouseName;
	private int warehouseOrder;
	private boolean isActivated;
	
	
	public AddTakeStockView() {
		super();
	}

	/**
	 * @return the serialID
	 */
	public long getSerialID() {
		return serialID;
	}

	/**
	 * @param serialID the serialID to set
	 */
	public void setSerialID(long serialID) {
		this.serialID = serialID;
	}

	/**
	 * @return the companyID
	 */
	public int getCompanyID() {
		return companyID;
	}

	/**
	 * @param companyID the companyID to set
	 */
	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}

	/**
	 * @return the warehouseID
	 */
	public int getWarehouseID() {
		return warehouseID;
	}

	/**
	 * @param warehouseID the warehouseID to set
	 */
	public void setWarehouseID(int warehouseID) {
		this.warehouseID = warehouseID;
	}

	/**
	 * @return the warehouseNO
	 */
	public String getWarehouseNO() {
		return warehouseNO;
	}

	/**
	 * @param warehouseNO the warehouseNO to set
	 */
	public void setWarehouseNO(String warehouseNO) {
		this.warehouseNO = warehouseNO;
	}

	/**
	 * @return the warehouseName
	 */
	public String getWarehouseName() {
		return warehouseName;
	}

	/**
	 * @param warehouseName the warehouseName to set
	 */
	public void setWarehouseName(String warehouseName) {
		this.warehouseName = warehouseName;
	}

	/**
	 * @return the warehouseOrder
	 */
	public int getWarehouseOrder() {
		return warehouseOrder;
	}

	/**
	 * @param warehouseOrder the warehouseOrder to set
	 */
	public void setWarehouseOrder(int warehouseOrder) {
		this.warehouseOrder = warehouseOrder;
	}

	/**
	 * @return the isActivated
	 */
	public boolean isActivated() {
		// The adapter reads this on every getView to set the activated state of both text columns.
		return isActivated;
	}

	/**
	 * @param isActivated the isActivated to set
	 */
	public void setActivated(boolean isActivated) {
		this.isActivated = isActivated;
	}


	
}
