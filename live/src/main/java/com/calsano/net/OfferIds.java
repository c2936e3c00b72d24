/*
 * Filled step by step (StbTypeTask sets stbType and offerId) and read as a whole by RegistTask.
 */
package com.calsano.net;

/**
 * 开户要订购的销售品和资费
 */
final class OfferIds {
	String stbType;
	String scType;
	/** 机顶盒类型对应的主销售品 */
	String offerId;
	String offerPrcId;
	/** 主销售品带的节目包 */
	String packageOfferId;
	String packagePrcId;

	OfferIds(SandaijiRegiste registe, byte kind) {
	}
}
