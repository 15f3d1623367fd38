/*
 * Holds one insurer's id, name, logo path and an int display flag, exposed through plain getters
 * and setters.
 */
package com.evnotor.model;

/**
 * 
 * @ClassName: CheXianBiJiaModel
 * @Description: 车险比价选择公司model
 */
public class CheXianBiJiaModel {
	// 公司的ID
	private String OID;
	// 公司的名称
	private String OName;
	// 公司自身logo
	private String OPhotoPath;
	// 是否将公司显示
	private int Select;

	/**
	 * Leaves the three strings null and Select at 0, for code that fills fields through setters.
	 */
	public CheXianBiJiaModel() {

	}

	public CheXianBiJiaModel(String oid, String oname, String ophotopath,
			int select) {
		super();
		OID = oid;
		OName = oname;
		OPhotoPath = ophotopath;
		Select = select;
	}

	public String getOID() {
		return OID;
	}

	public void setOID(String OID) {
		this.OID = OID;
	}

	public String getOName() {
		return OName;
	}

	public void setOName(String oName) {
		OName = oName;
	}

	public String getOPhotoPath() {
		return OPhotoPath;
	}

	public void setOPhotoPath(String oPhotoPath) {
		OPhotoPath = oPhotoPath;
	}

	public int getSelect() {
		return Select;
	}

	public void setSelect(int select) {
		Select = select;
	}

}
