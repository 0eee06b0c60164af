package com.privevel.debug.reqMgr;

public class VisibleClassesForLoaderRequestManager extends RequestManager {

	public int loaderId;

	public VisibleClassesForLoaderRequestManager(RequestMediator mediator) {
		super(mediator);
	}

	public void manageRequest(int reqID, int length, byte[][] bufs) {
	}

	public String toString() {
		String result = super.toString();
		return result;
	}
}
