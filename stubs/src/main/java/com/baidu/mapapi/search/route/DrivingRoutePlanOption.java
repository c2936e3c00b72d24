/*
 * Stand-in for the Baidu map SDK (a map renderer and route server, not rebuilt): a driving search's
 * two points.
 */
package com.baidu.mapapi.search.route;

/**
 * Only the two ends here; the SDK option also takes a policy and pass-by nodes.
 */
public class DrivingRoutePlanOption {
	PlanNode from;
	PlanNode to;

	public DrivingRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}
}
