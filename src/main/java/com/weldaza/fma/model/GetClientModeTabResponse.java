/*
 * Carries the schedule tabs of a response; the list starts empty rather than null until a setter
 * replaces it.
 */
package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

public class GetClientModeTabResponse extends BaseMindBodyResponse {

	private List<MBOTab> mboTabs = new ArrayList<MBOTab>();

	public List<MBOTab> getMboTabs() {
		return mboTabs;
	}

	public void setMboTabs(List<MBOTab> mboTabs) {
		this.mboTabs = mboTabs;
	}
}
