/*
 * Plain holder filled during registration; CityTask sets province, and RegistTask and StbTypeTask
 * read the name, phone, cityId and detailAddrId.
 */
package com.calsano.net.tools;

/**
 * 开户时客户的地址和资料
 */
public class CusFlags {
	public String province;
	public String cityName;
	public String cityId;
	public String areaName;
	public String countryName;
	public String countryId;
	public String cusDetailAddr;
	public String cusDetailDefaultAddr;
	public String detailAddrId;
	public String cusName;
	public String cusPhone;
}
