package com.torbeno.android.tstock.view;

/**
 * One entry of the add-products classify spinner. Type 1 is a site and type 2 a supplier, with
 * id their SiteID or SuplID; the other entries have id -1 and type 0, and classify is their label.
 */
public class SubProductsAddCalssifyView {

	private int id;
	private int type;
	private String classify;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getClassify() {
		return classify;
	}
	public void setClassify(String classify) {
		this.classify = classify;
	}

}
