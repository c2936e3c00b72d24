/*
 * Plain mutable holder with public fields and no behaviour.
 */
package com.calsano.net.tools;

/**
 * 客户地址：所属营业厅、乡镇和详细地址
 */
public class AddressInfo {
	public String belongGroupId;
	public String villageName;
	public String villageCode;
	public String addressName;
	public String addressId;
}
