/*
 * Pairs a unit id with a name; there are no setters, so values are fixed at construction.
 */
package com.evnotor.model;

public class DanWei {
	private int UnitID = 0;
	private String UnitName = "";

	public DanWei() {
		this.UnitID = 0;
		this.UnitName = "";
	}

	public DanWei(int _UnitID, String _UnitName) {
		this.UnitID = _UnitID;
		this.UnitName = _UnitName;
	}

	/**
	 * Returns only the name, so lists rendering items via toString display it.
	 */
	public String toString() {
		return this.UnitName;
	}

	public int GetUnitID() {
		return UnitID;
	}

	public String GetUnitName() {
		return UnitName;
	}
}
