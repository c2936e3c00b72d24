/*
 * Plain field holder for one address-tree node; CityTask reads its name as the province.
 */
package com.calsano.net;

/**
 * 地址树上的一个节点（parseAddress 解析出来的）
 */
final class AddressInfo {
	String value;
	String name;
	String belongGroupId;
	int index;

	AddressInfo(SandaijiRegiste registe, byte kind) {
	}
}
