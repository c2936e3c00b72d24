/*
 * Adds two int fields, page and cntperpage, to the BaseParam flags; both are zero until set.
 */
package com.dornenor.plugin.vod.api;

public class Param extends BaseParam{

	private static final long serialVersionUID = 9177937628595285502L;
	private int cntperpage	;
	private int page;
	public int getCntperpage() {
		return cntperpage;
	}
	public void setCntperpage(int cntperpage) {
		this.cntperpage = cntperpage;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	
	
}
